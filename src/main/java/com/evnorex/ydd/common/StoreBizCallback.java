package com.evnorex.ydd.common;

/**
 * 业务模板回调：先校验参数，再执行业务
 */
public interface StoreBizCallback<T> {

    /**
     * 参数校验，不通过时抛出StoreBizException
     */
    void checkParam();

    /**
     * 执行业务
     * @return 业务结果
     */
    T doBusiness();
}
