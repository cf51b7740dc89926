/*
 * Provider business operations over ProviderMapper. create and update call validate, which rejects
 * a null provider, a blank name, or a name already held by another provider. Lookups, listAll and
 * delete pass their arguments straight to the mapper with no null checks.
 */
package com.evnorex.yddgateway.biz.impl;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.ProviderManager;
import com.evnorex.yddgateway.dal.mapper.ProviderMapper;
import com.evnorex.yddgateway.dal.model.ProviderDO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 供应商 bizservice 实现类
 *
 */
@Service
public class ProviderManagerImpl implements ProviderManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProviderManagerImpl.class);

    @Autowired
    private ProviderMapper providerMapper;

    @Override
    public ProviderDO create(ProviderDO providerDO) {
        // 校验
        this.validate(providerDO);

        providerMapper.insert(providerDO);

        // Returns the same instance that was inserted, not a reloaded copy.
        return providerDO;
    }

    @Override
    public ProviderDO getProviderById(Long id) {
        return providerMapper.getById(id);
    }

    @Override
    public List<ProviderDO> listAll() {
        return providerMapper.listAll();
    }

    @Override
    public void deleteById(Long id, String lastModifiedBy) {
        providerMapper.deleteById(id, lastModifiedBy);
    }

    @Override
    public void update(ProviderDO providerDO) {
        // 校验
        this.validate(providerDO);

        providerMapper.update(providerDO);
    }

    @Override
    public ProviderDO getProviderByName(String name) {
        return providerMapper.getByName(name);
    }

    //非空唯一性校验
    private void validate(ProviderDO providerDO) {
        if (providerDO == null) {
            // Both null checks throw PARAM_NULL with no message, while the uniqueness failure
            // below carries one.
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        if (StringUtils.isBlank(providerDO.getName())) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        // 名称唯一性校验，同名记录为自身时允许
        ProviderDO provider = this.getProviderByName(providerDO.getName());
        // Example: updating provider id 5 to a name held only by id 5 passes, but a name held by
        // id 7 throws UNIQUE_ERROR. A create with a null id fails on any match.
        if (provider != null && !provider.getId().equals(providerDO.getId())) {
            throw new StoreBizException(ResultCode.UNIQUE_ERROR, "变更供应商失败，名称已经存在");
        }
    }

}
