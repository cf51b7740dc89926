package com.evnorex.ydd.common.exception;

/**
 * 错误码，业务异常与调用结果共用
 */
public interface IErrorCode {

    /**
     * 错误码
     * @return
     */
    String getCode();

    /**
     * 错误信息
     * @return
     */
    String getMsg();
}
