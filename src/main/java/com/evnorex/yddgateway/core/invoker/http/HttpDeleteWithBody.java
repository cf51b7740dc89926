/*
 * HTTP DELETE request built on Apache HttpClient's entity-enclosing base, so that it can carry a
 * body.
 */
package com.evnorex.yddgateway.core.invoker.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * 可携带请求体的DELETE请求
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "DELETE";

    public HttpDeleteWithBody(String uri) {
        super();
        // URI.create throws IllegalArgumentException if the uri string is malformed.
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
