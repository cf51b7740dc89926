/*
 * Base of the signing handlers. signature checks that access holds every parameter named by the
 * config's invoke overrides, then calls doSignature, where each subclass adds credentials to
 * headers or params. getProvider ties a handler to a provider name, and setEndpoint lets a
 * subclass put an endpoint into access.
 */
package com.evnorex.yddgateway.biz.signature;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;

import java.util.List;
import java.util.Map;

import org.assertj.core.util.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 认证抽象类
 *
 */
public abstract class AbstractSignatureHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSignatureHandler.class);

    /**
     * Every handler shown returns the name of a SignatureType constant.
     */
    public abstract String getProvider();

    public static final String ENDPOINT = "endpoint";

    /**
     * Spellings an endpoint template may use for the endpoint variable. An endpoint containing any
     * of them triggers the region lookup in the public cloud handlers.
     */
    protected static final List<String> ENDPOINT_PLACEHOLDER = Lists.newArrayList("${endpoint}", "$!{endpoint}", "$endpoint", "$!endpoint");


    /**
     * 签名方法
     *
     * @param invokeConfigBO
     * @param provider       供应商
     * @param access         认证参数
     * @param headers        头信息
     * @param params         参数
     */
    public void signature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        // Only the presence of each key is checked, so a key mapped to null passes. When overrides
        // exist, access must not be null.
        if (!CollectionUtils.isEmpty(invokeConfigBO.getInvokeOverrides())) {
            invokeConfigBO.getInvokeOverrides().forEach(invokeOverrideDO -> {
                if (!access.containsKey(invokeOverrideDO.getParamName())) {
                    throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("请求认证失败，缺少参数 %s", invokeOverrideDO.getParamName()));
                }
            });
        }
        doSignature(invokeConfigBO, provider, product, regionCode, access, headers, params);
    }

    public abstract void doSignature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);

    public abstract void setEndpoint(String endpoint, String provider, String product, String regionCode, Map<String, String> access);


}
