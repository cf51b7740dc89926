/*
 * Stores and looks up adaptor methods together with their parameters. create writes the method row
 * only when the method has no id yet, then inserts only the parameters that lack an id. Calling it
 * again with a method that is already stored therefore adds new parameters without writing the
 * method twice. The lookups check their keys and delegate to the method mapper, and
 * listByInterfaceId also supplies the method lists built by the adaptor interface manager.
 */
package com.evnorex.yddgateway.biz.impl;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.AdaptorMethodManager;
import com.evnorex.yddgateway.dal.mapper.AdaptorMethodMapper;
import com.evnorex.yddgateway.dal.mapper.AdaptorParameterMapper;
import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AdaptorMethodManagerImpl implements AdaptorMethodManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdaptorMethodManagerImpl.class);

    @Autowired
    private AdaptorMethodMapper adaptorMethodMapper;
    @Autowired
    private AdaptorParameterMapper adaptorParameterMapper;


    @Override
    public AdaptorMethodParamDO create(AdaptorMethodParamDO adaptorMethodParamDO) {
        // An interface id and a non-blank name are required even when the method already has an id
        // and only parameters are being added.
        if (adaptorMethodParamDO == null || adaptorMethodParamDO.getInterfaceId() == null ||
                StringUtils.isBlank(adaptorMethodParamDO.getName())) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        // A method that carries an id is treated as already stored and is neither inserted nor
        // updated.
        if (adaptorMethodParamDO.getId() == null) {
            adaptorMethodMapper.insert(adaptorMethodParamDO);
        }
        // only parameters that have not been stored yet are inserted
        if (!CollectionUtils.isEmpty(adaptorMethodParamDO.getAdaptorParameters())) {
            adaptorMethodParamDO.getAdaptorParameters().stream()
                    .filter(adaptorParameterDO -> adaptorParameterDO.getId() == null)
                    .forEach(adaptorParameterDO -> {
                        // Each new parameter is linked to the id the method object holds at this
                        // point, which for a freshly inserted method is whatever id the insert
                        // above left on it.
                        adaptorParameterDO.setMethodId(adaptorMethodParamDO.getId());
                        adaptorParameterMapper.insert(adaptorParameterDO);
                    });
        }
        return adaptorMethodParamDO;
    }

    @Override
    public AdaptorMethodParamDO getByInterfaceIdAndName(Long interfaceId, String name) {
        if (interfaceId == null || StringUtils.isBlank(name)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据适配定义id和适配方法名称查询失败，参数不能为空");
        }
        return adaptorMethodMapper.getByInterfaceIdAndName(interfaceId, name);
    }

    @Override
    public List<AdaptorMethodParamDO> listByInterfaceId(Long interfaceId) {
        // A null id fails at once instead of querying, so listing interfaces also fails for any
        // row without an id.
        if(interfaceId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据适配定义id查询失败，参数不能为空");
        }
        return adaptorMethodMapper.listByInterfaceId(interfaceId);
    }
}
