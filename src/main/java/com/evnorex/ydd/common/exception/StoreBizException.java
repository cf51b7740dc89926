/*
 * Runtime exception that carries an IErrorCode plus an optional extra message and cause; each of
 * the constructors delegates to the three-argument one.
 */
package com.evnorex.ydd.common.exception;

/**
 * 业务异常，携带错误码和附加信息
 */
public class StoreBizException extends RuntimeException {

    private static final long serialVersionUID = -3563164950460858427L;

    /** 错误码 */
    private final IErrorCode iErrorCode;

    /** 附加信息 */
    private final String extraMsg;

    public StoreBizException(IErrorCode iErrorCode) {
        this(iErrorCode, null, null);
    }

    public StoreBizException(IErrorCode iErrorCode, String extraMsg) {
        this(iErrorCode, extraMsg, null);
    }

    public StoreBizException(IErrorCode iErrorCode, Throwable cause) {
        this(iErrorCode, null, cause);
    }

    public StoreBizException(IErrorCode iErrorCode, String extraMsg, Throwable cause) {
        // The exception message falls back to the code's default text, while extraMsg itself stays
        // null, so getExtraMsg can still tell whether detail was given. A null iErrorCode with a
        // null extraMsg throws NullPointerException here.
        super(extraMsg == null ? iErrorCode.getMsg() : extraMsg, cause);
        this.iErrorCode = iErrorCode;
        this.extraMsg = extraMsg;
    }

    public IErrorCode getIErrorCode() {
        return iErrorCode;
    }

    public String getExtraMsg() {
        return extraMsg;
    }
}
