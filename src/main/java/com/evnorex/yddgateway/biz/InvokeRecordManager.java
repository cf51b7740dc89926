package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.dal.model.InvokeRecordDO;

/**
 * 调用记录
 */
public interface InvokeRecordManager {

    /**
     * 新增或者更新
     *
     * @param invokeRecord 调用记录
     */
    void createOrUpdate(InvokeRecordDO invokeRecord);

    /**
     * 异步新增或者更新
     *
     * @param invokeRecord 调用记录
     */
    void createOrUpdateAsync(InvokeRecordDO invokeRecord);
}
