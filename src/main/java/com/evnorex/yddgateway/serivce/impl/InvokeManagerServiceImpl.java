/*
 * Serves read-only lookups of adaptor interface definitions, invoke API configurations and product
 * names, and turns the manager layer's business objects into service DTOs. Each public method
 * gives storeBizTemplate.process an anonymous callback. Its checkParam rejects missing input with
 * a StoreBizException, and its doBusiness queries a manager and returns the data that process
 * wraps in a CommonResult. The private converters copy same-named properties with Spring BeanUtils
 * and then rebuild nested lists by hand, one level per converter. A null or empty list passed to a
 * converter becomes a new empty list.
 */
package com.evnorex.yddgateway.serivce.impl;

import com.google.common.collect.Lists;
import com.evnorex.ydd.common.StoreBizCallback;
import com.evnorex.ydd.common.StoreBizTemplate;
import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.AdaptorInterfaceManager;
import com.evnorex.yddgateway.biz.InvokeApiManager;
import com.evnorex.yddgateway.biz.ProductManager;
import com.evnorex.yddgateway.biz.VmSdkInvokeManager;
import com.evnorex.yddgateway.biz.bo.AdaptorInterfaceBO;
import com.evnorex.yddgateway.biz.bo.InvokeApiBO;
import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;
import com.evnorex.yddgateway.service.InvokeManagerService;
import com.evnorex.yddgateway.service.dto.AdaptorInterfaceDTO;
import com.evnorex.yddgateway.service.dto.AdaptorMethodParamDTO;
import com.evnorex.yddgateway.service.dto.AdaptorParameterDTO;
import com.evnorex.yddgateway.service.dto.InvokeApiDTO;
import com.evnorex.yddgateway.service.dto.InvokeConfigParamDTO;
import com.evnorex.yddgateway.service.dto.InvokeOverrideDTO;
import com.evnorex.yddgateway.service.dto.InvokeParameterDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调用配置管理
 */
@Service("invokeManagerService")
public class InvokeManagerServiceImpl implements InvokeManagerService {

    /**
     * Runs every callback in this class, and each public method returns its CommonResult directly.
     */
    @Autowired
    private StoreBizTemplate        storeBizTemplate;

    /**
     * Supplies invoke configurations for every provider except vmware.
     */
    @Autowired
    private InvokeApiManager        invokeApiManager;

    @Autowired
    private ProductManager          productManager;

    /**
     * Used instead of invokeApiManager when the provider matches VM_PROVIDER, ignoring case.
     */
    @Autowired
    private VmSdkInvokeManager      vmSdkInvokeManager;

    @Autowired
    private AdaptorInterfaceManager adaptorInterfaceManager;

    /**VMWARE产商*/
    private final static String     VM_PROVIDER = "vmware";

    @Override
    public CommonResult<List<AdaptorInterfaceDTO>> listAdaptorInterface(String interfaceName) {
        return storeBizTemplate.process(new StoreBizCallback<List<AdaptorInterfaceDTO>>() {
            @Override
            public void checkParam() {
                // StringUtils.isBlank treats null, "" and whitespace such as "  " alike, so all
                // three give PARAM_NULL.
                if (StringUtils.isBlank(interfaceName)) {
                    throw new StoreBizException(ResultCode.PARAM_NULL);
                }
            }

            @Override
            public List<AdaptorInterfaceDTO> doBusiness() {
                // An empty or null result from listByName comes back as an empty list, not null.
                return convert2AdaptorInterfaceDTO(adaptorInterfaceManager
                    .listByName(interfaceName));
            }
        });
    }

    @Override
    public CommonResult<List<InvokeApiDTO>> listInvokeConfig(String apiName, String provider, String product) {
        return storeBizTemplate.process(new StoreBizCallback<List<InvokeApiDTO>>() {
            // No argument is checked here, so apiName, provider and product reach the managers as
            // given, nulls included.
            @Override
            public void checkParam() {

            }

            @Override
            public List<InvokeApiDTO> doBusiness() {
                List<InvokeApiBO> invokeApiBOList = null;
                // The match ignores case, so "VMware" or "VMWARE" takes the SDK branch. A null
                // provider falls to the else branch because equalsIgnoreCase returns false for
                // null.
                if (VM_PROVIDER.equalsIgnoreCase(provider)) {
                    // The SDK manager gets only apiName and provider, so product has no effect on
                    // this branch, and its result is made into a list with Lists.newArrayList.
                    invokeApiBOList = Lists.newArrayList(vmSdkInvokeManager.getApi(apiName,
                        provider));
                } else {
                    invokeApiBOList = invokeApiManager.listServiceByName(apiName, provider, product);
                }
                return convert2InvokeApiDTO(invokeApiBOList);
            }
        });
    }

    @Override
    public CommonResult<String> getProductNameByCondition(String provider, String interfaceName, String method) {
        return storeBizTemplate.process(new StoreBizCallback<String>() {
            @Override
            public void checkParam() {
                // Only provider and method must be non-blank. interfaceName is not checked and may
                // be passed on blank or null.
                if (StringUtils.isBlank(provider) || StringUtils.isBlank(method)) {
                    throw new StoreBizException(ResultCode.PARAM_NULL, "查询产品名称失败，参数均不能为空");
                }
            }

            @Override
            public String doBusiness() {
                return productManager.getProductNameByCondition(provider, interfaceName, method);
            }
        });
    }

