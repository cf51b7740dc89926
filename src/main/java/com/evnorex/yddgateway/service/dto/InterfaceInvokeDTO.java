/*
 * Carries one call to an adaptor definition. The provider, product, interface name and method pick
 * the target, the region code picks the region, and three maps hold the credentials, the request
 * headers and the call parameters. The class is Serializable, but the object only serializes if
 * the concrete maps and every parameter value are serializable too. toString prints every field,
 * including the full contents of all three maps.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * 适配器接口调用DTO
 */
public class InterfaceInvokeDTO implements Serializable {

    /**
     * Fixed serial version, so serialized forms match while the fields stay compatible.
     */
    private static final long serialVersionUID = 3465265331869022931L;

    /**
     * 供应商
     */
    private String provider;

    /**
     * 产品
     */
    private String product;

    /**
     * 适配定义名称
     */
    private String interfaceName;

    /**
     * 适配方法
     */
    private String method;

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

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * Returns the map as stored, with no copy; edits by the caller change this DTO.
     */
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
     * Values are typed Object, so nested lists or beans can be passed. Each of them must be
     * serializable for the DTO to serialize.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // The maps are printed with their own toString, unquoted, while the string fields are
        // quoted.
        return "InterfaceInvokeDTO{" +
                "provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", method='" + method + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", access=" + access +
                ", heads=" + heads +
                ", params=" + params +
                '}';
    }
}
