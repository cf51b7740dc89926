/*
 * Turns an HTTP response into a JSON string holding its headers and its body, for the invoker
 * named "httpToken". It overrides the response-reading step of HttpInvoker.
 */
package com.evnorex.yddgateway.core.invoker.http;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.stereotype.Service;

/**
 * token方式的Http调用
 *
 */
@Service
public class HttpTokenInvoker extends HttpInvoker {

    @Override
    public String getName() {
        return "httpToken";
    }

    @Override
    protected String getResponseEntity(HttpResponse response, Charset dataCharset) throws IOException {
        // A missing response gives null rather than an empty JSON object.
        if (response == null) {
            return null;
        }
        // Callers may pass no charset, and the body is then decoded as UTF-8.
        dataCharset = dataCharset == null ? StandardCharsets.UTF_8 : dataCharset;
        SimpleHttpResponse simpleHttpResponse = new SimpleHttpResponse();
        // 同名响应头合并为逗号分隔的值
        Map<String, String> headers = Arrays.stream(response.getAllHeaders()).collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue, (first, second) -> first + "," + second));
        simpleHttpResponse.setHeaders(headers);
        // A response with no entity leaves the body null rather than an empty string.
        String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), dataCharset);
        simpleHttpResponse.setBody(body);
        // The header map and body are serialized together, e.g.
        // {"body":"ok","headers":{"Set-Cookie":"a=1,b=2"}} when two Set-Cookie headers arrive.
        return JSON.toJSONString(simpleHttpResponse);
    }
}
