/*
 * MyBatis mapper for invoke configurations, keyed by API id and service, with branch and status
 * handling. Several queries return AdaptorInvokeConfigDO or InvokeConfigParamDO, which carry more
 * than the base InvokeConfigDO.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeConfigDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InvokeConfigMapper extends GenericMapper<InvokeConfigDO> {

    List<AdaptorInvokeConfigDO> listOnlineWithInterface();

    List<AdaptorInvokeConfigDO> listOnlineWithService();

    InvokeConfigDO getOnlineByApiIdAndService(@Param("apiId") Long apiId,
                                              @Param("service") String service);

    AdaptorInvokeConfigDO getAdaptorInvokeConfigById(@Param("id") Long id);

    AdaptorInvokeConfigDO getOnlineAdaptorInvokeConfigByApiIdAndService(@Param("apiId") Long apiId,
                                                                        @Param("service") String service);

    /**
     * Returns a boxed Integer that can be null, and unboxing it into an int without a check throws
     * NullPointerException.
     */
    Integer getMaxBranchOfConfigByApiIdAndService(@Param("apiId") Long apiId,
                                                  @Param("service") String service);

    /**
     * The void return type gives the caller no word on whether any row was updated.
     */
    void updateStatus(@Param("id") Long id,
                      @Param("status") String status,
                      @Param("lastModifiedBy") String lastModifiedBy);

    List<InvokeConfigParamDO> listByApiId(Long apiId);
}
