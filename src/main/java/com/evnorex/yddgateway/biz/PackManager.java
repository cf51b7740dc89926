package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.PackBO;

/**
 * 打包manager
 */
public interface PackManager {

    /**
     * 根据名称打包模板
     * @param packBO
     * @param provider
     * @param product
     */
    void createInvoke(PackBO packBO, String provider, String product);
}
