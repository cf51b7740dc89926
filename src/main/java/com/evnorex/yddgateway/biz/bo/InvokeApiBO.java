/*
 * Business object describing a callable service API: its identity, descriptive fields, call type
 * and version, the charset of its data, and its invoke configs with their parameters. It is a
 * plain mutable holder whose getters return the stored references, so changing a returned list
 * changes this object's list. type is kept as free text here, whereas InvokeConfigBO holds it as
 * an InvokeType enum.
 */
package com.evnorex.yddgateway.biz.bo;

import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 调用服务接口及其调用配置
 */
public class InvokeApiBO implements Serializable {

    private static final long serialVersionUID = -3743763036334234953L;

    /**
     * 主键
     */
    private Long id;

    /**
     * 接口名称
     */
    private String name;

    /**
     * 描述
     */
    private String desc;

    /**
     * 供应商名称
     */
    private String provider;

    /**
     * 产品名称
     */
    private String product;

    /**
     * 调用类型
     */
    private String type;

    /**
     * 版本号
     */
    private String version;

    /**
     * 数据字符编码
     */
    private Charset dataCharset;

    /**
     * 调用配置及参数
     */
    private List<InvokeConfigParamDO> invokeConfigParamDOList;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
     * Plain text with no check that it names a known call type.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A String version, unlike the Integer version in RouteConfigBO.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Held as a Charset object rather than a name, so callers can encode and decode without
     * looking the charset up again.
     */
    public Charset getDataCharset() {
        return dataCharset;
    }

    public void setDataCharset(Charset dataCharset) {
        this.dataCharset = dataCharset;
    }

    /**
     * Null until set; no empty list is created by default.
     */
    public List<InvokeConfigParamDO> getInvokeConfigParamDOList() {
        return invokeConfigParamDOList;
    }

    public void setInvokeConfigParamDOList(List<InvokeConfigParamDO> invokeConfigParamDOList) {
        this.invokeConfigParamDOList = invokeConfigParamDOList;
    }

    @Override
    public String toString() {
        // Prints the whole config list through each element's own toString, so the output grows
        // with the number of configs.
        return "InvokeApiBO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", dataCharset=" + dataCharset +
                ", invokeConfigParamDOList=" + invokeConfigParamDOList +
                '}';
    }
}
