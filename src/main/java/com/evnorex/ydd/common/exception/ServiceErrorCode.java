/*
 * Error code for failures while calling a remote service, in the 2xxx range, apart from the 1xxx
 * and 9999 codes of ResultCode.
 */
package com.evnorex.ydd.common.exception;

/**
 * 服务调用错误码
 */
public enum ServiceErrorCode implements IErrorCode {

    REMOTE_SERVICE_ERROR("2001", "远程服务调用异常");

    private final String code;

    private final String msg;

    ServiceErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
