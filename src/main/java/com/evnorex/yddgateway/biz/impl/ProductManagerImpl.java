/*
 * Product business operations over ProductMapper. Each lookup or delete rejects a missing key with
 * a PARAM_NULL StoreBizException before it queries. create and update first run validate, which
 * requires a name and a provider and enforces that the name is unique within that provider.
 * validate reuses getProductByProviderAndName, so the uniqueness rule rests on the same mapper
 * query that callers use.
 */
package com.evnorex.yddgateway.biz.impl;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.ProductManager;
import com.evnorex.yddgateway.dal.mapper.ProductMapper;
import com.evnorex.yddgateway.dal.model.ProductDO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 产品 bizservice 实现类
 *
 */
@Service
public class ProductManagerImpl implements ProductManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProductManagerImpl.class);

    @Autowired
    private ProductMapper productMapper;

    @Override
    public List<ProductDO> listByProviderId(Long providerId) {
        if (providerId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据供应商查询产品列表失败，参数不能为空");
        }

        return productMapper.listByProviderId(providerId);
    }

    @Override
    public ProductDO create(ProductDO productDO) {
        // 业务校验
        validate(productDO);

        productMapper.insert(productDO);

        // Returns the argument itself rather than a reloaded row, so it carries whatever fields
        // the insert filled in.
        return productDO;
    }

    @Override
    public ProductDO getProductById(Long id) {
        if (id == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据产品id查询失败，参数不能为空");
        }

        return productMapper.getById(id);
    }

    @Override
    public void deleteById(Long id, String lastModifiedBy) {
        if (id == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据产品id删除失败，参数不能为空");
        }

        productMapper.deleteById(id, lastModifiedBy);
    }

    @Override
    public void update(ProductDO productDO) {
        // 业务校验
        validate(productDO);

        productMapper.update(productDO);
    }

    @Override
    public ProductDO getProductByProviderAndName(Long providerId, String name) {
        // isBlank counts null, "" and whitespace-only names as missing, so "  " is rejected here
        // before any query.
        if (providerId == null || StringUtils.isBlank(name)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据供应商和产品名称查询失败，参数不能为空");
        }

        return productMapper.getByProviderAndName(providerId, name);
    }

    @Override
    public String getProductNameByCondition(String provider, String interfaceName, String method) {
        // interfaceName is optional, unlike provider and method, because it only chooses which
        // query runs below.
        if (StringUtils.isBlank(provider) || StringUtils.isBlank(method)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        // A non-blank interfaceName selects the adaptor query with all three values; otherwise
        // only provider and method are used. For example, ("p", "", "m") calls
        // getNameByServiceCondition("p", "m").
        return StringUtils.isNotBlank(interfaceName) ? productMapper.getNameByAdaptorCondition(provider
                                                            , interfaceName, method)
                                                   : productMapper.getNameByServiceCondition(provider, method);
    }

    //非空唯一性校验
    private void validate(ProductDO productDO) {
        if (productDO == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更产品信息异常，参数不能为空");
        }

        // Both fields are needed because the uniqueness query below keys on them; without this
        // check that query would throw its own PARAM_NULL with a less specific message.
        if (StringUtils.isBlank(productDO.getName()) || productDO.getProviderId() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更产品信息异常，产品名称和供应商信息不能为空");
        }

        // 唯一性校验
        ProductDO product = getProductByProviderAndName(productDO.getProviderId(), productDO.getName());
        // A match whose id equals the incoming id is the same product, so an update that keeps its
        // own name passes. On create the incoming id is normally null, and equals(null) is false,
        // so any existing row with that name throws UNIQUE_ERROR.
        if (product != null && !product.getId().equals(productDO.getId())) {
            throw new StoreBizException(ResultCode.UNIQUE_ERROR, "变更产品信息异常，产品名称已经存在");
        }
    }

}
