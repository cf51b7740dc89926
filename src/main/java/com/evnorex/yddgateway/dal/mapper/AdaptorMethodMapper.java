/*
 * MyBatis mapper for adaptor methods whose lookups return AdaptorMethodParamDO, so each method can
 * come back with its list of parameters attached.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.AdaptorMethodDO;
import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AdaptorMethodMapper extends GenericMapper<AdaptorMethodDO> {

    AdaptorMethodParamDO getByInterfaceIdAndName(@Param("interfaceId") Long interfaceId, @Param("name") String name);

    List<AdaptorMethodParamDO> listByInterfaceId(@Param("interfaceId") Long interfaceId);
}
