/*
 * MyBatis mapper for products, with a list by provider id, a lookup by provider and name, and two
 * queries that return only a product name.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.ProductDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ProductMapper extends GenericMapper<ProductDO> {

    List<ProductDO> listByProviderId(Long providerId);

    ProductDO getByProviderAndName(@Param("providerId") Long providerId,
                                   @Param("name") String name);

    /**
     * Returns only the name, or null when no row matches.
     */
    String getNameByAdaptorCondition(@Param("provider") String provider,
                                     @Param("interfaceName") String interfaceName,
                                     @Param("method") String method);

    /**
     * Works like the adaptor variant but is keyed by provider and service instead of interface
     * name and method.
     */
    String getNameByServiceCondition(@Param("provider") String provider,
                                     @Param("service") String service);


}
