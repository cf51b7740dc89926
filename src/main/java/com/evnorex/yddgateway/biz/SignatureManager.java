package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;

import java.util.Map;

/**
 * Signs a request in place: access, headers and params are changed rather than returned, so pass
 * mutable maps.
 */
public interface SignatureManager {
    /**
     * 加签
     * @param invokeConfig
     * @param provider
     * @param product
     * @param regionCode
     * @param access
     * @param headers
     * @param params
     */
    void signature(InvokeConfigBO invokeConfig, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);
}
