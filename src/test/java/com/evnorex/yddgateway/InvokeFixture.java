/*
 * Builds the provider, product, API, config, parameter and override rows for one invoke config
 * through the test base's insert and jdbcTemplate, then brings the config online through
 * invokeConfigManager. The calls are chained in a fixed order. api sets apiId, and also methodId
 * for an adaptor API. config reads both to insert the config and sets configId. parameter and
 * override attach rows to that configId, and online switches it on. Each step reads ids that an
 * earlier step set, so calling one out of order writes rows with a zero or null link.
 */
package com.evnorex.yddgateway;

/**
 * Rows for one invoke API and its config, put into the tables and taken online through
 * InvokeConfigManager as the program does it.
 */
public class InvokeFixture {

    /**
     * The test base that supplies jdbcTemplate, insert and invokeConfigManager.
     */
    private final GatewayTestBase test;

    /**
     * Id of the invoke_api row from the last api call; config links its row to it.
     */
    public long apiId;

    /**
     * Id of the last config row; parameter, override and online all act on it.
     */
    public long configId;

    /**
     * Adaptor method id set by api. It stays null for a service API, so that API's config gets a
     * null method_id.
     */
    public Long methodId;

    InvokeFixture(GatewayTestBase test) {
        this.test = test;
    }

    /** The ids of the provider and product rows, found again by name when they exist. */
    long[] provider(String provider, String product) {
        // Looking the provider up first lets fixtures naming the same provider and product share
        // one row each, as the three listcloud/net APIs in InvokeManagerServiceTest do.
        Long providerId = test.jdbcTemplate.query("SELECT id FROM provider WHERE name = ?",
                rs -> rs.next() ? rs.getLong(1) : null, provider);
        if (providerId == null) {
            providerId = test.insert("INSERT INTO provider (name) VALUES (?)", provider);
        }
        // The product lookup is scoped to the provider id, so the same product name under another
        // provider gets its own row.
        Long productId = test.jdbcTemplate.query("SELECT id FROM product WHERE provider_id = ? AND name = ?",
                rs -> rs.next() ? rs.getLong(1) : null, providerId, product);
        if (productId == null) {
            productId = test.insert("INSERT INTO product (provider_id, name) VALUES (?, ?)", providerId, product);
        }
        // The ids are returned in this order: provider first, then product.
        return new long[]{providerId, productId};
    }

    /**
     * An API of the given type; with an interface name the config is bound to that adaptor method,
     * otherwise it is a service config.
     */
    InvokeFixture api(String provider, String product, String interfaceName, String method, String type,
                      String contentType, String agentChannel, String agentName) {
        long[] ids = provider(provider, product);
        Long interfaceId = null;
        if (interfaceName != null) {
            // A new interface row is inserted on every call, even when one of that name already
            // exists.
            interfaceId = test.insert("INSERT INTO adaptor_interface (name) VALUES (?)", interfaceName);
            methodId = test.insert("INSERT INTO adaptor_method (interface_id, name) VALUES (?, ?)", interfaceId, method);
        }
        // The API name is interface-method, or api-method without an interface. So "Compute" with
        // "createVm" gives Compute-createVm, and a null interface with "vpc" gives api-vpc.
        // data_charset is always written as UTF-8 here.
        apiId = test.insert("INSERT INTO invoke_api (interface_id, provider_id, product_id, name, type, data_charset,"
                        + " content_type, agent_channel, agent_name) VALUES (?, ?, ?, ?, ?, 'UTF-8', ?, ?, ?)",
                interfaceId, ids[0], ids[1], (interfaceName == null ? "api-" : interfaceName + "-") + method,
                type, contentType, agentChannel, agentName);
        return this;
    }

    InvokeFixture config(String service, String endpoint, String requestMethod, String template,
                         String inputConverter, String outputConverter) {
        // Same as the full form with the router named default.
        return config(service, endpoint, requestMethod, template, inputConverter, outputConverter, "default");
    }

    InvokeFixture config(String service, String endpoint, String requestMethod, String template,
                         String inputConverter, String outputConverter, String router) {
        // The config is written OFFLINE and stays so until online is called; methodId is null for
        // a service API.
        configId = test.insert("INSERT INTO invoke_config (api_id, service, method_id, endpoint, router, request_method,"
                        + " template, input_converter, output_converter, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'OFFLINE')",
                apiId, service, methodId, endpoint, router, requestMethod, template, inputConverter, outputConverter);
        return this;
    }

    /** A parameter; with an adaptor name it is bound to an adaptor parameter of that name. */
    InvokeFixture parameter(String paramName, String adaptorName, String type, String defaultValue,
                            boolean required, boolean escape) {
        Long parameterId = null;
        if (adaptorName != null) {
            // The adaptor parameter hangs off methodId, so this form needs an API built with an
            // interface name.
            parameterId = test.insert("INSERT INTO adaptor_parameter (method_id, name, type) VALUES (?, ?, ?)",
                    methodId, adaptorName, type);
        }
        // parameterId stays null for a plain service parameter; param_type reuses the same type
        // string.
        test.insert("INSERT INTO invoke_parameter (config_id, parameter_id, param_name, param_type, default_value,"
                + " required, `escape`) VALUES (?, ?, ?, ?, ?, ?, ?)", configId, parameterId, paramName, type,
                defaultValue, required, escape);
        return this;
    }

    InvokeFixture override(String paramName) {
        // Marks paramName as overridden on the current config.
        test.insert("INSERT INTO invoke_override (config_id, param_name) VALUES (?, ?)", configId, paramName);
        return this;
    }

    InvokeFixture online() {
        // Goes through onlineConfig with operator "test" rather than writing the status column
        // directly.
        test.invokeConfigManager.onlineConfig(configId, "test");
        return this;
    }
}
