/*
 * Turns an entity string into an Apache HttpClient request and executes it on the supplied client,
 * returning the raw response. POST, PUT, PATCH and DELETE go through setRequestWithBody, which
 * adds caller headers and then encodes the entity as multipart, URL-encoded form or plain text
 * depending on the resContentType argument. GET instead appends the entity to the URL as a query
 * string and sends no body. Subclasses choose the method and supply the client, headers and
 * charset.
 */
package com.evnorex.yddgateway.core.invoker.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractHttpInvoker {

    private static final  String CONTENT_TYPE = "Content-Type";

    /**
     * request param seperator 'a'
     */
    private static final String QP_SEP_A            = "&";


    /**
     * request param seperator 'e'
     */
    private static final String NAME_VALUE_SEPARATOR = "=";

    protected HttpResponse post(String serviceUrl, String resContentType, String reqContentType,
                                Charset dataCharset, String entity, HttpClient client, Map<String, String> headers) throws IOException {
        HttpPost httpPost = new HttpPost(serviceUrl);
        return client.execute(setRequestWithBody(httpPost, resContentType, reqContentType, dataCharset, entity, headers));
    }

    protected HttpResponse patch(String serviceUrl, String resContentType, String reqContentType,
                                 Charset dataCharset, String entity, HttpClient client, Map<String, String> headers) throws IOException {
        HttpPatch httpPatch = new HttpPatch(serviceUrl);
        return client.execute(setRequestWithBody(httpPatch, resContentType, reqContentType, dataCharset, entity, headers));
    }

    protected HttpResponse put(String serviceUrl, String resContentType, String reqContentType,
                               Charset dataCharset, String entity, HttpClient client, Map<String, String> headers) throws IOException {
        HttpPut httpPut = new HttpPut(serviceUrl);
        return client.execute(setRequestWithBody(httpPut, resContentType, reqContentType, dataCharset, entity, headers));
    }

    protected HttpResponse delete(String serviceUrl, String resContentType, String reqContentType,
                                  Charset dataCharset, String entity, HttpClient client, Map<String, String> headers) throws IOException {
        // HttpDeleteWithBody has to be an entity-enclosing request to be accepted by
        // setRequestWithBody, which is how DELETE gets a body here like the other write methods.
        HttpDeleteWithBody httpDeleteWithBody = new HttpDeleteWithBody(serviceUrl);
        return client.execute(setRequestWithBody(httpDeleteWithBody, resContentType, reqContentType, dataCharset, entity, headers));
    }

    protected HttpResponse get(String serviceUrl, String resContentType, Charset dataCharset,
                               String entity, HttpClient client, Map<String, String> headers) throws IOException {
        // For GET the entity is not a body; getRequestPath folds it into the URL before the
        // request object is built.
        HttpGet httpGet = new HttpGet(getRequestPath(serviceUrl, entity));
        return client.execute(setRequestWithPath(httpGet, resContentType, dataCharset, headers));
    }

    private HttpEntityEnclosingRequestBase setRequestWithBody(HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase, String resContentType,
                                                              String reqContentType, Charset dataCharset, String entity, Map<String, String> headers) throws UnsupportedEncodingException {
        if (httpEntityEnclosingRequestBase == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        if (headers != null) {
            // Each map entry becomes one header through addHeader, which appends rather than
            // replaces.
            headers.forEach(httpEntityEnclosingRequestBase::addHeader);
        }

        // getHeaders returns an array, never null, so this default Content-Type is never added;
        // the entity's own content type is sent instead.
        if (httpEntityEnclosingRequestBase.getHeaders(CONTENT_TYPE) == null) {
            httpEntityEnclosingRequestBase.addHeader(CONTENT_TYPE, resContentType.concat(";charset=").concat(dataCharset.name()));
        }

        // A blank or null entity leaves the request without a body, whatever the content type.
        if (StringUtils.isNotBlank(entity)) {
            // The branch is chosen by resContentType, while reqContentType only sets the MIME type
            // of each part or of the text body; HttpInvoker passes the same value for both.
            if (ContentType.MULTIPART_FORM_DATA.getMimeType().equals(resContentType)){
                // Multipart expects the entity to be a JSON object; each top-level key becomes one
                // text part, e.g. {"name":"a","size":2} gives parts name=a and size=2.
                JSONObject jsonParam =  JSON.parseObject(entity);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setCharset(dataCharset);
                for (String key : jsonParam.keySet()){
                    builder.addTextBody(key,jsonParam.getString(key),ContentType.create(reqContentType, dataCharset));
                }
                httpEntityEnclosingRequestBase.setEntity(builder.build());
            }else if ("application/x-www-form-urlencoded".equals(resContentType)){
                // The form branch needs a non-null dataCharset, since its name is taken here;
                // listParams turns the entity's key=value pairs into form fields, which
                // UrlEncodedFormEntity then percent-encodes.
                httpEntityEnclosingRequestBase.setEntity(new UrlEncodedFormEntity(listParams(entity), dataCharset.name()));
            }else {
                // Any other content type sends the entity text as is, encoded in dataCharset and
                // labelled with reqContentType.
                httpEntityEnclosingRequestBase.setEntity(new StringEntity(entity, ContentType.create(reqContentType, dataCharset)));
            }
        }

        return httpEntityEnclosingRequestBase;
    }

    /**
     * Unlike setRequestWithBody, the Content-Type check runs before the caller headers here; it is
     * never true either, so no default Content-Type is added.
     */
    private HttpRequestBase setRequestWithPath(HttpRequestBase requestBase, String resContentType,
                                               Charset dataCharset, Map<String, String> headers) {
        if (requestBase == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        if (requestBase.getHeaders(CONTENT_TYPE) == null) {
            requestBase.addHeader(CONTENT_TYPE, resContentType.concat(";charset=").concat(dataCharset.name()));
        }

        if (headers != null) {
            headers.forEach(requestBase::addHeader);
        }
        return requestBase;
    }

    /**
     * get request 没有body 相关 参数在 path上已拼接
     * @param serviceUrl 服务url
     * @param entity 请求数据
     * @return
     */
    private String getRequestPath(String serviceUrl, String entity) {
        // A blank URL is rejected before any request object exists.
        if (StringUtils.isBlank(serviceUrl)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "request url can not blank");
        }

        // The entity is appended verbatim after '?', so it must already be a query string: url
        // /items with entity a=1&b=2 gives /items?a=1&b=2, and a blank entity leaves the URL
        // unchanged.
        return StringUtils.isBlank(entity) ? serviceUrl : serviceUrl.concat("?").concat(entity);
    }

    private List<NameValuePair> listParams(String entity) {
        if(StringUtils.isBlank(entity)){
            return Lists.newArrayList();
        }
        // Splitting on '&' and then only on the first '=' keeps later '=' signs inside the value,
        // so "a=1&b=x=y" gives the pairs (a, 1) and (b, x=y).
        return Arrays.stream(entity.split(QP_SEP_A)).map(paramString -> {
            String[] paramArray = paramString.split(NAME_VALUE_SEPARATOR, 2);
            // A pair without '=' becomes a field with no value.
            return new BasicNameValuePair(paramArray[0], paramArray.length > 1 ? paramArray[1] : null);
        }).collect(Collectors.toList());
    }

}
