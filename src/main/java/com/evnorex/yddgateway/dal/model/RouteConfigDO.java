/*
 * Holds one gateway route: its id code, target uri, ordering, predicate and filter definitions,
 * and a version number. The predicates and filters are kept as live fastjson JSONArray objects, so
 * every caller shares the same instances and can change them in place.
 */
package com.evnorex.yddgateway.dal.model;

import com.alibaba.fastjson.JSONArray;
import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 网关路由规则
 */
public class RouteConfigDO extends BaseDO {

    private static final long serialVersionUID = -692436814005527455L;

    /**
     * 路由编码，即路由id
     */
    private String routeCode;

    /**
     * 路由地址
     */
    private String uri;

    /**
     * 顺序
     */
    private Integer order;

    /**
     * 匹配规则，如 Path=/api/**
     */
    private JSONArray predicates;

    /**
     * 过滤器，如 Authorize=true
     */
    private JSONArray filters;

    /**
     * 版本号
     */
    private Integer version;

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Integer getOrder() {
        return order;
    }

    /**
     * Boxed Integer, so a route with no order reads back as null rather than 0, and callers must
     * handle that before comparing.
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Returns the stored array itself, not a copy, so adding or removing entries through it
     * changes this object.
     */
    public JSONArray getPredicates() {
        return predicates;
    }

    public void setPredicates(JSONArray predicates) {
        this.predicates = predicates;
    }

    public JSONArray getFilters() {
        return filters;
    }

    /**
     * The setter keeps the given array by reference, so later changes by the caller show up here
     * too.
     */
    public void setFilters(JSONArray filters) {
        this.filters = filters;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Nothing here increments the version; whoever saves a change must set it.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "RouteConfigDO{" +
                super.toString() +
                "routeCode='" + routeCode + '\'' +
                ", uri='" + uri + '\'' +
                ", order=" + order +
                ", predicates=" + predicates +
                ", filters=" + filters +
                ", version=" + version +
                '}';
    }
}
