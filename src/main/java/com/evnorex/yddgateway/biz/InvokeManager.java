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
     * @param provider      云厂商名称
     * @param product       产品名称  若未设置产品信息 传null
     * @param interfaceName 适配定义名称
     * @param method        适配方法
     * @param regionCode    地域      若未设置地域 传null
     * @param access       动态ak sk
     * @param headers      动态header
     * @param params       动态入参
     * @return 返回结果
     */
    Map<String, Object> invoke(String provider, String product, String interfaceName, String method, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);

    /**
     * 调用
     *
     * @param provider     云厂商名称
     * @param product      产品名称  若未设置产品信息 传null
     * @param service      service
     * @param regionCode   地域      若未设置地域 传null
     * @param access       动态ak sk
     * @param headers      动态header
     * @param params       动态入参
     * @return 返回结果
     */
    Map<String, Object> invoke(String provider, String product, String service, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);


    /**
     * 调用
     *
     * @param invokeConfig 调用配置
     * @param provider     云厂商名称
     * @param product      产品名称  若未设置产品信息 传null
     * @param regionCode   地域      若未设置地域 传null
     * @param access       动态ak sk
     * @param headers      动态header
     * @param params       动态入参
     * @return 返回
     */
    Map<String, Object> invoke(InvokeConfigBO invokeConfig, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);
}
