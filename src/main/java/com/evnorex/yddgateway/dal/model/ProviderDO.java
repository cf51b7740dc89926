/*
 * Stores a provider's name and description on top of BaseDO; products refer to it by id through
 * ProductDO.providerId.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 供应商
 */
public class ProviderDO extends BaseDO {

    private static final long serialVersionUID = -7276802386998524589L;

    /**
     * 供应商名称
     */
    private String name;

    /**
     * 描述
     */
    private String desc;

    public String getName() {
        return name;
    }

    /**
     * Other records such as RegionDO and InvokeApiDO keep this name as their own text, so renaming
     * here does not change them.
     */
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
        return "ProviderDO{" +
                super.toString() +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
