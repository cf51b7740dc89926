/*
 * Defines a RedisTemplate bean with String keys and Object values on the connection factory that
 * Spring provides. Each kind of key and value gets its own serializer.
 */
package com.evnorex.yddgateway.core.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * redis 配置：key为字符串，value为JSON
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        // Plain values are stored as JSON that includes type information, so reads can rebuild the
        // stored class.
        redisTemplate.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        // Hash values use the string serializer rather than JSON, so only String values can be
        // written into hashes.
        redisTemplate.setHashValueSerializer(new StringRedisSerializer());
        return redisTemplate;
    }
}
