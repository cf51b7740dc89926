/*
 * MyBatis mapper for invoke API rows, with one lookup by interface id, product id and name and one
 * list query filtered by name, provider and product.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.InvokeApiDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InvokeApiMapper extends GenericMapper<InvokeApiDO> {

    /**
     * Expects at most one row for the three-part key and returns null when none matches.
     */
    InvokeApiDO getByInterfaceIdAndProductIdAndName(@Param("interfaceId") Long interfaceId,
                                                    @Param("productId") Long productId,
                                                    @Param("name") String name);

    List<InvokeApiDO> listServiceByName(@Param("name") String name,
                                        @Param("provider") String provider,
                                        @Param("product") String product);

}
