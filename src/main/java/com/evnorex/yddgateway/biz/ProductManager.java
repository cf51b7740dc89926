package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.dal.model.ProductDO;

import java.util.List;

/**
 * Products belong to a provider, so name lookups take the provider ID together with the product
 * name.
 */
public interface ProductManager {
    /**
     * 通过供应商查询产品列表
     *
     * @param providerId 供应商ID
     * @return 产品
     */
    List<ProductDO> listByProviderId(Long providerId);

    /**
     * 新增产品
     *
     * @param product 产品
     * @return 产品
     */
    ProductDO create(ProductDO product);

    /**
     * 通过主键查询产品
     *
     * @param id 产品
     * @return 产品记录
     */
    ProductDO getProductById(Long id);

    /**
     * 删除产品
     *
     * @param id         产品
     * @param modifiedBy 操作人
     */
    void deleteById(Long id, String modifiedBy);

    /**
     * 更新产品
     *
     * @param product 产品
     */
    void update(ProductDO product);

    /**
     * 通过名称查询
     *
     * @param providerId 供应商ID
     * @param name       产品名称
     * @return 产品
     */
    ProductDO getProductByProviderAndName(Long providerId, String name);

    /**
     * 获取产品名称
     *
     * @param provider      provider
     * @param interfaceName 适配定义名称
     * @param method        适配方法或服务
     * @return 产品名称
     */
    String getProductNameByCondition(String provider, String interfaceName, String method);
}
