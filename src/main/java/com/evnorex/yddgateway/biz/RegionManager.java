package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.dal.model.RegionDO;

/**
 * 地区Manager
 */
public interface RegionManager {

    /**
     * 通过供应商名称、产品名称和地域名称获取
     * @param provider provider name
     * @param product product name
     * @param region region name
     * @return 地区对象
     */
    RegionDO getByProviderProductRegion(String provider, String product, String region);
}
