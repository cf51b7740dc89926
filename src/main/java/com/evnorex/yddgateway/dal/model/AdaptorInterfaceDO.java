/*
 * Holds one adaptor definition record, a name and a description on top of the fields BaseDO
 * supplies, with plain accessors and a toString that chains in the parent's text.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 适配定义
 */
public class AdaptorInterfaceDO extends BaseDO {

    private static final long serialVersionUID = -475916077002539262L;

    /**
     * 适配定义名称
     */
    private String name;

    /**
     * 描述
     */
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // The parent's text is placed directly before name, with no separator between them.
        return "AdaptorInterfaceDO{" +
                super.toString() +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
