package com.evnorex.yddgateway.service;

import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.yddgateway.service.dto.AdaptorInterfaceDTO;
import com.evnorex.yddgateway.service.dto.InvokeApiDTO;

import java.util.List;

/**
 * 服务调用列表接口
 */
public interface InvokeManagerService {

    /**
     * 列出适配器接口
     * @param interfaceName 适配器接口名称
     * @return List
     */
    CommonResult<List<AdaptorInterfaceDTO>> listAdaptorInterface(String interfaceName);

    /**
     * 列出服务调用配置
     *
     * @param apiName 调用服务接口名称
     * @param provider 供应商
     * @param product 产品
     * @return List
     */
    CommonResult<List<InvokeApiDTO>> listInvokeConfig(String apiName, String provider, String product);

    /**
     * 按条件查询产品名称
     *
     * @param provider 供应商
     * @param interfaceName 适配定义名称
     * @param method 适配方法或服务
     * @return 产品名称
     */
    CommonResult<String> getProductNameByCondition(String provider, String interfaceName, String method);
}
