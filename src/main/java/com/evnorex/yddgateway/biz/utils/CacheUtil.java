/*
 * Builds cache keys by joining a prefix code and ordered parts with underscores. For example,
 * AUTH_TOKEN_PREFIX with "u1" and "42" gives AT_u1_42. The Long overload turns its non-null values
 * into strings and delegates to the String overload, which checks input and skips null parts.
 */
package com.evnorex.yddgateway.biz.utils;

import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;

import java.util.Objects;

/**
 * <p>缓存工具类</p>
 */
public class CacheUtil {

    private static final String SEPARATOR = "_";

    public enum CachePrefixEnum {
        INVOKE_CONFIG_INTERFACE_PREFIX("ICI", "绑定适配定义调用配置前缀"),
        INVOKE_CONFIG_SERVICE_PREFIX("ICS", "无适配定义调用配置前缀"),
        INVOKE_OVERRIDE_PREFIX("IO", "调用配置头前缀"),
        INVOKE_PARAMETER_PREFIX("IP", "调用参数前缀"),
        AUTH_TOKEN_PREFIX("AT", "授权token前缀"),
        /**
         * This code contains a colon, so its keys look like GW:ROUTES_x.
         */
        ROUTES_PREFIX("GW:ROUTES", "路由规则前缀"),
        ;

        private String code;
        private String desc;

        CachePrefixEnum(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * <p>生成缓存key</p>
     *
     * @param cachePrefixEnum 前缀
     * @param key 参数（顺序）
     * @return 缓存key
     */
    public static String generateCacheKey(CachePrefixEnum cachePrefixEnum, String... key) {
        // A null prefix or zero parts raise PARAM_NULL. An array holding only nulls passes and
        // yields the bare code.
        if (cachePrefixEnum == null ||
                key == null || key.length < 1) {

            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        String prefix = cachePrefixEnum.getCode();
        for (String k : Lists.newArrayList(key)) {
            if (k == null) continue;
            prefix = prefix.concat(SEPARATOR).concat(k);
        }

        return prefix;
    }

    /**
     * <p>生成缓存key</p>
     *
     * @param cachePrefixEnum 前缀
     * @param key 参数（顺序）
     * @return 缓存key
     */
    public static String generateCacheKey(CachePrefixEnum cachePrefixEnum, Long... key) {

        // Nulls are dropped here, so (1L, null) becomes ["1"]. If every value is null, the empty
        // array makes the String overload raise PARAM_NULL.
        String[] keys = Lists.newArrayList(key).stream().filter(Objects::nonNull).map(String::valueOf).toArray(String[]::new);

        return generateCacheKey(cachePrefixEnum, keys);
    }
}
