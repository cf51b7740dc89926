/*
 * Serializable holder for one invoke configuration: the invokeConfig string, a description,
 * method, endpoint, router and request method, a template, input and output converter strings, a
 * parameter list and a list of JSON override objects. It has no logic of its own. Every field
 * starts null and is read and written only through plain accessors, and toString prints all eleven
 * fields.
 */
package com.evnorex.yddgateway.biz.bo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class PackInvokeConfigBO implements Serializable {

    /**
     * Fixed serialization id; keeping it unchanged lets previously serialized instances still
     * deserialize after compatible field changes.
     */
    private static final long serialVersionUID = -7452849720046935440L;

    private String             invokeConfig;

    private String             desc;

    private String             method;

    private String             endpoint;

    private String             router;

    private String             requestMethod;

    private String             template;

    private String             inputConverter;

    private String             outputConverter;

    /**
     * Java serialization of this object also serializes each element of a non-empty list, so those
     * elements must be serializable as well.
     */
    private List<PackInvokeParameterBO> parameters;

    /**
     * Overrides are kept as raw fastjson objects, and no fixed shape is enforced here.
     */
    private List<JSONObject>   overrides;

    public String getInvokeConfig() {
        return invokeConfig;
    }

    public void setInvokeConfig(String invokeConfig) {
        this.invokeConfig = invokeConfig;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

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

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it are
     * visible through this object.
     */
    public List<PackInvokeParameterBO> getParameters() {
        return parameters;
    }

    public void setParameters(List<PackInvokeParameterBO> parameters) {
        this.parameters = parameters;
    }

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

    public List<JSONObject> getOverrides() {
        return overrides;
    }

    public void setOverrides(List<JSONObject> overrides) {
        this.overrides = overrides;
    }

    /**
     * String fields are wrapped in single quotes while the two lists print through their own
     * toString, e.g. an unset template shows as template='null'.
     */
    @Override
    public String toString() {
        return "PackInvokeConfigBO{" +
                "invokeConfig='" + invokeConfig + '\'' +
                ", desc='" + desc + '\'' +
                ", method='" + method + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", router='" + router + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", template='" + template + '\'' +
                ", inputConverter='" + inputConverter + '\'' +
                ", outputConverter='" + outputConverter + '\'' +
                ", parameters=" + parameters +
                ", overrides=" + overrides +
                '}';
    }
}
