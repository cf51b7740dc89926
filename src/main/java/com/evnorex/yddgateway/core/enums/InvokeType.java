/*
 * Maps each invocation type to the engine name that InvokeExecutor uses to pick an Invoker; HTTP
 * and HTTPS share "http", so one invoker serves both.
 */
package com.evnorex.yddgateway.core.enums;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 *  http引擎类型 https是在http实现的
 * </p>
 *
 */
public enum InvokeType {
    /**
     * http请求
     */
    HTTP("http"),
    /**
     * http请求
     */
    HTTPS("http"),

    /**
     * 特指带token的http请求，由httpToken引擎执行
     */
    HTTP_TOKEN("httpToken"),

    /**
     * dubbo服务
     */
    DUBBO("dubbo"),
    /**
     * 自动化引擎terraform
     */
    TERRAFORM("terraform");

    private String engineType;

    public String getEngineType() {
        return engineType;
    }

    InvokeType(String engineType) {
        this.engineType = engineType;
    }

    /**
     * Matches the constant name case-insensitively, so "http_token" yields HTTP_TOKEN; blank or
     * unmatched names give null.
     */
    public static InvokeType getByName(String name) {
        if (StringUtils.isNotBlank(name)) {
            return Arrays.stream(InvokeType.values()).filter(invokeType -> name.equalsIgnoreCase(invokeType.name()))
                    .findFirst().orElse(null);
        }
        return null;
    }
}
