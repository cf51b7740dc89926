/*
 * MyBatis mapper for invoke override rows, which are tied to a configuration by configId and named
 * by paramName.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.InvokeOverrideDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InvokeOverrideMapper extends GenericMapper<InvokeOverrideDO> {

    /**
     * The list is bound under the name invokeOverrideDOList, which the insert statement must use
     * when it iterates.
     */
    void batchInsert(@Param("invokeOverrideDOList") List<InvokeOverrideDO> invokeOverrideDOList);

    List<InvokeOverrideDO> listByConfigId(@Param("configId") Long configId);

    InvokeOverrideDO getByConfigIdAndParamName(@Param("configId") Long configId,
                                               @Param("paramName") String paramName);

}