    private List<AdaptorInterfaceDTO> convert2AdaptorInterfaceDTO(List<AdaptorInterfaceBO> adaptorInterfaceBOList) {
        // Covers both null and an empty list and returns a fresh empty ArrayList, so callers can
        // iterate without a null check.
        if (CollectionUtils.isEmpty(adaptorInterfaceBOList)) {
            return Lists.newArrayList();
        }
        return adaptorInterfaceBOList.stream().map(adaptorInterfaceBO -> {
            AdaptorInterfaceDTO adaptorInterfaceDTO = new AdaptorInterfaceDTO();
            // copyProperties matches properties by name. The method-param list is
            // adaptorMethodParamDOList on the BO and adaptorMethodParamDTOList on the DTO, so the
            // next statements fill it instead.
            BeanUtils.copyProperties(adaptorInterfaceBO, adaptorInterfaceDTO);

            // 设置methodParam
            List<AdaptorMethodParamDTO> adaptorMethodParamDTOList = convert2AdaptorMethodParamDTO(adaptorInterfaceBO
                .getAdaptorMethodParamDOList());
            adaptorInterfaceDTO.setAdaptorMethodParamDTOList(adaptorMethodParamDTOList);
            return adaptorInterfaceDTO;
        }).collect(Collectors.toList());
    }

    private List<AdaptorMethodParamDTO> convert2AdaptorMethodParamDTO(List<AdaptorMethodParamDO> adaptorMethodParamDOList) {
        if (CollectionUtils.isEmpty(adaptorMethodParamDOList)) {
            return Lists.newArrayList();
        }

        // Each DO becomes one DTO in the same order. The outer list was null-checked above, but
        // each DO's getAdaptorParameters() is streamed directly and so must be non-null.
        return adaptorMethodParamDOList.stream().map(adaptorMethodParamDO -> {
            AdaptorMethodParamDTO adaptorMethodParamDTO = new AdaptorMethodParamDTO();
            BeanUtils.copyProperties(adaptorMethodParamDO, adaptorMethodParamDTO);

            // 设置adaptorParameters
            List<AdaptorParameterDTO> adaptorParameterDTOList = adaptorMethodParamDO
                .getAdaptorParameters().stream().map(adaptorParameterDO -> {
                    AdaptorParameterDTO adaptorParameterDTO = new AdaptorParameterDTO();
                    BeanUtils.copyProperties(adaptorParameterDO, adaptorParameterDTO);
                    return adaptorParameterDTO;
                }).collect(Collectors.toList());

            // Set after copyProperties so that the DTO's adaptorParameters holds
            // AdaptorParameterDTO objects, replacing anything copied under the same property name.
            adaptorMethodParamDTO.setAdaptorParameters(adaptorParameterDTOList);

            return adaptorMethodParamDTO;
        }).collect(Collectors.toList());
    }

    /**
     * bo2DTO convert
     *
     * @param invokeApiBOList 调用api列表
     * @return api数组
     */
    private List<InvokeApiDTO> convert2InvokeApiDTO(List<InvokeApiBO> invokeApiBOList) {
        if (CollectionUtils.isEmpty(invokeApiBOList)) {
            return Lists.newArrayList();
        }

        return invokeApiBOList.stream().map(invokeApiBO -> {
            InvokeApiDTO invokeApiDTO = new InvokeApiDTO();
            // After the same-name copy, dataCharset is set to the name() string of the BO's
            // charset, so getDataCharset() must be non-null. The config list is then converted and
            // set separately because its property name differs between BO and DTO.
            BeanUtils.copyProperties(invokeApiBO, invokeApiDTO);

            // 特殊转换一下
            invokeApiDTO.setDataCharset(invokeApiBO.getDataCharset().name());

            //处理调用配置
            List<InvokeConfigParamDTO> invokeConfigParamDTOList = convert2InvokeConfigParamDTO(invokeApiBO
                .getInvokeConfigParamDOList());
            invokeApiDTO.setInvokeConfigParamDTOList(invokeConfigParamDTOList);
            return invokeApiDTO;
        }).collect(Collectors.toList());
    }

    private List<InvokeConfigParamDTO> convert2InvokeConfigParamDTO(List<InvokeConfigParamDO> invokeConfigParamDOList) {
        if (CollectionUtils.isEmpty(invokeConfigParamDOList)) {
            return Lists.newArrayList();
        }

        // Each DO carries two nested lists, invokeParameterDOList and invokeOverrideDOList, and
        // each is mapped one-to-one to DTOs. Neither is null-checked, so both must be non-null,
        // while an empty one yields an empty DTO list.
        return invokeConfigParamDOList.stream().map(invokeConfigParamDO -> {
            InvokeConfigParamDTO invokeConfigParamDTO = new InvokeConfigParamDTO();
            BeanUtils.copyProperties(invokeConfigParamDO, invokeConfigParamDTO);

            // 设置invokeParameter
            List<InvokeParameterDTO> invokeParameterDTOList = invokeConfigParamDO
                .getInvokeParameterDOList().stream().map(invokeParameterDO -> {
                    InvokeParameterDTO invokeParameterDTO = new InvokeParameterDTO();
                    BeanUtils.copyProperties(invokeParameterDO, invokeParameterDTO);
                    return invokeParameterDTO;
                }).collect(Collectors.toList());
            invokeConfigParamDTO.setInvokeParameterDTOList(invokeParameterDTOList);

            List<InvokeOverrideDTO> invokeOverrideDTOList = invokeConfigParamDO
                .getInvokeOverrideDOList().stream().map(invokeOverrideDO -> {
                    InvokeOverrideDTO invokeOverrideDTO = new InvokeOverrideDTO();
                    BeanUtils.copyProperties(invokeOverrideDO, invokeOverrideDTO);
                    return invokeOverrideDTO;
                }).collect(Collectors.toList());
            // Overrides are converted separately from parameters, so the two DTO lists are
            // independent and may differ in length.
            invokeConfigParamDTO.setInvokeOverrideDTOList(invokeOverrideDTOList);
            return invokeConfigParamDTO;
        }).collect(Collectors.toList());
    }
}
