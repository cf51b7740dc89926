/*
 * Manages adaptor interface records. create and getByName check their input and pass the record or
 * name straight to the interface mapper. listByName turns each stored interface into a business
 * object and attaches its adaptor methods. The method lookup goes through the adaptor method
 * manager, so that manager's validation rules also apply while a listing is built.
 */
package com.evnorex.yddgateway.biz.impl;

import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.AdaptorInterfaceManager;
import com.evnorex.yddgateway.biz.AdaptorMethodManager;
import com.evnorex.yddgateway.biz.bo.AdaptorInterfaceBO;
import com.evnorex.yddgateway.dal.mapper.AdaptorInterfaceMapper;
import com.evnorex.yddgateway.dal.model.AdaptorInterfaceDO;
import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdaptorInterfaceManagerImpl implements AdaptorInterfaceManager {

    @Autowired
    private AdaptorMethodManager adaptorMethodManager;
    @Autowired
    private AdaptorInterfaceMapper adaptorInterfaceMapper;

    @Override
    public AdaptorInterfaceDO create(AdaptorInterfaceDO adaptorInterfaceDO) {
        // A record without a non-blank name is rejected before any insert, and a name of only
        // whitespace such as "  " counts as blank.
        if (adaptorInterfaceDO == null || StringUtils.isBlank(adaptorInterfaceDO.getName())) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        adaptorInterfaceMapper.insert(adaptorInterfaceDO);
        return adaptorInterfaceDO;
    }

    @Override
    public AdaptorInterfaceDO getByName(String name) {
        if (StringUtils.isBlank(name)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据适配定义名称查询异常，参数不能为空");
        }
        return adaptorInterfaceMapper.getByName(name);
    }

    @Override
    public List<AdaptorInterfaceBO> listByName(String name) {
        // Unlike getByName, this passes the name to the mapper unchecked, so a blank or null name
        // reaches the query as it is.
        List<AdaptorInterfaceDO> adaptorInterfaceDOList = adaptorInterfaceMapper.listByName(name);
        // A null or empty result gives a new mutable empty list rather than null.
        if (CollectionUtils.isEmpty(adaptorInterfaceDOList)) {
            return Lists.newArrayList();
        }
        return adaptorInterfaceDOList.stream()
                .map(adaptorInterfaceDO -> {
                    AdaptorInterfaceBO adaptorInterfaceBO = new AdaptorInterfaceBO();
                    // Copies the same-named properties from the stored record into the new
                    // business object.
                    BeanUtils.copyProperties(adaptorInterfaceDO, adaptorInterfaceBO);
                    // Runs one method query per interface found, and listByInterfaceId throws
                    // PARAM_NULL if a stored row has a null id.
                    List<AdaptorMethodParamDO> adaptorMethodParamDOList = adaptorMethodManager.listByInterfaceId(adaptorInterfaceDO.getId());
                    adaptorInterfaceBO.setAdaptorMethodParamDOList(adaptorMethodParamDOList);
                    return adaptorInterfaceBO;
                }).collect(Collectors.toList());
    }
}
