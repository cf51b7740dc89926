package com.evnorex.yddgateway.biz.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.InvokeRecordManager;
import com.evnorex.yddgateway.dal.mapper.InvokeRecordMapper;
import com.evnorex.yddgateway.dal.model.InvokeRecordDO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调用记录
 */
@Service
public class InvokeRecordManagerImpl implements InvokeRecordManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvokeRecordManagerImpl.class);

    @Autowired
    private InvokeRecordMapper invokeRecordMapper;

    private ExecutorService executor;

    /**
     * 调用记录状态
     */
    public enum RecordStatus {
        DOING("D", "执行中"),
        SUCCESS("S", "执行成功"),
        FAIL("F", "执行失败");

        private final String code;
        private final String desc;

        RecordStatus(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    @PostConstruct
    public void init() {
        // With an unbounded queue, ThreadPoolExecutor never grows past the 5 core threads. The 30
        // maximum and the 3-second keep-alive have no effect, and DiscardPolicy applies only after
        // shutdown.
        executor = new ThreadPoolExecutor(5, 30, 3,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("invokeRecord-%d").build(),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    @PreDestroy
    public void destroy() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public synchronized void createOrUpdate(InvokeRecordDO invokeRecordDO) {
        //参数校验
        validate(invokeRecordDO);

        //设置默认值
        if (StringUtils.isBlank(invokeRecordDO.getStatus())) {
            // A missing status means the record was created before the call finished.
            invokeRecordDO.setStatus(RecordStatus.DOING.getCode());
        }

        // Records are matched by requestId only. The insert or update choice is a read followed by
        // a write; the method is synchronized, so the two tasks of one request do not both insert.
        InvokeRecordDO invokeRecord = invokeRecordMapper.getByRequestId(invokeRecordDO.getRequestId());

        if (invokeRecord == null) {
            invokeRecordMapper.insert(invokeRecordDO);
            LOGGER.debug("添加调用记录 {}", invokeRecordDO.getRequestId());
        } else {
            // An existing record is never set back to DOING. Only a final status overwrites it.
            if (!RecordStatus.DOING.getCode().equals(invokeRecordDO.getStatus())) {
                invokeRecordMapper.updateByRequestId(invokeRecordDO);
                LOGGER.debug("更新调用记录 {}", invokeRecordDO.getRequestId());
            } else {
                LOGGER.warn("调用流水号 {} 调用记录已存在，无法新增状态为【调用中】的记录", invokeRecordDO.getRequestId());

            }
        }
    }

    /**
     * 异步添加或更新调用记录
     *
     * @param invokeRecordDO 调用记录对象
     */
    @Override
    public void createOrUpdateAsync(InvokeRecordDO invokeRecordDO) {
        // Tasks run on pool threads in no fixed order, so the final update can run before the
        // initial insert. In that case the final state is inserted first and the later DOING
        // record is dropped with a warning. An exception in a task is logged.
        executor.submit(() -> {
            try {
                createOrUpdate(invokeRecordDO);
            } catch (Exception e) {
                LOGGER.error("保存调用记录 {} 异常", invokeRecordDO.getRequestId(), e);
            }
        });
    }

    private void validate(InvokeRecordDO invokeRecordDO) {
        if (invokeRecordDO == null)
            throw new StoreBizException(ResultCode.PARAM_NULL);

        // A record without a config id is rejected before any database access.
        if (invokeRecordDO.getConfigId() == null)
            throw new StoreBizException(ResultCode.PARAM_NULL);

    }

}
