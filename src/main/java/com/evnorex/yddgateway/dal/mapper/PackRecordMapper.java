/*
 * MyBatis mapper for pack records, with one filtered list query that takes a name and a
 * java.util.Date start and end.
 */
package com.evnorex.yddgateway.dal.mapper;

import com.evnorex.ydd.common.datasource.GenericMapper;
import com.evnorex.yddgateway.dal.model.PackRecordDO;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PackRecordMapper extends GenericMapper<PackRecordDO> {
    List<PackRecordDO> listByCondition(@Param("name") String name,
                                       @Param("start") Date start,
                                       @Param("end") Date end);
}
