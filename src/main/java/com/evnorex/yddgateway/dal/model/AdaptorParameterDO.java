/*
 * Records one parameter of an adaptor method: the owning method's id, the parameter name, its type
 * given as text, and a description.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 适配方法参数
 */
public class AdaptorParameterDO extends BaseDO {

    private static final long serialVersionUID = 6870581087089870715L;

    /**
     * 所属适配方法
     */
    private Long methodId;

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

    /**
     * Stays null until the owning method's id is assigned, so a parameter built before its method
     * has an id carries no link.
     */
    public Long getMethodId() {
        return methodId;
    }

    public void setMethodId(Long methodId) {
        this.methodId = methodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The type is free text; nothing here limits it to a fixed set of values.
     */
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
        return "AdaptorParameterDO{" +
                super.toString() +
                "methodId=" + methodId +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
