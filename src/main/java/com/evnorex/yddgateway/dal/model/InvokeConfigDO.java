/*
 * Data object for one invocation configuration. It records the API and service the configuration
 * serves, a method id, the endpoint, router and request method, a template, input and output
 * converters, a branch number and a status. It extends BaseDO, InvokeConfigMapper reads and writes
 * it, and InvokeConfigParamDO extends it with parameter and override lists.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 调用配置
 */

public class InvokeConfigDO extends BaseDO {

    /**
     * Serialization version: if instances are serialized, changing this value stops earlier
     * serialized data from being read back.
     */
    private static final long serialVersionUID = -900617927765749067L;

    /**
     * Together with service, forms the key for InvokeConfigMapper's online and max-branch lookups.
     */
    private Long apiId;

    /**
     * Plain service text, matched against the service argument of those mapper lookups.
     */
    private String service;

    private String desc;

    private Long methodId;

    private String endpoint;

    private String router;

    private String requestMethod;

    private String template;

    // 参数转换
    private String inputConverter;

    // 出参转换
    private String outputConverter;

    // 分支
    private Integer branch;

    // 状态
    private String status;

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

    public String getOutputConverter() {
        return outputConverter;
    }

    public void setOutputConverter(String outputConverter) {
        this.outputConverter = outputConverter;
    }

    /**
     * InvokeConfigMapper.updateStatus takes a new status as a string together with the row id.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getMethodId() {
        return methodId;
    }

    public void setMethodId(Long methodId) {
        this.methodId = methodId;
    }

    public Long getApiId() {
        return apiId;
    }

    public void setApiId(Long apiId) {
        this.apiId = apiId;
    }

    public String getInputConverter() {
        return inputConverter;
    }

    public void setInputConverter(String inputConverter) {
        this.inputConverter = inputConverter;
    }

    /**
     * The value is boxed, so it is null until set.
     */
    public Integer getBranch() {
        return branch;
    }

    public void setBranch(Integer branch) {
        this.branch = branch;
    }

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

    @Override
    public String toString() {
        // Writes the BaseDO output first, then each field of this class in declaration order, and
        // subclasses append their own fields after this text.
        return "InvokeConfigDO{" +
                super.toString() +
                "apiId=" + apiId +
                ", service='" + service + '\'' +
                ", desc='" + desc + '\'' +
                ", methodId=" + methodId +
                ", endpoint='" + endpoint + '\'' +
                ", router='" + router + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", template='" + template + '\'' +
                ", inputConverter='" + inputConverter + '\'' +
                ", outputConverter='" + outputConverter + '\'' +
                ", branch=" + branch +
                ", status='" + status + '\'' +
                '}';
    }
}
