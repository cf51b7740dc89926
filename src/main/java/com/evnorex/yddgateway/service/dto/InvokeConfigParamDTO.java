/*
 * Holds the settings for calling one service: a name, description, call endpoint and routing path,
 * the request method, a conversion template, input and output converter strings, plus a list of
 * InvokeParameterDTO call parameters and a list of InvokeOverrideDTO parameter settings. Every
 * field is a plain mutable property with a getter and setter that do no checking, so any value may
 * be null or empty when read. The class relates no field to another: endpoint and router are kept
 * apart and template is stored independently of the two converters.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 服务调用接口地址配置参数DTO
 */
public class InvokeConfigParamDTO implements Serializable {

    /**
     * Keeping this value fixed lets earlier serialized instances still be read; changing it makes
     * them fail to deserialize.
     */
    private static final long serialVersionUID = -8182736053521557624L;

    /**
     * 命名
     */
    private String service;

    /**
     * 描述
     */
    private String desc;

    /**
     * 调用地址
     */
    private String endpoint;

    /**
     * 路由地址
     */
    private String router;

    /**
     * 调用方法
     */
    private String requestMethod;

    /**
     * 转换模板
     */
    private String template;

    /**
     * 输入转换
     */
    private String inputConverter;

    /**
     * 输出转换
     */
    private String outputConverter;

    /**
     * 调用参数
     */
    private List<InvokeParameterDTO> invokeParameterDTOList;

    /**
     * 调用参数配置
     */
    private List<InvokeOverrideDTO> invokeOverrideDTOList;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returned exactly as set, with no check that it is a well-formed address and no joining with
     * router.
     */
    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    /**
     * Stored as free text, so nothing here limits it to a known set of request methods or
     * normalises its case.
     */
    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Both converter strings are kept exactly as given and nothing here runs or checks them.
     */
    public String getInputConverter() {
        return inputConverter;
    }

    public void setInputConverter(String inputConverter) {
        this.inputConverter = inputConverter;
    }

    public String getOutputConverter() {
        return outputConverter;
    }

    public void setOutputConverter(String outputConverter) {
        this.outputConverter = outputConverter;
    }

    /**
     * Both list getters return the stored reference, not a copy, so a caller's edits change this
     * configuration directly.
     */
    public List<InvokeParameterDTO> getInvokeParameterDTOList() {
        return invokeParameterDTOList;
    }

    public void setInvokeParameterDTOList(List<InvokeParameterDTO> invokeParameterDTOList) {
        this.invokeParameterDTOList = invokeParameterDTOList;
    }

    public List<InvokeOverrideDTO> getInvokeOverrideDTOList() {
        return invokeOverrideDTOList;
    }

    /**
     * Replaces the whole list reference; null is accepted and later returned as null.
     */
    public void setInvokeOverrideDTOList(List<InvokeOverrideDTO> invokeOverrideDTOList) {
        this.invokeOverrideDTOList = invokeOverrideDTOList;
    }

    @Override
    public String toString() {
        // Every field appears here, strings quoted and both lists printed through their own
        // toString; a null value prints as null rather than throwing.
        return "InvokeConfigParamDTO{" +
                "service='" + service + '\'' +
                ", desc='" + desc + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", router='" + router + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", template='" + template + '\'' +
                ", inputConverter='" + inputConverter + '\'' +
                ", outputConverter='" + outputConverter + '\'' +
                ", invokeParameterDTOList=" + invokeParameterDTOList +
                ", invokeOverrideDTOList=" + invokeOverrideDTOList +
                '}';
    }
}
