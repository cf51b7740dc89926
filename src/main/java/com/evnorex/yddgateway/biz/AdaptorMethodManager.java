package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;

import java.util.List;

/**
 * Handles adaptor interface methods with their parameters, keyed by the owning interface ID and
 * the method name.
 */
public interface AdaptorMethodManager {

    /**
     * 添加方法参数
     * @param adaptorMethodParam 方法参数
     * @return 添加好的方法参数
     */
    AdaptorMethodParamDO create(AdaptorMethodParamDO adaptorMethodParam);

    /**
     * 获取方法参数
     * @param interfaceId 所属接口ID
     * @param name 方法名称
     * @return 方法参数
     */
    AdaptorMethodParamDO getByInterfaceIdAndName(Long interfaceId, String name);

    /**
     * 查询接口下的方法参数
     * @param interfaceId 接口ID
     * @return 方法参数列表
     */
    List<AdaptorMethodParamDO> listByInterfaceId(Long interfaceId);
}
