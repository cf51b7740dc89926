/*
 * Holds the tuning values shared by HTTP connection managers, defaulting to 300 pooled
 * connections, 10 per route, a 2000 ms connect timeout and a 120000 ms read timeout. The pool name
 * is the key HttpConnectionFactory routes by; its default "default" equals
 * IConnectionFactory.DEFAULT_ROUTER, so a blank router lands on a manager that keeps that name.
 */
package com.evnorex.yddgateway.core.invoker.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public abstract class BaseHttpConnectionManager {

    // 默认设置=====================================
    /*最大连接数*/
    protected int maxConnections = 300;
    /*路由最大连接数*/
    protected int maxRouteConnections = 10;
    /*连接超时时间*/
    protected int connectTimeout = 2000;
    /*读超时时间*/
    protected int readTimeout = 1000 * 120;
    /*连接池名字*/
    protected String connectPoolName = "default";
    // 默认设置==============================================================================
    /**
     * 请求配置
     */
    RequestConfig requestConfig;
    /**
     * 连接管理器
     */
    protected PoolingHttpClientConnectionManager clientConnectionManager;


    /**
     * In DefaultHttpConnectionManager the pool and request config are built on the first call, so
     * the setters below take effect only if they run before it.
     */
    abstract HttpClient getHttpClient();

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setMaxRouteConnections(int maxRouteConnections) {
        this.maxRouteConnections = maxRouteConnections;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setConnectPoolName(String connectPoolName) {
        this.connectPoolName = connectPoolName;
    }

    public String getConnectPoolName() {
        return this.connectPoolName;
    }


}
