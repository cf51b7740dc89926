/*
 * Carries what one call needs: a request id, the InvokeConfig, the rendered url and request body,
 * access credentials, optional settings and the call parameters. Fields are plain references set
 * through setters, with no copying or validation.
 */
package com.evnorex.yddgateway.core;

import java.io.Serializable;
import java.util.Map;

/**
 * 调用命令：调用配置及渲染后的地址、请求和认证信息，本地执行或下发agent
 */
public class InvokeCommand implements Serializable {

    private static final long serialVersionUID = 2650436372870123964L;

    /** 调用流水号 */
    private String requestId;

    /** 调用配置 */
    private InvokeConfig invokeConfig;

    /** 请求地址 */
    private String url;

    /** 请求内容 */
    private String request;

    /** 认证信息 */
    private Map<String, String> access;

    /** 可选配置 */
    private Map<String, String> option;

    /** 调用参数 */
    private Map<String, Object> params;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * InvokeConfig is an interface; InvokeConfigBO is one implementation that can be stored here.
     */
    public InvokeConfig getInvokeConfig() {
        return invokeConfig;
    }

    public void setInvokeConfig(InvokeConfig invokeConfig) {
        this.invokeConfig = invokeConfig;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    /**
     * Credentials as name and value pairs; toString leaves them out.
     */
    public Map<String, String> getAccess() {
        return access;
    }

    public void setAccess(Map<String, String> access) {
        this.access = access;
    }

    public Map<String, String> getOption() {
        return option;
    }

    public void setOption(Map<String, String> option) {
        this.option = option;
    }

    /**
     * Values are typed as Object, so nested maps, lists or numbers can be passed without
     * converting them to strings.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // The access map is omitted, so credentials do not appear when a command is logged or
        // printed.
        return "InvokeCommand{" +
                "requestId='" + requestId + '\'' +
                ", invokeConfig=" + invokeConfig +
                ", url='" + url + '\'' +
                ", request='" + request + '\'' +
                ", option=" + option +
                ", params=" + params +
                '}';
    }
}
