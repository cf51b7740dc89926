/*
 * For the CLOUDJ signature type, copies the access map's token into the authorization header as it
 * is, with no checks and no endpoint handling.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractSignatureHandler;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Cloudj 签名插件
 *
 */
@Service
public class CloudjSignatureHandler extends AbstractSignatureHandler {
    private static final String TOKEN_KEY = "authorization";
    private static final String TOKEN = "token";

    @Override
    public String getProvider() {
        return SignatureType.CLOUDJ.name();
    }

    @Override
    public void doSignature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        // An empty access map or a missing token stores null under the header key rather than
        // skipping it.
        String token = CollectionUtils.isEmpty(access) ? null : access.get(TOKEN);
        headers.put(TOKEN_KEY, token);
    }

    @Override
    public void setEndpoint(String endpoint, String provider, String product, String regionCode, Map<String, String> access) {

    }
}
