/*
 * Dispatches request signing to a provider-specific AbstractSignatureHandler. Spring injects every
 * handler as a list, which is indexed by each handler's getProvider value. signature maps the
 * provider string to a SignatureType and looks up the handler by that constant's name. A provider
 * with no type or no handler is logged and returned without any signing step.
 */
package com.evnorex.yddgateway.biz.impl;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.SignatureManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractSignatureHandler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 访问请求签名
 *
 */
@Service
public class SignatureManagerImpl implements SignatureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SignatureManagerImpl.class);

    private Map<String, AbstractSignatureHandler> handlerMap;

    /**
     * 获取所有签名服务处理器
     *
     * @param signatureHandlers 签名服务处理器集合
     */
    @Autowired
    public void setHandlerMap(List<AbstractSignatureHandler> signatureHandlers) {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two handlers that
        // report the same provider stop this bean from being set up. Keys must equal SignatureType
        // constant names to be found below.
        this.handlerMap = signatureHandlers.stream()
                           .collect(Collectors.toMap(AbstractSignatureHandler::getProvider, handler -> handler));
    }

    @Override
    public void signature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode
            , Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        // isEmpty rejects only null and "", so a whitespace-only provider reaches getByProvider.
        if (StringUtils.isEmpty(provider)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "供应商信息为空");
        }

        SignatureType signatureType = SignatureType.getByProvider(provider);

        // The lookup key is the enum constant's name(), not the raw provider string; an unknown
        // provider yields a null type and is handled by the check below.
        AbstractSignatureHandler signatureHandler = signatureType != null ? handlerMap.get(signatureType.name()) : null;
        if (signatureHandler == null) {
            LOGGER.warn("供应商 {} 未找到签名执行器", provider);
            // Returning instead of throwing lets the caller continue with access, headers and
            // params untouched by this method.
            return;
        }

        signatureHandler.signature(invokeConfigBO, provider, product, regionCode, access, headers, params);
    }

}
