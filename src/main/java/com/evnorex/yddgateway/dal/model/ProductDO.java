/*
 * Stores a product that belongs to a provider, identified by providerId, with its name and
 * description.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 产品
 */
public class ProductDO extends BaseDO {

    private static final long serialVersionUID = 3671307905834737642L;

    /**
     * 所属供应商
     */
    private Long providerId;

    /**
     * 产品名称
     */
    private String name;

    /**
     * 描述
     */
    private String desc;

    /**
     * Null when unset; the link to a provider is only this id, and no provider object is held.
     */
    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public String getName() {
        return name;
    }

    /**
     * This setter checks no name uniqueness, either within one provider or across all products.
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
        return "ProductDO{" +
                super.toString() +
                "providerId=" + providerId +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
