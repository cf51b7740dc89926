/*
 * Spring Boot entry point that scans every component under com.evnorex, including the shared ydd
 * and common packages, and registers MyBatis mappers from the gateway's dal.mapper package.
 */
package com.evnorex.yddgateway;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 网关启动类，扫描 com.evnorex 下的全部组件
 */
@SpringBootApplication(scanBasePackages = "com.evnorex")
@MapperScan("com.evnorex.yddgateway.dal.mapper")
public class YddGatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(YddGatewayApplication.class, args);
    }
}
