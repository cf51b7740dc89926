/*
 * Gateway error codes in the 3xxx range, for data conversion failures and terraform working-file
 * problems. They can be used wherever an IErrorCode is accepted, such as StoreBizException.
 */
package com.evnorex.yddgateway.core.common;

import com.evnorex.ydd.common.exception.IErrorCode;

/**
 * 网关错误码
 */
public enum GatewayError implements IErrorCode {

    CONVERT_ERROR("3001", "数据转换异常"),

    TERRAFORM_FILE_ERROR("3002", "terraform工作文件异常");

    private final String code;

    private final String msg;

    GatewayError(String code, String msg) {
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
