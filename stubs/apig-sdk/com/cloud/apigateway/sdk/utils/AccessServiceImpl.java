/*
 * Stand-in for the Huawei API-gateway signing SDK (vendor jar, not served by any registry):
 * SDK-HMAC-SHA256 signing of a request given as url, headers and body stream.
 */
package com.cloud.apigateway.sdk.utils;

import com.cloud.sdk.http.HttpMethodName;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public class AccessServiceImpl implements AccessService {

    private final String key;

    private final String secret;

    public AccessServiceImpl(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    @Override
    public HttpRequestBase access(String url, Map<String, String> headers, InputStream content, Long contentLength,
                                  HttpMethodName httpMethod) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (content != null) {
            content.transferTo(body);
        }
        Request request = new Request();
        request.setAppKey(key);
        request.setAppSecrect(secret);
        request.setMethod(httpMethod.name());
        request.setUrl(url);
        request.setBody(body.toString(StandardCharsets.UTF_8));
        if (headers != null) {
            headers.forEach(request::addHeader);
        }
        return Client.sign(request);
    }
}
