/*
 * Describes one parameter of an adaptor method by name, type and description, as a serializable
 * bean. toString wraps each field in quotes, so a null field prints as 'null'.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;

/**
 * 适配方法参数DTO
 */
public class AdaptorParameterDTO implements Serializable {

    /**
     * Pinned so that Java serialization compares this value instead of one computed from the class
     * shape.
     */
    private static final long serialVersionUID = 7383422172034648976L;

    /**
     * 参数名称
     */
    private String name;

    /**
     * 参数类型
     */
    private String type;

    /**
     * 参数描述
     */
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "AdaptorParameterDTO{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
