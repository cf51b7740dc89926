/*
 * Serializable description of one adaptor pack: an API's name, description and version, its call
 * type and charset as plain strings, and provider, product and adaptor definitions. Each
 * definition is a fastjson JSONObject mapping a name to its description. invokeConfigs holds the
 * pack's call configurations as PackInvokeConfigBO entries. Values are stored as given, with no
 * validation or conversion; InvokeConfigBO, by contrast, keeps the type as InvokeType and the
 * charset as Charset.
 */
package com.evnorex.yddgateway.biz.bo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 适配pack：一个调用服务接口及其调用配置
 */
public class PackBO implements Serializable {

    private static final long serialVersionUID = 1992854308348934270L;

    /**
     * 调用服务接口名称
     */
    private String apiName;

    /**
     * 调用服务接口描述
     */
    private String apiDesc;

    /**
     * 版本号
     */
    private String version;

    /**
     * 调用类型，InvokeType名称
     */
    private String type;

    /**
     * 数据字符编码
     */
    private String charset;

    /**
     * 数据格式
     */
    private String contentType;

    /**
     * 供应商：名称为key，描述为value
     */
    private JSONObject provider;

    /**
     * 产品：名称为key，描述为value
     */
    private JSONObject product;

    /**
     * 适配定义：名称为key，描述为value
     */
    private JSONObject adaptorInterface;

    /**
     * 调用配置
     */
    private List<PackInvokeConfigBO> invokeConfigs;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiDesc() {
        return apiDesc;
    }

    public void setApiDesc(String apiDesc) {
        this.apiDesc = apiDesc;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Expected to be an InvokeType constant name, but nothing here checks that it is one.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A charset name as text; it is not checked here, so an unknown name passes through unchanged.
     */
    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * A JSONObject keyed by the provider name with its description as the value, for example
     * {"name": "description"}; product and adaptorInterface follow the same shape.
     */
    public JSONObject getProvider() {
        return provider;
    }

    public void setProvider(JSONObject provider) {
        this.provider = provider;
    }

    public JSONObject getProduct() {
        return product;
    }

    public void setProduct(JSONObject product) {
        this.product = product;
    }

    public JSONObject getAdaptorInterface() {
        return adaptorInterface;
    }

    public void setAdaptorInterface(JSONObject adaptorInterface) {
        this.adaptorInterface = adaptorInterface;
    }

    /**
     * Null until set; the stored list is returned as is, not copied.
     */
    public List<PackInvokeConfigBO> getInvokeConfigs() {
        return invokeConfigs;
    }

    public void setInvokeConfigs(List<PackInvokeConfigBO> invokeConfigs) {
        this.invokeConfigs = invokeConfigs;
    }

    @Override
    public String toString() {
        // Prints the JSON objects and the config list through their own toString, so nested
        // content appears in full.
        return "PackBO{" +
                "apiName='" + apiName + '\'' +
                ", apiDesc='" + apiDesc + '\'' +
                ", version='" + version + '\'' +
                ", type='" + type + '\'' +
                ", charset='" + charset + '\'' +
                ", contentType='" + contentType + '\'' +
                ", provider=" + provider +
                ", product=" + product +
                ", adaptorInterface=" + adaptorInterface +
                ", invokeConfigs=" + invokeConfigs +
                '}';
    }
}
