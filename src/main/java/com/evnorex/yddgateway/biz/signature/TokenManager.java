/*
 * Fetches and caches the result of a provider's auth call. getByAuthTokens builds a cache key from
 * the access map's auth endpoint, provider, username, domain and optional project id, and reads a
 * string map from CacheManager. When that map is empty it calls InvokeManager with the auth
 * product and authTokens method, passing a copy of access, and caches the result for TIME_OUT.
 * getToken reads the token entry from that map and getEndpoint reads the entry keyed by the
 * product name, so both share one cached call.
 */
package com.evnorex.yddgateway.biz.signature;

import com.alibaba.fastjson.TypeReference;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.ydd.common.utils.HashCodeUtils;
import com.evnorex.yddgateway.biz.CacheManager;
import com.evnorex.yddgateway.biz.InvokeManager;
import com.evnorex.yddgateway.biz.utils.CacheUtil;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * token管理类
 *
 */
@Service
public class TokenManager {
    @Autowired
    private CacheManager cacheManager;
    @Autowired
    private InvokeManager invokeManager;

    private static final String USER_NAME = "username";
    private static final String PROJECT_ID = "projectId";
    private static final String DOMAIN_NAME = "domainName";
    private static final String AUTH_ENDPOINT = "authEndpoint";
    public static final String AUTH_PRODUCT = "auth";
    public static final String TOKEN_VALUE = "authTokenValue";
    public static final String AUTH_INTERFACE = "Auth Interface";
    public static final String AUTH_TOKENS_METHOD = "authTokens";

    /**
     * Passed to cacheManager.set as the expiry; its unit is whatever CacheManager uses.
     */
    private static final long TIME_OUT = 300L;

    /**
     * 获取token
     *
     * @param provider
     * @param access
     * @return
     */
    public String getToken(String provider, Map<String, String> access) {
        Map<String, String> authTokens = getByAuthTokens(provider, access);
        // Null when the auth result has no entry under this key.
        return authTokens.get(TOKEN_VALUE);
    }

    /**
     * 获取 endpoint
     * @param provider
     * @param product
     * @param access
     * @return
     */
    public String getEndpoint(String provider, String product, Map<String, String> access) {
        Map<String, String> authTokens = getByAuthTokens(provider, access);
        // Any key other than the token can be read this way; the result is null when the auth
        // result has nothing for the product.
        return authTokens.get(product);
    }

    /**
     * 获取所有token并缓存
     *
     * @param provider
     * @param access
     * @return
     */
    private Map<String, String> getByAuthTokens(String provider, Map<String, String> access) {

        String username = access.get(USER_NAME);
        // Only the username is required. The domain, auth endpoint and project id may be null and
        // still go into the cache key.
        if (StringUtils.isBlank(username)) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("无法获取 %s 的用户token，用户名参数不存在", provider));
        }

        String domainName = access.get(DOMAIN_NAME);
        String authEndpoint = access.get(AUTH_ENDPOINT);
        String projectId = access.get(PROJECT_ID);
        String cacheKey = getCacheKey(authEndpoint, provider, username, domainName, projectId);
        Map<String, String> authTokens = cacheManager.get(cacheKey, new TypeReference<Map<String, String>>() {
        });

        // An empty cached map counts as a miss too, so an empty auth result is fetched again on
        // every call.
        if (CollectionUtils.isEmpty(authTokens)) {
            // Collectors.toMap throws NullPointerException on a null value, so every access entry
            // needs a non-null value here.
            Map<String, Object> result = invokeManager.invoke(provider, AUTH_PRODUCT, AUTH_INTERFACE, AUTH_TOKENS_METHOD,
                    null, null, null,
                    access.keySet().stream().collect(Collectors.toMap(
                            key -> key,
                            key -> access.get(key)
                    )));
            // Every value in the auth result must be a non-null String; another type fails the
            // cast, and a null value fails toMap.
            authTokens = result.keySet().stream().collect(Collectors.toMap(
                    key -> key,
                    key -> (String) result.get(key)
            ));
            // Cached only on a miss, so a token expires TIME_OUT after it was fetched.
            cacheManager.set(cacheKey, authTokens, TIME_OUT);
        }
        return authTokens;
    }

    /**
     * 获取缓存key
     *
     * @param authEndpoint
     * @param provider
     * @param username
     * @param domainName
     * @param projectId
     * @return
     */
    private static String getCacheKey(String authEndpoint, String provider, String username, String domainName, String projectId) {
        // The project id joins the key only when it is not blank, so a blank and an absent project
        // share one entry, while distinct projects get separate entries.
        String key = StringUtils.isBlank(projectId) ? HashCodeUtils.getHashCode(new String[]{authEndpoint, provider, username, domainName}) :
                HashCodeUtils.getHashCode(new String[]{authEndpoint, provider, username, domainName, projectId});
        return CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.AUTH_TOKEN_PREFIX, key);
    }
}
