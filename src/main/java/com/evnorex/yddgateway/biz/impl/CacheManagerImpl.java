/*
 * Wraps a Redis template as a cache of plain values and hashes keyed by strings. Plain values go
 * to the template as objects. setHash always writes hash entries as JSON strings, and the hash
 * readers cast each value back to String and parse it, so they expect entries written that way.
 * Typed plain reads pass the stored object through JSON to reach the requested type. Reads and
 * writes reject blank keys with PARAM_NULL and, after logging, wrap template failures in
 * UNKNOWN_EXCEPTION, whereas delete and expire return without action on a blank key, no keys, or a
 * time under one second.
 */
package com.evnorex.yddgateway.biz.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.CacheManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class CacheManagerImpl implements CacheManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheManagerImpl.class);

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    public void set(String key, Object value) {
        if (StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            redisTemplate.opsForValue().set(key, value);
        } catch (Exception e) {
            LOGGER.error("set key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void set(String key, Object value, long expireTime) {
        if (StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            // a non-positive expire time stores the value without expiry
            if (expireTime > 0) {
                // The expiry is counted in seconds, so an expireTime of 60 keeps the value for one
                // minute.
                redisTemplate.opsForValue().set(key, value, expireTime, TimeUnit.SECONDS);
            } else {
                set(key, value);
            }
        } catch (Exception e) {
            // An error from the delegated set(key, value) call is logged and wrapped there first,
            // then caught, logged and wrapped again here with its message.
            LOGGER.error("set key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void setHash(String key, String hKey, Object hValue) {
        if(StringUtils.isBlank(key) || StringUtils.isBlank(hKey)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            // The value is turned into a JSON string before it is stored, which both
            // listHashValues overloads rely on when they cast entries back to String.
            redisTemplate.opsForHash().put(key, hKey, JSON.toJSONString(hValue));
        } catch (Exception e) {
            LOGGER.error("setHash key = {} hKey = {} Exception={}", key, hKey, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public Object get(String key) {
        if (StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            return redisTemplate.opsForValue().get(key);
        } catch (Exception e) {
            LOGGER.error("get key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        if (StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            // Turns whatever the template returned into the target class by writing it to JSON and
            // parsing it again, so a stored map or an object of another class comes back as clazz
            // when the field names match.
            return JSON.parseObject(JSON.toJSONString(redisTemplate.opsForValue().get(key)), clazz);
        } catch (Exception e) {
            LOGGER.error("get key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public Set<String> listHashKeys(String key) {
        if(StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            // Each hash field is cast to String, matching the String field names that setHash
            // writes.
            return redisTemplate.opsForHash().keys(key).stream()
                    .map(k -> (String)k)
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.error("list hash keys key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public <T> Set<T> listHashValues(String key, Class<T> clazz) {
        if(StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            // Results go into a set, so values that are equal under T's equals merge into one
            // element, and their order is lost.
            return redisTemplate.opsForHash().values(key).stream()
                    .map(v -> JSON.parseObject((String)v, clazz))
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.error("list hash values key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public <T> T get(String key, TypeReference<T> typeReference) {
        if (StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            // Works like the JSON round trip in the class-based get, but the type reference keeps
            // generic arguments, such as a list's element type, that a Class cannot express.
            String value = JSON.toJSONString(redisTemplate.opsForValue().get(key));
            return JSON.parseObject(value, typeReference);
        } catch (Exception e) {
            LOGGER.error("set key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public <T> Set<T> listHashValues(String key, TypeReference<T> typeReference) {
        if(StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        try {
            return redisTemplate.opsForHash().values(key).stream()
                    .map(v -> JSON.parseObject((String)v, typeReference))
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.error("list hash values key = {} Exception={}", key, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void delete(String key) {
        // A blank key is ignored rather than rejected, unlike in the read and write methods.
        if (StringUtils.isBlank(key)) {
            return;
        }
        redisTemplate.delete(key);
    }

    @Override
    public void delete(String... key) {
        // Only a null or empty array is skipped, and all given keys go to a single template delete
        // call.
        if(key == null || key.length < 1) {
            return;
        }
        redisTemplate.delete(Lists.newArrayList(key));
    }

    @Override
    public void deleteHash(String key, String ... hKey) {
        if(StringUtils.isBlank(key)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        // without hash keys the whole key is removed
        if(hKey == null || hKey.length < 1) {
            redisTemplate.delete(key);
        } else {
            // The cast passes the field names as varargs, so each named field is removed in one
            // call.
            redisTemplate.opsForHash().delete(key, (Object[]) hKey);
        }
    }

    @Override
    public void expire(String key, long expireTime) {
        // A blank key or a time under one second leaves any existing expiry unchanged, and the
        // time is in seconds.
        if(StringUtils.isBlank(key) || expireTime < 1) {
            return;
        }
        redisTemplate.expire(key, expireTime, TimeUnit.SECONDS);
    }
}
