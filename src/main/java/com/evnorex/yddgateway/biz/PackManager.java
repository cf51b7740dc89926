package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.PackBO;

/**
 * 打包manager
 */
public interface PackManager {

    /**
     * 根据名称打包模板
     * @param packBO
     * @param downFullPath
     * @param name
     */
    void createInvoke(PackBO packBO, String downFullPath, String name);
}
