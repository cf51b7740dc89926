/*
 * Captures one outbound call made under an invoke configuration: the request id, the endpoint
 * reached, the access, parameter and option data, the raw request and response bodies, a status,
 * and any failure message. Every field is a string, so the JSON fields are neither parsed nor
 * validated when set. The object is only a container whose fields can be filled in any order.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 调用记录
 */
public class InvokeRecordDO extends BaseDO {

    private static final long serialVersionUID = 7076469527006333879L;

    /**
     * 调用配置
     */
    private Long configId;

    /**
     * 调用流水号
     */
    private String requestId;

    /**
     * 请求地址
     */
    private String endpoint;

    /**
     * 认证信息JSON
     */
    private String access;

    /**
     * 调用参数JSON
     */
    private String params;

    /**
     * 可选配置JSON
     */
    private String options;

    /**
     * 请求内容
     */
    private String request;

    /**
     * 响应内容
     */
    private String response;

    /**
     * 状态，见InvokeRecordManagerImpl.RecordStatus
     */
    private String status;

    /**
     * 失败信息
     */
    private String msg;

    /**
     * Boxed Long, so a record can exist with no configuration id yet.
     */
    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getParams() {
        return params;
    }

    /**
     * params and options are stored as JSON text exactly as given; an empty string and null are
     * kept distinct.
     */
    public void setParams(String params) {
        this.params = params;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The status is free text here; the allowed values come from the record manager's status list,
     * and this setter does not enforce them.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints every field in full, including the JSON and body strings, so the output grows
        // with the size of the request and response.
        return "InvokeRecordDO{" +
                super.toString() +
                "configId=" + configId +
                ", requestId='" + requestId + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", access='" + access + '\'' +
                ", params='" + params + '\'' +
                ", options='" + options + '\'' +
                ", request='" + request + '\'' +
                ", response='" + response + '\'' +
                ", status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
