package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.AdaptorInterfaceBO;
import com.evnorex.yddgateway.dal.model.AdaptorInterfaceDO;

import java.util.List;

/**
 * Persistence and lookup of adaptor interfaces; getByName returns null when no interface has that
 * name, so callers must check.
 */
public interface AdaptorInterfaceManager {

    /**
     * 新增适配器接口
     * @param adaptorInterface 适配器接口
     * @return 新增后的适配器接口
     */
    AdaptorInterfaceDO create(AdaptorInterfaceDO adaptorInterface);

    /**
     * 获取适配器接口
     * @param name 接口名称
     * @return 接口名为name的适配器接口，不存在则返回null
     */
    AdaptorInterfaceDO getByName(String name);

    /**
     * 获取名称对应的适配器接口列表
     * @param name 接口名称
     * @return 名称对应的适配器接口及其方法列表
     */
    List<AdaptorInterfaceBO> listByName(String name);
}
