/*
 * Handles the BASE_TOKEN signature type by writing an HTTP Basic authorization header built from
 * the access map's username and password. It does not touch endpoints.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractSignatureHandler;

import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Base Token 签名插件
 *
 */
@Service
public class BaseTokenSignatureHandler extends AbstractSignatureHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseTokenSignatureHandler.class);
    private static final String USER_NAME = "username";
    private static final String PASSWORD = "password";
    private static final String AUTH_KEY = "authorization";


    @Override
    public String getProvider() {
        return SignatureType.BASE_TOKEN.name();
    }

    @Override
    public void doSignature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        // Both keys must be present in a non-empty access map, or the call fails before any header
        // is written.
        if (CollectionUtils.isEmpty(access) || !access.containsKey(USER_NAME) || !access.containsKey(PASSWORD)) {
            throw new StoreBizException(ResultCode.PARAM_ERROR, "Base Token认证失败，缺少认证参数");
        }

        String auth = access.get(USER_NAME).concat(":").concat(access.get(PASSWORD));
        // Username "u" and password "p" join as "u:p", which encodes to "Basic dTpw".
        String authBase64 = "Basic ".concat(new String(Base64.encodeBase64(auth.getBytes())));
        // Replaces any authorization header the caller already set; headers must not be null.
        headers.put(AUTH_KEY, authBase64);

        LOGGER.info("Base Token设置认证信息");
    }

    /**
     * Left empty because this scheme needs no region endpoint.
     */
    @Override
    public void setEndpoint(String endpoint, String provider, String product, String regionCode, Map<String, String> access) {

    }
}
