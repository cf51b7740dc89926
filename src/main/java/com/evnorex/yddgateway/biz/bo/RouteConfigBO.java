/*
 * Serializable gateway route rule: a route code used as the route id, a target uri, an order,
 * predicate and filter definitions as strings, and a version number. Values are stored as given,
 * without parsing or checking.
 */
package com.evnorex.yddgateway.biz.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 网关路由规则
 */
public class RouteConfigBO implements Serializable {

    private static final long serialVersionUID = 5227768391891207817L;

    /**
     * 主键
     */
    private Long id;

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
     * 匹配规则
     */
    private List<String> predicates;

    /**
     * 过滤器
     */
    private List<String> filters;

    /**
     * 版本号
     */
    private Integer version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    /**
     * Stored as raw text; nothing here checks that it is a well-formed URI.
     */
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * A boxed Integer that is null when unset, so callers that need an int must handle null before
     * unboxing.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Each string holds one predicate definition as raw text; the list may be null and is returned
     * without copying.
     */
    public List<String> getPredicates() {
        return predicates;
    }

    public void setPredicates(List<String> predicates) {
        this.predicates = predicates;
    }

    /**
     * Each string holds one filter definition as raw text, with the same null and sharing
     * behaviour as predicates.
     */
    public List<String> getFilters() {
        return filters;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    /**
     * An Integer version, unlike the String version in PackBO and InvokeApiBO.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "RouteConfigBO{" +
                "id=" + id +
                ", routeCode='" + routeCode + '\'' +
                ", uri='" + uri + '\'' +
                ", order=" + order +
                ", predicates=" + predicates +
                ", filters=" + filters +
                ", version=" + version +
                '}';
    }
}
