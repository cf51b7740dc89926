/*
 * MyBatis mapper that resolves a region row from a provider name, a product name and a region
 * code.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.RegionDO;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RegionMapper extends GenericMapper<RegionDO> {
    /**
     * Returns a single result, so a duplicate match makes MyBatis throw instead of picking one.
     */
    RegionDO getByProviderProductRegion(@Param("provider") String provider,
                                        @Param("product") String product,
                                        @Param("regionCode") String regionCode);
}
