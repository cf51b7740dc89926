/*
 * Adds token-based authentication headers and, when needed, fills in the endpoint in the access
 * map. doSignature gets a token string from TokenManager and spreads a JSON object's fields into
 * headers, or otherwise puts the whole string under X-Auth-Token. It then calls setEndpoint. Calls
 * whose service equals AUTH_TOKENS_METHOD get neither headers nor an endpoint.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractSignatureHandler;
import com.evnorex.yddgateway.biz.signature.TokenManager;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * token签名
 */
@Service
public class TokenSignatureHandler extends AbstractSignatureHandler {

    private static final String TOKEN_KEY = "X-Auth-Token";

    @Autowired
    private TokenManager tokenManager;

    @Override
    public String getProvider() {
        return SignatureType.TOKEN.name();
    }

    @Override
    public void doSignature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode, Map<String, String> access,
                            Map<String, String> headers, Map<String, Object> params) {

        if (TokenManager.AUTH_TOKENS_METHOD.equals(invokeConfigBO.getService())) {
            return;
        }

        String token = tokenManager.getToken(provider, access);
        try {
            JSONObject tokenObject = JSON.parseObject(token);
            // Each top-level field becomes a header, overwriting any same-named header; a token
            // that fastjson rejects with JSONException is sent whole under X-Auth-Token instead.
            tokenObject.keySet().forEach(k -> headers.put(k, tokenObject.getString(k)));
        } catch (JSONException e) {
            headers.put(TOKEN_KEY, token);
        }

        // 根据provider、product获取对应的接口地址
        setEndpoint(invokeConfigBO.getEndpoint(), provider, product, regionCode, access);

    }

    @Override
    public void setEndpoint(String endpoint, String provider, String product, String regionCode, Map<String, String> access) {
        // An endpoint already in access is kept. Otherwise one is looked up only when the
        // configured endpoint contains a placeholder, and it is written into access because
        // reassigning the parameter does not reach the caller.
        if (access.containsKey(ENDPOINT)) {
            return;
        }
        if (ENDPOINT_PLACEHOLDER.stream().anyMatch(endpoint::contains)) {
            endpoint = tokenManager.getEndpoint(provider, product, access);
            access.put(ENDPOINT, endpoint);
        }
    }
}
