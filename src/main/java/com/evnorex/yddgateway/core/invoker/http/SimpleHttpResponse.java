/*
 * Serializable pair of an HTTP response's headers, as a map of name to one value, and its body
 * text.
 */
package com.evnorex.yddgateway.core.invoker.http;

import java.io.Serializable;
import java.util.Map;

/**
 * http响应的头和体，token方式调用时整体返回
 */
public class SimpleHttpResponse implements Serializable {

    private static final long serialVersionUID = -4517935312790134012L;

    /** 响应头 */
    private Map<String, String> headers;

    /** 响应体 */
    private String body;

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A Map<String, String> keeps one value per header name, so whoever fills it must merge or
     * drop repeated headers; the map is stored without copying.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "SimpleHttpResponse{" +
                "headers=" + headers +
                ", body='" + body + '\'' +
                '}';
    }
}
