/*
 * Describes one callable service interface. Each of the adaptor definition, provider and product
 * appears both as an id and as a name. The call settings follow: type, data charset, content type,
 * and a version string. The id and name of each pair are separate fields with separate setters, so
 * the object itself never derives one from the other.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 调用服务接口
 */
public class InvokeApiDO extends BaseDO {

    /**
     * A fixed serial id keeps earlier serialized copies readable; changing it breaks their
     * deserialization.
     */
    private static final long serialVersionUID = -2009516436364269145L;

    /**
     * 适配定义，可为空
     */
    private Long interfaceId;

    /**
     * 适配定义名称
     */
    private String interfaceName;

    /**
     * 供应商
     */
    private Long providerId;

    /**
     * 供应商名称
     */
    private String provider;

    /**
     * 产品
     */
    private Long productId;

    /**
     * 产品名称
     */
    private String product;

    /**
     * 接口名称
     */
    private String name;

    /**
     * 描述
     */
    private String desc;

    /**
     * 调用类型，小写的InvokeType名称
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
     * 版本号
     */
    private String version;

    /**
     * Null is allowed here, and interfaceName is neither cleared nor filled from this id, so the
     * two are set separately.
     */
    public Long getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(Long interfaceId) {
        this.interfaceId = interfaceId;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * providerId and provider are independent; when one changes, the other must be updated too,
     * since nothing here keeps them in step. The same holds for productId and product.
     */
    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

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

    public String getType() {
        return type;
    }

    /**
     * The setter keeps the value exactly as passed, so any lower-casing has to be done by whoever
     * sets it.
     */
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

    public String getVersion() {
        return version;
    }

    /**
     * Version is a String, so the type implies no numeric ordering.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints every field after the parent's text, including ids and names side by side, which
        // helps spot a mismatched pair.
        return "InvokeApiDO{" +
                super.toString() +
                "interfaceId=" + interfaceId +
                ", interfaceName='" + interfaceName + '\'' +
                ", providerId=" + providerId +
                ", provider='" + provider + '\'' +
                ", productId=" + productId +
                ", product='" + product + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", type='" + type + '\'' +
                ", dataCharset='" + dataCharset + '\'' +
                ", contentType='" + contentType + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
