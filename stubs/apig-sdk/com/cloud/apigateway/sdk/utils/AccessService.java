/*
 * Stand-in for the Huawei API-gateway signing SDK (vendor jar, not served by any registry):
 * signs a request given as url, headers and body stream.
 */
package com.cloud.apigateway.sdk.utils;

import com.cloud.sdk.http.HttpMethodName;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

public interface AccessService {

    HttpRequestBase access(String url, Map<String, String> headers, InputStream content, Long contentLength,
                           HttpMethodName httpMethod) throws Exception;
}
