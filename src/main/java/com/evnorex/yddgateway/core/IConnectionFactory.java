package com.evnorex.yddgateway.core;

/**
 * @descri 查看各个客户端的连接，利用工厂方式查询
 *
 * IConnectionFactory
 */
public interface IConnectionFactory<T> {

    /**
     * Router key used when no router is given; it must match a connection pool name.
     */
    String DEFAULT_ROUTER = "default";


    /**
     * 获取连接客户端
     * @param router
     * @return
     */
    T getConnectionClient(String router);
}
