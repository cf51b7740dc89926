package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.InvokeApiBO;
import com.evnorex.yddgateway.dal.model.InvokeApiDO;

import java.util.List;

/**
 * 调用API Service
 */
public interface InvokeApiManager {

    /**
     * 新增API
     *
     * @param invokeApi 调用API
     * @return 新增后的调用API
     */
    InvokeApiDO create(InvokeApiDO invokeApi);

    /**
     * 更新API
     *
     * @param invokeApi 调用API
     */
    void update(InvokeApiDO invokeApi);

    /**
     * 通过主键获取API
     *
     * @param apiId 调用API主键ID
     * @return 调用API
     */
    InvokeApiDO getById(Long apiId);

    /**
     * 获取API
     *
     * @param interfaceId 接口ID
     * @param productId   产品ID
     * @param name        api名称
     * @return 调用API
     */
    InvokeApiDO getByInterfaceIdAndProductIdAndName(Long interfaceId, Long productId, String name);

    /**
     * 通过ID删除
     * @param apiId
     * @param modifiedBy
     */
    void deleteById(Long apiId, String modifiedBy);


    /**
     * 通过api查询service类型的list
     * @param name
     * @param provider
     * @param product
     */
    List<InvokeApiBO> listServiceByName(String name, String provider, String product);
}
