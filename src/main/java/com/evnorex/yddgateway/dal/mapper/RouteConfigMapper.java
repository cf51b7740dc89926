/*
 * MyBatis mapper for route configurations identified by route code, including a query for the
 * highest version stored for a code.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.RouteConfigDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RouteConfigMapper extends GenericMapper<RouteConfigDO> {

    /**
     * The boxed Integer can be null, so check it before unboxing.
     */
    Integer getMaxVersionByRouteCode(@Param("routeCode") String routeCode);

    List<RouteConfigDO> listAll();

    RouteConfigDO getByRouteCode(@Param("routeCode") String routeCode);

}
