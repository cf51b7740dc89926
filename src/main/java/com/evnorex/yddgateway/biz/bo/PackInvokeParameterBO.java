/*
 * Serializable holder for one call parameter inside a pack: its name, the adaptor parameter it
 * maps to, its type, whether it is required or escaped, and a default value.
 */
package com.evnorex.yddgateway.biz.bo;

import java.io.Serializable;

/**
 * pack中的调用参数
 */
public class PackInvokeParameterBO implements Serializable {

    private static final long serialVersionUID = 8792093472198087831L;

    /**
     * 参数名称
     */
    private String name;

    /**
     * 对应的适配参数名称
     */
    private String map;

    /**
     * 参数类型
     */
    private String type;

    /**
     * 是否必填
     */
    private Boolean required;

    /**
     * 是否转义
     */
    private Boolean escape;

    /**
     * 默认值
     */
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Names the adaptor parameter that receives this parameter's value.
     */
    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A boxed Boolean, so it stays null when unset; unboxing a null into boolean throws
     * NullPointerException.
     */
    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * Also a boxed Boolean that may be null; callers must decide how to treat null.
     */
    public Boolean getEscape() {
        return escape;
    }

    public void setEscape(Boolean escape) {
        this.escape = escape;
    }

    /**
     * Kept as text whatever the declared type, so any conversion to that type happens outside this
     * class.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return "PackInvokeParameterBO{" +
                "name='" + name + '\'' +
                ", map='" + map + '\'' +
                ", type='" + type + '\'' +
                ", required=" + required +
                ", escape=" + escape +
                ", defaultValue='" + defaultValue + '\'' +
                '}';
    }
}
