/*
 * MyBatis mapper for the invoke parameters of a configuration, covering batch insert, lookup by
 * config, parameter id and name, listing with adaptor data, and deletion per configuration.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeParameterDO;
import com.evnorex.yddgateway.dal.model.InvokeParameterDO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InvokeParameterMapper extends GenericMapper<InvokeParameterDO> {

    /**
     * The list is bound under the name invokeParameterDOList for the statement to iterate.
     */
    void batchInsert(@Param("invokeParameterDOList") List<InvokeParameterDO> invokeParameterDOList);

    InvokeParameterDO getByConfigIdAndParameterIdAndParamName(@Param("configId") Long configId,
                                                              @Param("parameterId") Long parameterId,
                                                              @Param("paramName") String paramName);

    /**
     * Each result is an AdaptorInvokeParameterDO, which adds the adaptorParameter string to the
     * parameter row.
     */
    List<AdaptorInvokeParameterDO> listByConfigId(Long configId);

    void deleteByConfigId(@Param("configId") Long configId,
                          @Param("lastModifiedBy") String lastModifiedBy);

}
