package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.dal.model.PackRecordDO;

import java.util.Date;
import java.util.List;

/**
 * 打包记录
 */
public interface PackRecordManager {

    /**
     * 添加明细
     * @param packRecord
     */
    PackRecordDO create(PackRecordDO packRecord);

    /**
     * 条件查找
     * @param name
     * @param start
     * @param end
     */
    List<PackRecordDO> listByCondition(String name, Date start, Date end);

    /**
     * 根据打包明细Id查找
     * @param id
     */
    PackRecordDO getById(Long id);
}
