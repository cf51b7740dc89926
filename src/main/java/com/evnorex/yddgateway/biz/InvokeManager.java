package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;

import java.util.Map;

/**
 * 统一调用接口
 */
public interface InvokeManager {

    /**
     * 调用
     *
     * @param providerName 云厂商名称
     * @param productName  产品名称  若未设置产品信息 传null
     * @param regionName   地域      若未设置regionName 传null
     * @param action       接口名称
     * @param service      service
     * @param access       动态ak sk
     * @param headers      动态header
     * @param params       动态入参
     * @return 返回结果
     */
    Map<String, Object> invoke(String providerName, String productName, String regionName, String action, String service, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);

    /**
     * 调用
     *
     * @param providerName 云厂商名称
     * @param productName  产品名称  若未设置产品信息 传null
     * @param action       接口名称
     * @param service      service
     * @param access       动态ak sk
     * @param headers      动态header
     * @param params       动态入参
     * @return 返回结果
     */
    Map<String, Object> invoke(String providerName, String productName, String action, String service, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);


    /**
     * 调用
     *
     * @param invokeConfig 调用配置
     * @param productName  产品名称  若未设置产品信息 传null
     * @param action       接口名称
     * @param service      service
     * @param access       动态ak sk
     * @param headers      动态header
     * @param params       动态入参
     * @return 返回
     */
    Map<String, Object> invoke(InvokeConfigBO invokeConfig, String productName, String action, String service, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);
}
