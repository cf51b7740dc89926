/*
 * Signs requests for the HUAWEI signature type through the API gateway SDK. It fills an SDK
 * Request with AK and SK, the method, the endpoint rendered against access and a body rendered
 * from the config template against params. After signing it copies the signed headers back into
 * headers. Configs whose service equals TokenManager's auth tokens method name are returned
 * unsigned.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.cloud.apigateway.sdk.utils.AccessService;
import com.cloud.apigateway.sdk.utils.AccessServiceImpl;
import com.cloud.apigateway.sdk.utils.Client;
import com.cloud.apigateway.sdk.utils.Request;
import com.cloud.sdk.http.HttpMethodName;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractPublicCloudSignatureHandler;
import com.evnorex.yddgateway.biz.signature.TokenManager;
import com.evnorex.yddgateway.biz.template.VelocityTemplate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpRequestBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;

@Service
public class HuaweiSignatureHandler extends AbstractPublicCloudSignatureHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(HuaweiSignatureHandler.class);
    @Autowired
    private VelocityTemplate velocityTemplate;

    @Override
    public String getProvider() {
        return SignatureType.HUAWEI.name();
    }

    public HuaweiSignatureHandler(@Autowired RegionManager regionManager) {
        super.setRegionManager(regionManager);
    }

    @Override
    public void publicCloudSignature(InvokeConfigBO invokeConfigBO, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        // This happens before the access check, so these configs need no AK or SK.
        if (TokenManager.AUTH_TOKENS_METHOD.equals(invokeConfigBO.getService())) {
            return;
        }
        if (CollectionUtils.isEmpty(access)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "认证参数不能为空");
        }

        String ak = access.get(AK);
        String sk = access.get(SK);

        Request request = new Request();
        try {
            // 设置 AK, SK
            request.setAppKey(ak);
            request.setAppSecrect(sk);

            // 设置请求方法
            request.setMethod(invokeConfigBO.getRequestMethod());

            // API请求URL
            String url = velocityTemplate.evaluate(invokeConfigBO.getEndpoint(), access);
            String body = invokeConfigBO.getTemplate();
            if (StringUtils.isNotBlank(body)) {
                body = velocityTemplate.evaluate(body, params);
                if (RequestMethod.GET.name().equals(invokeConfigBO.getRequestMethod())) {
                    url = url.concat("?").concat(body);
                } else {
                    request.setBody(body);
                }
            }
            request.setUrl(url);

            if (!CollectionUtils.isEmpty(headers)) {
                // Caller headers go into the request before signing. A failure inside the lambda
                // cannot throw a checked exception, so it is wrapped as NOT_ALLOWED.
                headers.forEach((k, v) -> {
                    // 添加扩展头信息
                    try {
                        request.addHeader(k, v);
                    } catch (Exception e) {
                        throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("华为云加签失败 %s", e.getMessage()), e);
                    }
                });
            }

            request.addHeader("Content-Type", invokeConfigBO.getContentType());

            HttpRequestBase signedRequest;
            // 带请求体的 DELETE 请求通过 AccessService 加签
            if (HttpMethodName.DELETE.equals(request.getMethod()) && StringUtils.isNotBlank(body)) {
                AccessService accessService = new AccessServiceImpl(ak, sk);
                HttpMethodName httpMethod = HttpMethodName.DELETE;
                byte[] bytes = body.getBytes(invokeConfigBO.getDataCharset());
                InputStream content = new ByteArrayInputStream(bytes);
                signedRequest = accessService.access(request.getUrl(), request.getHeaders(), content, (long) bytes.length, httpMethod);
            } else {
                // 其它请求通过 Client 加签
                signedRequest = Client.sign(request);
            }
            // Only headers the caller did not supply are copied back, so caller values win on
            // matching names. Names are compared exactly, including case.
            Arrays.stream(signedRequest.getAllHeaders()).filter(header -> !headers.containsKey(header.getName())).forEach(header -> headers.put(header.getName(), header.getValue()));
        } catch (StoreBizException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("signature error {}", e.getMessage());
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e);
        }
    }
}
