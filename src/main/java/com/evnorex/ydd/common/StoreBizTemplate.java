/*
 * Runs a callback's parameter check and then its business step, and wraps the outcome in a
 * CommonResult instead of throwing. A StoreBizException becomes a failed result with its own error
 * code. Any other Exception becomes UNKNOWN_EXCEPTION, with the exception's message when it has
 * one.
 */
package com.evnorex.ydd.common;

import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 业务执行模板，把业务结果和异常统一转换为CommonResult
 */
@Component
public class StoreBizTemplate {

    private static final Logger LOGGER = LoggerFactory.getLogger(StoreBizTemplate.class);

    public <T> CommonResult<T> process(StoreBizCallback<T> callback) {
        try {
            // If checkParam throws, doBusiness is never reached, so business code can assume its
            // parameters passed the check.
            callback.checkParam();
            return CommonResult.success(callback.doBusiness());
        } catch (StoreBizException e) {
            LOGGER.warn("业务执行失败 {}", e.getMessage());
            // The extra message takes priority over the code's default text, so a check that
            // supplies detail reports that detail.
            String message = e.getExtraMsg() == null ? e.getIErrorCode().getMsg() : e.getExtraMsg();
            return CommonResult.fail(e.getIErrorCode().getCode(), message);
        } catch (Exception e) {
            LOGGER.error("业务执行出现未知异常", e);
            return CommonResult.fail(ResultCode.UNKNOWN_EXCEPTION.getCode(),
                    e.getMessage() == null ? ResultCode.UNKNOWN_EXCEPTION.getMsg() : e.getMessage());
        }
    }
}
