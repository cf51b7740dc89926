/*
 * Executes HTTP and HTTPS invocations: it picks a pooled client by the config's router, sends the
 * request with the configured method, content type and charset, and returns the response body as a
 * string. Statuses below 200 or above 207 become StoreBizException, and whenever a response with
 * an entity was obtained, that entity is consumed so its connection can return to the pool.
 */
package com.evnorex.yddgateway.core.invoker.http;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.ServiceErrorCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.core.InvokeConfig;
import com.evnorex.yddgateway.core.Invoker;
import com.evnorex.yddgateway.core.common.RemoteError;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestMethod;

@Service
public class HttpInvoker extends AbstractHttpInvoker implements Invoker {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpInvoker.class);

    @Autowired
    private HttpConnectionFactory httpConnectionFactory;

    @Override
    public String getName() {
        // Must equal InvokeType's engine type "http", which InvokeExecutor uses as the lookup key.
        return "http";
    }

    @Override
    public String invoke(InvokeConfig config, String url, String entity, Map<String, String> access,  Map<String, String> headers) throws IOException {
        // A blank router falls back to the "default" pool inside the factory.
        HttpClient httpClient = httpConnectionFactory.getConnectionClient(config.getRouter());
        if(httpClient==null){
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "找不到服务 " + config.getService() + " 对应的http服务配置");
        }
        HttpResponse httpResponse = null;
        try {
            LOGGER.info("向终端 {} 发起 {} 请求 {} ", url, config.getContentType(), entity);
            // Method names are compared exactly against upper-case names, so "post" in lower case
            // falls through to the NOT_ALLOWED branch.
            if (RequestMethod.GET.name().equals(config.getRequestMethod())) {
                httpResponse = get(url, config.getContentType(), config.getDataCharset(), entity, httpClient,  headers);
            } else if (RequestMethod.POST.name().equals(config.getRequestMethod())) {
                // The config's content type is passed both as the selector of the body format and
                // as the body's MIME type.
                httpResponse = post(url, config.getContentType(), config.getContentType(), config.getDataCharset(), entity, httpClient, headers);
            } else if (RequestMethod.PUT.name().equals(config.getRequestMethod())) {
                httpResponse = put(url, config.getContentType(), config.getContentType(), config.getDataCharset(), entity, httpClient, headers);
            } else if (RequestMethod.DELETE.name().equals(config.getRequestMethod())) {
                httpResponse = delete(url, config.getContentType(), config.getContentType(), config.getDataCharset(), entity, httpClient, headers);
            } else if (RequestMethod.PATCH.name().equals(config.getRequestMethod())) {
                httpResponse = patch(url, config.getContentType(), config.getContentType(), config.getDataCharset(), entity, httpClient, headers);
            } else {
                throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("不允许的http请求method %s", config.getRequestMethod()));
            }
            // The body is read before the status check so that an error message can carry it.
            String responseStr = getResponseEntity(httpResponse, config.getDataCharset());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 through 207 count as success: a 204 returns the possibly null body, while a
            // 302 or 500 throws; a 400 maps to INCOMPLETE_SIGNATURE and every other failing status
            // to REMOTE_SERVICE_ERROR.
            if (HttpStatus.SC_OK > statusCode || HttpStatus.SC_MULTI_STATUS < statusCode) {
                throw new StoreBizException(HttpStatus.SC_BAD_REQUEST == httpResponse.getStatusLine().getStatusCode() ?
                        RemoteError.INCOMPLETE_SIGNATURE : ServiceErrorCode.REMOTE_SERVICE_ERROR, String.format("请求链接%s未正常返回，status为[%s]，异常信息：[%s]", url, statusCode, responseStr));
            }
            return responseStr;
        } finally {
            if (httpResponse != null && httpResponse.getEntity() != null) {
                // Consuming the entity releases the pooled connection, including when an exception
                // was thrown after the response arrived.
                EntityUtils.consume(httpResponse.getEntity());
            }
        }
    }

    protected String getResponseEntity(HttpResponse httpResponse, Charset dataCharset) throws IOException {
        if (httpResponse == null || httpResponse.getEntity() == null) {
            return null;
        }
        if (dataCharset == null) {
            dataCharset = StandardCharsets.UTF_8;
        }

        // dataCharset is only a fallback: EntityUtils.toString uses a charset declared in the
        // response's Content-Type when there is one, and UTF-8 stands in when the config gives
        // none.
        return EntityUtils.toString(httpResponse.getEntity(), dataCharset);
    }
}
