/*
 * Resolves a router string to an HttpClient by looking up the connection manager registered under
 * that pool name and asking it for a client.
 */
package com.evnorex.yddgateway.core.invoker.http;

import com.google.common.collect.Maps;
import com.evnorex.yddgateway.core.IConnectionFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 *  http client mgr
 * </p>
 *
 */
@Component
public class HttpConnectionFactory implements IConnectionFactory<HttpClient> {

    private Map<String, BaseHttpConnectionManager> httpConnectionManagerMap  = Maps.newHashMap();


    public HttpConnectionFactory(@Autowired List<BaseHttpConnectionManager>  httpConnectionManagers) {
       httpConnectionManagers.forEach( httpConnectionManager->{
            // put overwrites, so if two managers share a pool name the later one in the injected
            // list wins.
            httpConnectionManagerMap.put(httpConnectionManager.getConnectPoolName(), httpConnectionManager);
       });
    }

    @Override
    public HttpClient getConnectionClient(String router) {
        if(StringUtils.isBlank(router)){
            router = DEFAULT_ROUTER;
        }
        BaseHttpConnectionManager  baseHttpConnectionManager = httpConnectionManagerMap.get(router);
        if (baseHttpConnectionManager == null) {
            // An unknown router yields null rather than an exception; HttpInvoker turns that into
            // a NOT_ALLOWED error.
            return null;
        }
        return baseHttpConnectionManager.getHttpClient();
    }
}
