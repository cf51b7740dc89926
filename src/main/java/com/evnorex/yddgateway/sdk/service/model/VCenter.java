/*
 * Identifies a vCenter by morid, a type string and its access URL.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * vCenter
 */
public class VCenter {

    /**
     * morid
     */
    private String morid;

    /**
     * 类型
     */
    private String type;

    /**
     * 访问地址
     */
    private String url;

    public String getMorid() {
        return morid;
    }

    public void setMorid(String morid) {
        this.morid = morid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL is plain text; there is no parsing or validation here.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
