/*
 * Accepts invocation requests and forwards them to the invocation managers, returning the
 * manager's response map inside a CommonResult built by storeBizTemplate. Each public method
 * passes process a callback that rejects a null request in checkParam and dispatches the request
 * in doBusiness. adaptorInvoke always uses invokeManager. serviceInvoke sends requests whose
 * provider matches vmware, ignoring case, to vmSdkInvokeManager.
 */
package com.evnorex.yddgateway.serivce.impl;

import com.evnorex.ydd.common.StoreBizCallback;
import com.evnorex.ydd.common.StoreBizTemplate;
import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.InvokeManager;
import com.evnorex.yddgateway.biz.VmSdkInvokeManager;
import com.evnorex.yddgateway.service.InvokeService;
import com.evnorex.yddgateway.service.dto.InterfaceInvokeDTO;
import com.evnorex.yddgateway.service.dto.ServiceInvokeDTO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *  API调用管理类
 */
@Service("invokeService")
public class InvokeServiceImpl implements InvokeService {
    @Autowired
    private InvokeManager      invokeManager;

    @Autowired
    private StoreBizTemplate   storeBizTemplate;

    /**
     * Used only by serviceInvoke, and only for the vmware provider.
     */
    @Autowired
    private VmSdkInvokeManager vmSdkInvokeManager;

    /** VMWARE产商 */
    private final static String VM_PROVIDER = "vmware";

    @Override
    public CommonResult<Map<String, Object>> adaptorInvoke(InterfaceInvokeDTO interfaceInvokeDTO) {
        return storeBizTemplate.process(new StoreBizCallback<Map<String, Object>>() {
            @Override
            public void checkParam() {
                // Only the DTO itself is checked, so null or blank fields inside it reach
                // invokeManager unchanged.
                if (interfaceInvokeDTO == null) {
                    throw new StoreBizException(ResultCode.PARAM_NULL);
                }
            }

            @Override
            public Map<String, Object> doBusiness() {
                // All eight request fields are passed by position: provider, product,
                // interfaceName, method, regionCode, access, heads and params.
                return invokeManager.invoke(interfaceInvokeDTO.getProvider(), interfaceInvokeDTO
                    .getProduct(), interfaceInvokeDTO.getInterfaceName(), interfaceInvokeDTO
                    .getMethod(), interfaceInvokeDTO.getRegionCode(), interfaceInvokeDTO
                    .getAccess(), interfaceInvokeDTO.getHeads(), interfaceInvokeDTO.getParams());
            }
        });
    }

    @Override
    public CommonResult<Map<String, Object>> serviceInvoke(ServiceInvokeDTO serviceInvokeDTO) {
        return storeBizTemplate.process(new StoreBizCallback<Map<String, Object>>() {
            @Override
            public void checkParam() {
                if (serviceInvokeDTO == null) {
                    throw new StoreBizException(ResultCode.PARAM_NULL);
                }
            }

            @Override
            public Map<String, Object> doBusiness() {
                // Case is ignored, so a provider of "VMWARE" takes this branch, while a null
                // provider does not.
                if (VM_PROVIDER.equalsIgnoreCase(serviceInvokeDTO.getProvider())) {
                    // The SDK path receives only service, access and params, so product,
                    // regionCode and heads are not used here.
                    return vmSdkInvokeManager.invoke(serviceInvokeDTO.getService(), serviceInvokeDTO
                        .getAccess(), serviceInvokeDTO.getParams());
                }
                // Unlike adaptorInvoke, this call passes the service name third, after provider
                // and product, and gives no method argument.
                return invokeManager.invoke(serviceInvokeDTO.getProvider(), serviceInvokeDTO
                        .getProduct(), serviceInvokeDTO.getService(), serviceInvokeDTO
                        .getRegionCode(), serviceInvokeDTO.getAccess(), serviceInvokeDTO.getHeads(),
                    serviceInvokeDTO.getParams());
            }
        });
    }
}
