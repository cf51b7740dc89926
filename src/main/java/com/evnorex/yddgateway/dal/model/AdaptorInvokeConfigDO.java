/*
 * Extends an invoke configuration row with the provider, product, adaptor definition and method
 * names, plus the call settings. All of them are plain strings, so one joined read can fill the
 * whole object without converting anything. type and agentChannel carry enum names as text, and
 * nothing here checks them. The fields inherited from InvokeConfigDO are reached through the
 * parent's accessors.
 */
package com.evnorex.yddgateway.dal.model;

/**
 * 调用配置连同其调用服务接口、供应商、产品、适配定义和方法的名称，由InvokeConfigMapper联表查询填充
 */
public class AdaptorInvokeConfigDO extends InvokeConfigDO {

    /**
     * A fixed serial id lets serialized instances still be read back after fields are added;
     * changing it makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 4572035597109276764L;

    /**
     * 供应商名称
     */
    private String provider;

    /**
     * 产品名称
     */
    private String product;

    /**
     * 适配定义名称，为空时按服务名称缓存
     */
    private String interfaceName;

    /**
     * 适配方法名称
     */
    private String method;

    /**
     * 调用类型，InvokeType名称
     */
    private String type;

    /**
     * 数据字符编码
     */
    private String dataCharset;

    /**
     * 数据格式
     */
    private String contentType;

    /**
     * 通道，AgentChannel名称
     */
    private String agentChannel;

    /**
     * agent名称，通道不为DEFAULT时为消息主题
     */
    private String agentName;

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

    /**
     * No default is filled in here, so a null or empty name reaches the caller unchanged and the
     * fallback has to happen outside this class.
     */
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

    /**
     * Returned as raw text; any mapping back to the enum, and any case handling, is left to the
     * caller.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDataCharset() {
        return dataCharset;
    }

    public void setDataCharset(String dataCharset) {
        this.dataCharset = dataCharset;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Raw channel name kept as text; how agentName is to be read depends on it, so change the two
     * together.
     */
    public String getAgentChannel() {
        return agentChannel;
    }

    public void setAgentChannel(String agentChannel) {
        this.agentChannel = agentChannel;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    @Override
    public String toString() {
        // The parent's text comes first, so the inherited configuration fields print before the
        // name and setting fields.
        return "AdaptorInvokeConfigDO{" +
                super.toString() +
                "provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", method='" + method + '\'' +
                ", type='" + type + '\'' +
                ", dataCharset='" + dataCharset + '\'' +
                ", contentType='" + contentType + '\'' +
                ", agentChannel='" + agentChannel + '\'' +
                ", agentName='" + agentName + '\'' +
                '}';
    }
}
