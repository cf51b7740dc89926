/*
 * Stand-in for the Huawei API-gateway signing SDK (vendor jar, not served by any registry):
 * the request to be signed, as HuaweiSignatureHandler fills it.
 */
package com.cloud.apigateway.sdk.utils;

import com.cloud.sdk.http.HttpMethodName;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    private String key;

    private String secret;

    private HttpMethodName method;

    private String url;

    private String body = "";

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setAppKey(String key) {
        this.key = key;
    }

    public void setAppSecrect(String secret) {
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public void setMethod(String method) {
        this.method = HttpMethodName.valueOf(method.toUpperCase());
    }

    public HttpMethodName getMethod() {
        return method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    public String getBody() {
        return body;
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
