package com.evnorex.yddgateway.service;

import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.yddgateway.service.dto.InterfaceInvokeDTO;
import com.evnorex.yddgateway.service.dto.ServiceInvokeDTO;

import java.util.Map;

/**
 * 服务调用接口
 */
public interface InvokeService {

    /**
     * 适配器接口调用
     * @param interfaceInvokeDTO  接口调用DTO 参数
     *
     * @return CommonResult
     */
    CommonResult<Map<String, Object>> adaptorInvoke(InterfaceInvokeDTO interfaceInvokeDTO);

    /**
     * 服务接口调用
     * @param serviceInvokeDTO  接口调用DTO 参数
     *
     * @return CommonResult
     */
    CommonResult<Map<String, Object>> serviceInvoke(ServiceInvokeDTO serviceInvokeDTO);

}
