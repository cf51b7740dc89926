package com.evnorex.yddgateway.biz;

import com.alibaba.fastjson.TypeReference;

import java.util.Set;

public interface CacheManager {

    /**
     * set
     * @param key key
     * @param value value
     */
    void set(String key, Object value);

    /**
     * Same as set, but with an expiry; exp is passed through as given and its unit is set by the
     * implementation.
     */
    void set(String key, Object value, long exp);

    /**
     * Stores value under propertyKey inside the hash at key; listHashKeys and listHashValues read
     * these entries back.
     */
    void setHash(String key, String propertyKey, Object value);

    Object get(String key);

    <T> T get(String key, Class<T> clazz);

    Set<String> listHashKeys(String key);

    <T> Set<T> listHashValues(String key, Class<T> clazz);

    <T> T get(String key, TypeReference<T> typeReference);

    <T> Set<T> listHashValues(String key, TypeReference<T> typeReference);

    /**
     * 删除缓存
     *
     * @param key key
     */
    void delete(String key);

    /**
     * 批量删除缓存
     *
     * @param key keys
     */
    void delete(String... key);

    /**
     * 删除指定hashKey的缓存
     *
     * @param key       key
     * @param propertyKey 属性名称
     */
    void deleteHash(String key, String... propertyKey);

    /**
     * Changes the expiry of an existing key; the unit of time is set by the implementation.
     */
    void expire(String key, long time);
}
