/*
 * Creates HttpClients that share one lazily built connection pool and request config, sized and
 * timed from the inherited fields.
 */
package com.evnorex.yddgateway.core.invoker.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.context.annotation.Scope;

/**
 * @descri http 默认的 创建方式
 * <p>
 * DefaultHttpConnectionManager
 */
@Scope(value = "prototype")
public class DefaultHttpConnectionManager extends BaseHttpConnectionManager {



    @Override
    public synchronized HttpClient getHttpClient() {
        if (clientConnectionManager == null) {
            clientConnectionManager = new PoolingHttpClientConnectionManager();
            // 连接池最大连接数
            clientConnectionManager.setMaxTotal(maxConnections);
            // 设置每个路由上的默认连接个数
            clientConnectionManager.setDefaultMaxPerRoute(maxRouteConnections);
            clientConnectionManager.closeExpiredConnections();
        }
        if (requestConfig == null) {
            RequestConfig.Builder builder = RequestConfig.custom();
            builder.setConnectTimeout(connectTimeout);
            // The socket timeout takes readTimeout, so with the defaults a read may wait up to
            // 120000 ms for data.
            builder.setSocketTimeout(readTimeout);
            requestConfig = builder.build();
        }

        return HttpClients.custom().setConnectionManager(clientConnectionManager).setDefaultRequestConfig(requestConfig).build();
    }
}
