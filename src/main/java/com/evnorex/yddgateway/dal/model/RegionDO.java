/*
 * Maps a provider, product and region code to an endpoint address. All three keys are held as
 * names or codes, not ids.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 区域调用终端
 */
public class RegionDO extends BaseDO {

    private static final long serialVersionUID = 1125431975353878498L;

    /**
     * 供应商名称
     */
    private String provider;

    /**
     * 产品名称
     */
    private String product;

    /**
     * 区域编码
     */
    private String regionCode;

    /**
     * 调用终端地址
     */
    private String endpoint;

    public String getProvider() {
        return provider;
    }

    /**
     * Provider and product are names, so the row matches by text, and a rename in ProviderDO or
     * ProductDO leaves it holding the old name.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * The region code is kept as given; no case folding or trimming happens here.
     */
    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * The endpoint is stored as text, with no check that it is a well-formed address.
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String toString() {
        return "RegionDO{" +
                super.toString() +
                "provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", endpoint='" + endpoint + '\'' +
                '}';
    }
}
