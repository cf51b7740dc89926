/*
 * Maintains the records of services the gateway invokes, each identified by adaptor interface,
 * product and name. create and update both run validate first. validate rejects bad input,
 * lowercases the type, sets the data charset to UTF-8 when none is given, and checks that no other
 * record uses the same interface, product and name. Because validate changes the object it is
 * given, the mapper stores the normalised values. listServiceByName builds business objects that
 * carry a resolved Charset and the invoke config parameters of each record.
 */
package com.evnorex.yddgateway.biz.impl;

import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.InvokeApiManager;
import com.evnorex.yddgateway.biz.InvokeConfigManager;
import com.evnorex.yddgateway.biz.bo.InvokeApiBO;
import com.evnorex.yddgateway.core.enums.InvokeType;
import com.evnorex.yddgateway.dal.mapper.InvokeApiMapper;
import com.evnorex.yddgateway.dal.model.InvokeApiDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class InvokeApiManagerImpl implements InvokeApiManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvokeApiManagerImpl.class);

    @Autowired
    private InvokeApiMapper invokeApiMapper;
    @Autowired
    private InvokeConfigManager invokeConfigManager;

    private void validate(InvokeApiDO invokeApiDO) {

        if (invokeApiDO == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用服务接口异常，参数不能为空");
        }

        if (StringUtils.isBlank(invokeApiDO.getName())) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("变更调用服务接口异常，调用服务接口名称 %s 不符合要求", invokeApiDO.getName()));
        }

        // The type is checked against InvokeType in the form given and only lowercased once it
        // passes, so records written through here store it in lower case.
        if (StringUtils.isBlank(invokeApiDO.getType()) || InvokeType.getByName(invokeApiDO.getType()) == null) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("变更调用服务接口异常，调用服务类型 %s 不支持", invokeApiDO.getType()));
        }
        invokeApiDO.setType(invokeApiDO.getType().toLowerCase());
        // Only a null charset gets the UTF-8 default, and any other string, even a blank one, is
        // stored as given.
        if (invokeApiDO.getDataCharset() == null) {
            invokeApiDO.setDataCharset(StandardCharsets.UTF_8.name());
        }

        // the same interface, product and name may only belong to this record
        InvokeApiDO invokeApi = invokeApiMapper.getByInterfaceIdAndProductIdAndName(invokeApiDO.getInterfaceId(),
                invokeApiDO.getProductId(),
                invokeApiDO.getName());
        // A record with a null id conflicts with any match: for a stored row with id 7, the check
        // 7.equals(null) is false and the call ends in UNIQUE_ERROR, while an update of row 7
        // carrying id 7 passes.
        if (invokeApi == null || invokeApi.getId().equals(invokeApiDO.getId())) {
            return;
        }

        throw new StoreBizException(ResultCode.UNIQUE_ERROR,
                String.format("变更调用服务接口异常，已存在相同适配定义、产品和名称的调用服务接口 %s %s %s",
                        invokeApiDO.getInterfaceId(), invokeApiDO.getProductId(), invokeApiDO.getName()
                )
        );
    }

    @Override
    public InvokeApiDO create(InvokeApiDO invokeApiDO) {

        validate(invokeApiDO);

        // The insert runs only after validate, so the record written already has the lowercased
        // type and the charset default.
        invokeApiMapper.insert(invokeApiDO);

        LOGGER.info("创建产品 {} 的调用服务接口 {} 成功", invokeApiDO.getProductId(), invokeApiDO.getName());

        return invokeApiDO;
    }

    @Override
    public void update(InvokeApiDO invokeApiDO) {

        validate(invokeApiDO);

        invokeApiMapper.update(invokeApiDO);

        LOGGER.info("更新产品 {} 的调用服务接口 {} 成功", invokeApiDO.getProductId(), invokeApiDO.getName());
    }

    @Override
    public InvokeApiDO getById(Long id) {
        if (id == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据id查询调用服务接口异常，参数不能为空");
        }
        return invokeApiMapper.getById(id);
    }

    @Override
    public InvokeApiDO getByInterfaceIdAndProductIdAndName(Long interfaceId, Long productId, String name) {
        // Only the product id and name are required, and a null interface id is passed through to
        // the mapper.
        if (productId == null || StringUtils.isBlank(name)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        return invokeApiMapper.getByInterfaceIdAndProductIdAndName(interfaceId, productId, name);
    }

    @Override
    public void deleteById(Long id, String lastModifiedBy) {

        if (id == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据id删除调用服务接口异常，参数不能为空");
        }

        // The modifier name goes to the mapper's delete together with the id.
        invokeApiMapper.deleteById(id, lastModifiedBy);

        LOGGER.info("删除调用服务接口 {} 成功", id);
    }

    @Override
    public List<InvokeApiBO> listServiceByName(String name, String provider, String product) {
        List<InvokeApiDO> invokeApiDOList = invokeApiMapper.listServiceByName(name, provider, product);
        // This is Spring's CollectionUtils, and a null or empty result gives a new empty list.
        if (CollectionUtils.isEmpty(invokeApiDOList)) {
            return Lists.newArrayList();
        }
        return invokeApiDOList.stream()
                .map(invokeApiDO -> {
                    InvokeApiBO invokeApiBO = new InvokeApiBO();
                    BeanUtils.copyProperties(invokeApiDO, invokeApiBO);
                    // Turns the stored charset name into a Charset, and Charset.forName throws for
                    // a null, illegal or unsupported name, which stops the whole listing.
                    invokeApiBO.setDataCharset(Charset.forName(invokeApiDO.getDataCharset()));
                    // Each record triggers a separate lookup of its config parameters by its id.
                    List<InvokeConfigParamDO> invokeConfigParamDOList = invokeConfigManager.listInvokeConfigParamByApiId(invokeApiDO.getId());
                    invokeApiBO.setInvokeConfigParamDOList(invokeConfigParamDOList);
                    return invokeApiBO;
                })
                .collect(Collectors.toList());
    }
}
