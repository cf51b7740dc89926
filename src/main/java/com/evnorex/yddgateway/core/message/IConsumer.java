package com.evnorex.yddgateway.core.message;

/**
 * 消息消费者
 *
 */
public interface IConsumer {

}
