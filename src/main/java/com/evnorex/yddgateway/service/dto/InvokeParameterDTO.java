/*
 * Describes one call parameter: its name and type, a default value kept as text, and two boxed
 * flags for whether it is required and whether it is escaped.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;

/**
 * 调用参数DTO
 */
public class InvokeParameterDTO implements Serializable {

    private static final long serialVersionUID = 2517421915442736404L;

    /**
     * 参数名称
     */
    private String paramName;

    /**
     * 参数类型
     */
    private String paramType;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 是否必填
     */
    private Boolean required;

    /**
     * 是否转义
     */
    private Boolean escape;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    /**
     * The default stays a String whatever paramType says; no conversion to that type happens here.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Boxed, so three states are possible: true, false and null when unset. Unboxing null throws
     * NullPointerException.
     */
    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getEscape() {
        return escape;
    }

    public void setEscape(Boolean escape) {
        this.escape = escape;
    }

    @Override
    public String toString() {
        // The string fields print in quotes, while the two Boolean flags print bare, so an unset
        // flag shows as null.
        return "InvokeParameterDTO{" +
                "paramName='" + paramName + '\'' +
                ", paramType='" + paramType + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", required=" + required +
                ", escape=" + escape +
                '}';
    }
}
