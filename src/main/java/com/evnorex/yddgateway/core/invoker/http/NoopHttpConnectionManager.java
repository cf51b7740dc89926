/*
 * Builds Apache HttpClient instances that accept any server certificate and any host name for
 * https, while plain http uses the default socket factory. The pooled connection manager and
 * request config are inherited fields. They are created only on the first call, from the inherited
 * connection limits and timeouts, and reused on later calls. Each call still builds a new SSL
 * context, socket factory and client, and all of these clients share the one pool.
 */
package com.evnorex.yddgateway.core.invoker.http;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.springframework.context.annotation.Scope;

/**
 * httpclient跳过https证书认证
 *
 */
@Scope("prototype")
public class NoopHttpConnectionManager extends BaseHttpConnectionManager {

    /**
     * 获取HttpClient客户端
     * @return HttpClient
     */
    @Override
    public synchronized HttpClient getHttpClient() {

        SSLContext sslContext = null;
        try {
            // The trust strategy returns true for every certificate chain and auth type, so no
            // server certificate is rejected.
            sslContext = SSLContexts.custom().loadTrustMaterial(null, (certificate, authType) -> true).build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // Checked exceptions from building the context are wrapped as StoreBizException with
            // UNKNOWN_EXCEPTION, so getHttpClient declares none.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e);
        }

        // NoopHostnameVerifier accepts a certificate whatever host name it was issued for.
        SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);

        // The registry maps each URL scheme to the socket factory the pool uses to open
        // connections for it.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", socketFactory)
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();

        // 连接池管理
        if (clientConnectionManager == null) {
            // The method is synchronized, so two threads cannot both see a null pool and create
            // two.
            clientConnectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            clientConnectionManager.setMaxTotal(maxConnections);
            clientConnectionManager.setDefaultMaxPerRoute(maxRouteConnections);
            clientConnectionManager.closeExpiredConnections();
        }

        // 请求超时、连接超时设置
        if (requestConfig == null) {
            // Connect timeout bounds establishing the connection, and socket timeout bounds
            // waiting for data; HttpClient reads both in milliseconds.
            RequestConfig.Builder builder = RequestConfig.custom();
            builder.setConnectTimeout(connectTimeout);
            builder.setSocketTimeout(readTimeout);
            requestConfig = builder.build();
        }

        // A new client is returned on every call but wraps the shared pool and request config.
        return HttpClients.custom()
                .setSSLSocketFactory(socketFactory)
                .setConnectionManager(clientConnectionManager)
                .setDefaultRequestConfig(requestConfig).build();

    }
}
