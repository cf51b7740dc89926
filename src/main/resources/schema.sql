CREATE TABLE IF NOT EXISTS provider (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL,
    `desc` VARCHAR(255),
    UNIQUE KEY uk_provider_name (name)
);

CREATE TABLE IF NOT EXISTS product (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    provider_id BIGINT NOT NULL,
    name VARCHAR(64) NOT NULL,
    `desc` VARCHAR(255),
    UNIQUE KEY uk_product_provider_name (provider_id, name)
);

CREATE TABLE IF NOT EXISTS region (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    provider VARCHAR(64) NOT NULL,
    product VARCHAR(64) NOT NULL,
    region_code VARCHAR(64),
    endpoint VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS adaptor_interface (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128) NOT NULL,
    `desc` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS adaptor_method (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    interface_id BIGINT NOT NULL,
    name VARCHAR(128) NOT NULL,
    `desc` VARCHAR(255),
    res_structure TEXT
);

CREATE TABLE IF NOT EXISTS adaptor_parameter (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    method_id BIGINT NOT NULL,
    name VARCHAR(128) NOT NULL,
    type VARCHAR(32),
    `desc` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS invoke_api (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    interface_id BIGINT,
    provider_id BIGINT NOT NULL,
    product_id BIGINT NOT NULL,
    name VARCHAR(128) NOT NULL,
    `desc` VARCHAR(255),
    type VARCHAR(32) NOT NULL,
    data_charset VARCHAR(32) NOT NULL DEFAULT 'UTF-8',
    content_type VARCHAR(128),
    version VARCHAR(32),
    agent_channel VARCHAR(32),
    agent_name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS invoke_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    api_id BIGINT NOT NULL,
    service VARCHAR(128) NOT NULL,
    `desc` VARCHAR(255),
    method_id BIGINT,
    endpoint VARCHAR(1024) NOT NULL,
    router VARCHAR(32),
    request_method VARCHAR(16),
    template TEXT,
    input_converter TEXT,
    output_converter TEXT,
    branch INT NOT NULL DEFAULT 0,
    status VARCHAR(16) NOT NULL,
    last_modified_by VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS invoke_parameter (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    config_id BIGINT NOT NULL,
    parameter_id BIGINT,
    param_name VARCHAR(128) NOT NULL,
    param_type VARCHAR(32),
    default_value TEXT,
    required TINYINT(1) NOT NULL DEFAULT 0,
    `escape` TINYINT(1) NOT NULL DEFAULT 0,
    active TINYINT(1) NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS invoke_override (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    config_id BIGINT NOT NULL,
    param_name VARCHAR(128) NOT NULL,
    param_desc VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS invoke_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    config_id BIGINT NOT NULL,
    request_id VARCHAR(64) NOT NULL,
    endpoint VARCHAR(1024),
    access TEXT,
    params TEXT,
    options TEXT,
    request MEDIUMTEXT,
    response MEDIUMTEXT,
    status VARCHAR(8) NOT NULL,
    msg TEXT,
    gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_invoke_record_request_id (request_id)
);

CREATE TABLE IF NOT EXISTS pack_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    pack MEDIUMTEXT,
    pack_name VARCHAR(128),
    pack_version VARCHAR(32),
    provider VARCHAR(64),
    product VARCHAR(64),
    status VARCHAR(8),
    message TEXT,
    gmt_create DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS route_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    route_code VARCHAR(128) NOT NULL,
    uri VARCHAR(1024) NOT NULL,
    `order` INT NOT NULL DEFAULT 0,
    predicates TEXT NOT NULL,
    filters TEXT,
    version INT NOT NULL DEFAULT 0
);
