/*
 * Error codes for failures reported back by a remote service, in the 4xxx range, holding one
 * constant for an incomplete or wrong signature.
 */
package com.evnorex.yddgateway.core.common;

import com.evnorex.ydd.common.exception.IErrorCode;

/**
 * 远程服务返回的错误码
 */
public enum RemoteError implements IErrorCode {

    INCOMPLETE_SIGNATURE("4001", "签名不完整或错误");

    private final String code;

    private final String msg;

    RemoteError(String code, String msg) {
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
