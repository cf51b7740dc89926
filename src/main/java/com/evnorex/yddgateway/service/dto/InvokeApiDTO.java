/*
 * Describes one service interface: its name and description, provider and product, call type,
 * version and data charset. It also holds a list of InvokeConfigParamDTO entries that carry its
 * call configurations and parameters. It is a plain serializable bean with no logic. toString
 * prints the nested list through the list's own toString, so each entry's toString text appears
 * inline.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 调用服务接口DTO
 */
public class InvokeApiDTO implements Serializable {

    /**
     * Fixed serial version, so serialized forms stay readable while the fields are compatible.
     */
    private static final long serialVersionUID = 5381600918689858006L;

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
    private String dataCharset;

    /**
     * 调用配置及参数
     */
    private List<InvokeConfigParamDTO> invokeConfigParamDTOList;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Kept as a charset name string; nothing here checks that the name is a known charset.
     */
    public String getDataCharset() {
        return dataCharset;
    }

    public void setDataCharset(String dataCharset) {
        this.dataCharset = dataCharset;
    }

    /**
     * Returns the stored list reference, null until set; changes the caller makes to it change
     * this DTO.
     */
    public List<InvokeConfigParamDTO> getInvokeConfigParamDTOList() {
        return invokeConfigParamDTOList;
    }

    public void setInvokeConfigParamDTOList(List<InvokeConfigParamDTO> invokeConfigParamDTOList) {
        this.invokeConfigParamDTOList = invokeConfigParamDTOList;
    }

    @Override
    public String toString() {
        // A null list prints as null, and an empty list prints as [].
        return "InvokeApiDTO{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", dataCharset='" + dataCharset + '\'' +
                ", invokeConfigParamDTOList=" + invokeConfigParamDTOList +
                '}';
    }
}
