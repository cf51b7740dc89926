/*
 * Looks up one region record by provider, product and region code. Provider and product must be
 * non-empty, and a missing row is reported as an error, so callers never receive null.
 */
package com.evnorex.yddgateway.biz.impl;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.dal.mapper.RegionMapper;
import com.evnorex.yddgateway.dal.model.RegionDO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class RegionManagerImpl implements RegionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegionManagerImpl.class);

    @Autowired
    private RegionMapper regionMapper;

    @Override
    public RegionDO getByProviderProductRegion(String provider, String product, String regionCode) {

        // Spring's StringUtils.isEmpty rejects only null and "", so a whitespace-only value
        // passes. regionCode is not checked and reaches the mapper as given, including null.
        if(StringUtils.isEmpty(provider) || StringUtils.isEmpty(product)){
            LOGGER.error("getByProviderProductRegion PARAM_NULL , provider={},product={}",provider,product);
            throw new StoreBizException(ResultCode.PARAM_NULL,"参数为空");
        }

        RegionDO regionDO = regionMapper.getByProviderProductRegion(provider,product,regionCode);
        // No match throws QUERY_RESULT_IS_NULL with all three inputs in the message.
        if(regionDO == null){
            // 查询结果为空对象
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, "未找到终端,provider="+provider+",product="
                    +product+",regionCode="+regionCode);
        }
        return regionDO;
    }
}
