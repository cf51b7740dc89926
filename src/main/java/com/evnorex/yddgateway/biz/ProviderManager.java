package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.dal.model.ProviderDO;

import java.util.List;

/**
 * Providers are the top level that products hang under; deleteById records the operator in
 * modifiedBy.
 */
public interface ProviderManager {
    /**
     * 新增供应商
     *
     * @param provider 供应商
     * @return 供应商
     */
    ProviderDO create(ProviderDO provider);

    /**
     * 根据主键查询供应商
     *
     * @param providerId 供应商ID
     * @return 供应商
     */
    ProviderDO getProviderById(Long providerId);

    /**
     * 查询所有供应商
     *
     * @return 供应商列表
     */
    List<ProviderDO> listAll();

    /**
     * 删除供应商
     *
     * @param providerId 供应商ID
     * @param modifiedBy 操作人
     */
    void deleteById(Long providerId, String modifiedBy);

    /**
     * 更新供应商
     *
     * @param provider 供应商
     */
    void update(ProviderDO provider);

    /**
     * 通过名称查询供应商
     *
     * @param name name
     * @return 供应商
     */
    ProviderDO getProviderByName(String name);
}
