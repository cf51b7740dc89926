/*
 * Carries one call to a named service. Provider, product and service name pick the target, the
 * region code picks the region, and maps hold the credentials, request headers and call
 * parameters. It differs from the interface-call DTO in naming a service instead of an interface
 * and method. It is serializable only if the concrete maps and the parameter values are too.
 * toString includes every field and map.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务接口调用DTO
 */
public class ServiceInvokeDTO implements Serializable {

    /**
     * Fixed serial version, so serialized forms are checked against this value.
     */
    private static final long serialVersionUID = 1155513908167451393L;

    /**
     * 供应商
     */
    private String provider;

    /**
     * 产品
     */
    private String product;

    /**
     * 服务名称
     */
    private String service;

    /**
     * 区域编码
     */
    private String regionCode;

    /**
     * 认证信息
     */
    private Map<String, String> access;

    /**
     * 请求头
     */
    private Map<String, String> heads;

    /**
     * 调用参数
     */
    private Map<String, Object> params;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Map<String, String> getAccess() {
        return access;
    }

    public void setAccess(Map<String, String> access) {
        this.access = access;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public void setHeads(Map<String, String> heads) {
        this.heads = heads;
    }

    /**
     * Returns the stored map itself, null until set; parameter values may be of any type.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Maps print through their own toString after the quoted string fields.
        return "ServiceInvokeDTO{" +
                "provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", service='" + service + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", access=" + access +
                ", heads=" + heads +
                ", params=" + params +
                '}';
    }
}
