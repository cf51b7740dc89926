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
     * @param searchKey 搜索关键字
     * @return List
     */
    CommonResult<List<AdaptorInterfaceDTO>> listAdaptorInterface(String searchKey);

    /**
     * 列出服务调用配置
     *
     * @param searchKey 查询关联字符串
     * @param labelId 标签ID
     * @param serviceEndPoint 服务endpoint
     * @return List
     */
    CommonResult<List<InvokeApiDTO>> listInvokeConfig(String searchKey, String labelId, String serviceEndPoint);

    /**
     * 按条件查询产品名称
     *
     * @param searchKey 查询关联字符串
     * @param labelId 标签ID
     * @param serviceEndPoint 服务endpoint
     * @return 产品名称
     */
    CommonResult<String> getProductNameByCondition(String searchKey, String labelId, String serviceEndPoint);
}
