package com.evnorex.yddgateway.core.message;

/**
 * 消息生产者
 *
 * @param <T> 消息类型
 */
public interface IProducer<T> {

    /**
     * 发送消息
     *
     * @param data 消息
     */
    String send(T data);



}
