/*
 * Stand-in for the Huawei API-gateway signing SDK (vendor jar, not served by any registry):
 * the HTTP methods that a request can be signed for.
 */
package com.cloud.sdk.http;

public enum HttpMethodName {
    GET, POST, PUT, DELETE, PATCH
}
