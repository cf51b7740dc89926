/*
 * Unchecked exception for core business failures, carrying a message and, optionally, the cause
 * that triggered it.
 */
package com.evnorex.common.core.biz;

/**
 * 核心业务异常
 */
public class BizCoreException extends RuntimeException {

    private static final long serialVersionUID = -1460553125393016390L;

    public BizCoreException(String message) {
        super(message);
    }

    public BizCoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
