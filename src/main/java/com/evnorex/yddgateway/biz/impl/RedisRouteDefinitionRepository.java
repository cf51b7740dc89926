/*
 * Supplies Spring Cloud Gateway with its route definitions from CacheManager. Each RouteDefinition
 * is stored as a hash field named by its id under the routes prefix. The gateway reads them
 * through getRouteDefinitions. save and delete write to the cache only when their Mono is
 * subscribed. clear drops everything under the prefix, which RouteConfigManagerImpl does before
 * reloading routes at startup.
 */
package com.evnorex.yddgateway.biz.impl;

import com.evnorex.yddgateway.biz.CacheManager;
import com.evnorex.yddgateway.biz.utils.CacheUtil;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.cloud.gateway.route.RouteDefinitionRepository;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 使用redis存储路由信息
 */
@Component
public class RedisRouteDefinitionRepository implements RouteDefinitionRepository {

    @Autowired
    private CacheManager cacheManager;

    @Override
    public Flux<RouteDefinition> getRouteDefinitions() {
        // 获取网关路由信息
        Set<RouteDefinition> routeDefinitionSet = cacheManager.listHashValues(CacheUtil.CachePrefixEnum.ROUTES_PREFIX.getCode(),
                RouteDefinition.class);

        // CollectionUtils.isEmpty also covers a null set, so the gateway gets an empty Flux rather
        // than an error when no routes are stored.
        if (CollectionUtils.isEmpty(routeDefinitionSet)) {
            return Flux.empty();
        }

        return Flux.fromIterable(routeDefinitionSet);
    }

    @Override
    public Mono<Void> save(Mono<RouteDefinition> route) {
        // The cache write runs inside flatMap, so nothing is stored until the returned Mono is
        // subscribed; RouteConfigManagerImpl calls subscribe() on it for that reason. The field
        // key is the definition id, so saving an existing id targets the same field.
        return route.flatMap(routeDefinition -> {
            //保存到redis中
            cacheManager.setHash(CacheUtil.CachePrefixEnum.ROUTES_PREFIX.getCode(),
                    routeDefinition.getId(), routeDefinition);
            return Mono.empty();
        });
    }

    @Override
    public Mono<Void> delete(Mono<String> routeId) {
        return routeId.flatMap(id -> {
            //从redis中删除
            cacheManager.delete(CacheUtil.CachePrefixEnum.ROUTES_PREFIX.getCode(), id);
            // Completes without emitting, which satisfies the Mono<Void> contract once the delete
            // has run.
            return Mono.empty();
        });
    }

    /**
     * redis上下文中删除所有路由信息
     */
    public void clear(){
        //从redis中删除所有路由信息
        cacheManager.delete(CacheUtil.CachePrefixEnum.ROUTES_PREFIX.getCode());
    }
}
