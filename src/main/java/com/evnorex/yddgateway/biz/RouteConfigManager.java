package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.RouteConfigBO;

/**
 * Route rules are looked up by routeCode, while deletion takes the numeric ID and the operator.
 */
public interface RouteConfigManager {

    /**
     * 新增路由规则
     * @param routeConfig 路由
     * @return 添加好后的
     */
    RouteConfigBO create(RouteConfigBO routeConfig);

    /**
     * 修改路由规则
     * @param routeConfig 路由
     */
    void update(RouteConfigBO routeConfig);

    RouteConfigBO getByRouteCode(String routeCode);

    void deleteById(Long id, String operator);
}
