/*
 * MyBatis mapper for invoke records, which it reads and updates by request id rather than by
 * primary key.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.InvokeRecordDO;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InvokeRecordMapper extends GenericMapper<InvokeRecordDO> {

    InvokeRecordDO getByRequestId(@Param("requestId") String requestId);

    /**
     * Takes the whole record as its parameter, and the statement reads its properties by name.
     */
    void updateByRequestId(InvokeRecordDO invokeRecordDO);

}
