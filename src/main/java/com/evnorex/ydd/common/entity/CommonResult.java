/*
 * Envelope for service-call results: a success flag, a result code and message, and typed data.
 * Results are built through the two factories. success sets only the flag and the data, leaving
 * code and message null. fail sets code and message and leaves data null.
 */
package com.evnorex.ydd.common.entity;

import java.io.Serializable;

/**
 * 服务调用结果
 */
public class CommonResult<T> implements Serializable {

    private static final long serialVersionUID = 5234817634526481063L;

    /** 是否成功 */
    private boolean success;

    /** 结果码 */
    private String code;

    /** 结果信息 */
    private String message;

    /** 结果数据 */
    private T data;

    /**
     * Data may be null, and the result still reports success.
     */
    public static <T> CommonResult<T> success(T data) {
        CommonResult<T> result = new CommonResult<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    /**
     * The type parameter is unbound, so the same call serves any result type. For example, a
     * method returning CommonResult<Long> can return fail("1001", "参数不能为空") directly.
     */
    public static <T> CommonResult<T> fail(String code, String message) {
        CommonResult<T> result = new CommonResult<>();
        result.setSuccess(false);
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonResult{" +
                "success=" + success +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
