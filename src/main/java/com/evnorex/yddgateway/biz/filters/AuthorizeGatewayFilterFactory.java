/*
 * Builds a Spring Cloud Gateway filter that, when enabled for a route, checks each request against
 * an authorization service before passing it on. For each request it reads the four
 * gateway.authorize properties and takes the token from the request headers. It then calls
 * InvokeManager.invoke with that token under the configured header name, and lets the request
 * through only when the result maps isSuccess to true. Every failure ends the exchange with status
 * 401 and an empty body.
 */
package com.evnorex.yddgateway.biz.filters;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evnorex.yddgateway.biz.InvokeManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilter;
import org.springframework.cloud.gateway.filter.factory.AbstractGatewayFilterFactory;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;

@Component
public class AuthorizeGatewayFilterFactory extends AbstractGatewayFilterFactory<AuthorizeGatewayFilterFactory.Config> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizeGatewayFilterFactory.class);

    private final static List<String> TOKEN_KEYS = Lists.newArrayList("token");

    private final static String AUTH_RESULT_KEY = "isSuccess";

    @Autowired
    private Environment environment;

    private String authProvider;
    private String authProduct;
    private String authService;
    private String authKey;

    @Autowired
    private InvokeManager invokeManager;

    public AuthorizeGatewayFilterFactory() {
        super(Config.class);
    }

    /**
     * Shortcut route syntax binds its single argument to enabled, so Authorize=true turns the
     * check on.
     */
    @Override
    public List<String> shortcutFieldOrder() {
        return Lists.newArrayList("enabled");
    }

    @Override
    public GatewayFilter apply(Config config) {
        return (exchange, chain) -> {
            if (!config.enabled) {
                return chain.filter(exchange);
            }
            // The properties are fetched on every request and kept in fields of this factory,
            // which all filters it built share.
            authProvider = environment.getProperty("gateway.authorize.provider");
            authProduct = environment.getProperty("gateway.authorize.product");
            authService = environment.getProperty("gateway.authorize.service");
            authKey = environment.getProperty("gateway.authorize.key");

            ServerHttpRequest request = exchange.getRequest();
            ServerHttpResponse response = exchange.getResponse();

            // All four values are required. If any is blank, the request is refused and an error
            // is logged before the token is looked at.
            if (StringUtils.isBlank(authProvider) || StringUtils.isBlank(authProduct)
                || StringUtils.isBlank(authService) || StringUtils.isBlank(authKey)) {
                response.setStatusCode(HttpStatus.UNAUTHORIZED);
                LOGGER.error("无法完成鉴权，未配置鉴权接口");
                return response.setComplete();
            }

            HttpHeaders headers = request.getHeaders();
            // Header names are tried in list order, and the first one present supplies its first
            // value; with a single entry this reads the token header.
            String token = TOKEN_KEYS.stream().filter(key -> headers.getFirst(key) != null).findFirst().map(headers::getFirst).orElse(null);

            if (StringUtils.isBlank(token)) {
                response.setStatusCode(HttpStatus.UNAUTHORIZED);
                return response.setComplete();
            }

            Map<String, String> headerMap = Maps.newHashMap();
            // The token goes under the header name set by gateway.authorize.key, e.g. key
            // Authorization and token abc give {Authorization=abc}.
            headerMap.put(authKey, token);

            Map<String, Object> result = null;
            try {
                result =
                        invokeManager.invoke(authProvider, authProduct, authService, null, null, headerMap, null);
            } catch (Exception e) {
                response.setStatusCode(HttpStatus.UNAUTHORIZED);
                return response.setComplete();
            }

            // A result without isSuccess counts as false, so only {isSuccess=true} lets the
            // request continue down the chain.
            if (!(boolean) result.getOrDefault(AUTH_RESULT_KEY, false)) {
                response.setStatusCode(HttpStatus.UNAUTHORIZED);
                return response.setComplete();
            }
            return chain.filter(exchange);
        };
    }

    public static class Config {
        /**
         * Defaults to false, so a route that adds this filter without setting enabled lets every
         * request through.
         */
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
