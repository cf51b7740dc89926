/*
 * Registers the three connection-manager beans that HttpConnectionFactory collects by pool name:
 * "default", tuned from optional environment properties, "highway" with fixed larger limits and
 * shorter timeouts, and "noop". The property values are read once in the constructor and applied
 * only when present.
 */
package com.evnorex.yddgateway.core.invoker.http;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class HttpConnectionConfig {
    private final Integer defaultReadTimeout;
    private final Integer defaultConnectTimeout;
    private final Integer defaultMaxConnections;

    private final Integer defaultMaxRouteConnections;

    public HttpConnectionConfig(@Autowired Environment environment) {
        // Each key is optional: getProperty returns null when it is absent, and a value that
        // cannot be converted to Integer fails bean creation.
        this.defaultReadTimeout = environment.getProperty("default.readTimeOut", Integer.class);
        this.defaultConnectTimeout = environment.getProperty("default.connectTimeout", Integer.class);
        this.defaultMaxConnections = environment.getProperty("default.maxConnections", Integer.class);
        this.defaultMaxRouteConnections= environment.getProperty("default.maxRouteConnections", Integer.class);
    }

    @Bean(name = "defaultHttpConnectionManager")
    public DefaultHttpConnectionManager httpConnectionManager(){
        // create connection
        DefaultHttpConnectionManager defaultHttpConnectionManager = new DefaultHttpConnectionManager();

        // A missing property leaves the base default in place, e.g. with no default.maxConnections
        // the pool allows 300 connections.
        if(null != defaultReadTimeout) {
            defaultHttpConnectionManager.setReadTimeout(defaultReadTimeout);
        }
        if(null != defaultConnectTimeout){
            defaultHttpConnectionManager.setConnectTimeout(defaultConnectTimeout);
        }
        if(null != defaultMaxConnections) {
            defaultHttpConnectionManager.setMaxConnections(defaultMaxConnections);
        }
        if(null != defaultMaxRouteConnections){
            defaultHttpConnectionManager.setMaxRouteConnections(defaultMaxRouteConnections);

        }

        return defaultHttpConnectionManager;
    }

    @Bean(name = "highHttpConnectionManager")
    public DefaultHttpConnectionManager highHttpConnectionManager(){
        // create connection
        DefaultHttpConnectionManager defaultHttpConnectionManager = new DefaultHttpConnectionManager();
        //实际连接池
        defaultHttpConnectionManager.setMaxConnections(600);
        //实际路由
        defaultHttpConnectionManager.setMaxRouteConnections(30);
        //实际连接超时
        defaultHttpConnectionManager.setConnectTimeout(1000);
        //实际读写超时
        defaultHttpConnectionManager.setReadTimeout(1000 * 10);
        // This name is the router value that selects the manager, so an InvokeConfig with router
        // "highway" gets a client from this pool.
        defaultHttpConnectionManager.setConnectPoolName("highway");

        return defaultHttpConnectionManager;
    }

    @Bean(name = "noopHttpConnectionManager")
    public NoopHttpConnectionManager noopHttpConnectionManager(){
        // create connection
        NoopHttpConnectionManager noopHttpConnectionManager = new NoopHttpConnectionManager();
        noopHttpConnectionManager.setConnectPoolName("noop");

        return noopHttpConnectionManager;
    }
}
