/*
 * Generic result codes shared by business exceptions and call results, each pairing a four-digit
 * code string with a default message.
 */
package com.evnorex.ydd.common.exception;

/**
 * 通用结果码
 */
public enum ResultCode implements IErrorCode {

    PARAM_NULL("1001", "参数不能为空"),

    PARAM_ERROR("1002", "参数错误"),

    NOT_ALLOWED("1003", "不允许的操作"),

    QUERY_RESULT_IS_NULL("1004", "查询结果为空"),

    UNIQUE_ERROR("1005", "数据已存在"),

    STATUS_ERROR("1006", "状态错误"),

    /**
     * StoreBizTemplate uses this for any exception that is not a StoreBizException.
     */
    UNKNOWN_EXCEPTION("9999", "未知异常");

    private final String code;

    private final String msg;

    ResultCode(String code, String msg) {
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
