package com.evnorex.yddgateway.core;

import com.evnorex.yddgateway.core.enums.AgentChannel;
import com.evnorex.yddgateway.core.enums.InvokeType;

import java.nio.charset.Charset;

/**
 * Read-only description of one remote service call, consumed by the invokers.
 */
public interface InvokeConfig {
    /**
     * 服务名
     * @return
     */
    String getService();

    /**
     * 服务描述
     * @return
     */
    String getDesc();

    /**
     * 服务请求地址
     * @return
     */
    String getEndpoint();

    /**
     * 调用引擎类型
     * @return
     */
    InvokeType getType();

    /***
     * 路由，用于区分不同的引擎连接配置
     * @return
     */
    String getRouter();

    /**
     * http请求方式
     * @return
     */
    String getRequestMethod();

    /**
     * 模版
     * @return
     */
    String getTemplate();

    /**
     * 数据转换器 in
     * @return
     */
    String getInputConverter();

    /**
     * 数据转换器 out
     * @return
     */
    String getOutputConverter();

    /**
     * 数据格式
     * @return
     */
    String getContentType();

    /**
     * 数据字符编码
     * @return
     */
    Charset getDataCharset();

    /**
     * 通道
     * @return
     */
    AgentChannel getAgentChannel();

    /**
     * channel=ecc时，必须指定
     * @return
     */
    String getAgentName();

}
