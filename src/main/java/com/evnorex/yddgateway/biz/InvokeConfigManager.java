package com.evnorex.yddgateway.biz;

import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.dal.model.InvokeConfigDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;
import com.evnorex.yddgateway.dal.model.InvokeOverrideDO;
import com.evnorex.yddgateway.dal.model.InvokeParameterDO;

import java.util.List;

/**
 * 调用规则配置
 */
public interface InvokeConfigManager {

    /**
     * 新增配置
     *
     * @param invokeConfig 调用配置
     * @return 添加好的调用配置
     */
    InvokeConfigBO createConfig(InvokeConfigBO invokeConfig);

    /**
     * 更新配置
     *
     * @param invokeConfig 调用配置
     */
    void updateConfig(InvokeConfigDO invokeConfig);

    /**
     * 上线配置
     *
     * @param id         配置ID
     * @param modifiedBy 操作人
     */
    void onlineConfig(Long id, String modifiedBy);

    /**
     * 下线配置
     *
     * @param id         配置ID
     * @param modifiedBy 操作人
     */
    void offlineConfig(Long id, String modifiedBy);

    /**
     * Removes a configuration by ID; operator records who made the change, as modifiedBy does for
     * online and offline.
     */
    void removeConfig(Long id, String operator);

    /**
     * 通过主键获取配置
     *
     * @param configId 配置ID
     * @return 配置信息
     */
    InvokeConfigDO getConfigById(Long configId);

    /**
     * 通过apiId、service获取
     *
     * @param apiId   调用API主键ID
     * @param service 方法名
     * @return 配置
     */
    InvokeConfigDO getOnlineConfigByApiIdAndService(Long apiId, String service);

    /**
     * 通过供应商、产品、适配定义和适配方法获取调用配置
     *
     * @param provider      provider name
     * @param product       product name
     * @param interfaceName adaptor interface name
     * @param method        adaptor method
     * @return 调用配置
     */
    InvokeConfigBO getConfigByInterface(String provider, String product, String interfaceName, String method);

    /**
     * 通过供应商、产品和服务获取调用配置
     *
     * @param provider provider name
     * @param product  product name
     * @param service  service name
     * @return 调用配置
     */
    InvokeConfigBO getConfigByService(String provider, String product, String service);

    /**
     * 新增配置覆盖
     *
     * @param invokeOverride 配置覆盖
     * @return 新增好的配置覆盖bo
     */
    InvokeOverrideDO createOverride(InvokeOverrideDO invokeOverride);

    /**
     * 更新配置覆盖
     *
     * @param invokeOverride 配置覆盖
     */
    void updateOverride(InvokeOverrideDO invokeOverride);

    /**
     * 通过主键获取配置覆盖
     *
     * @param overrideId 配置覆盖
     * @return 配置覆盖
     */
    InvokeOverrideDO getOverrideById(Long overrideId);

    /**
     * 通过主键删除配置覆盖
     *
     * @param overrideId 配置覆盖
     * @param modifiedBy
     */
    void deleteOverrideById(Long overrideId, String modifiedBy);

    /**
     * 新增配置参数
     *
     * @param invokeParameter 配置参数
     * @return 新增后的配置参数bo
     */
    InvokeParameterDO createParameter(InvokeParameterDO invokeParameter);

    /**
     * 更新配置参数
     *
     * @param invokeParameter 配置参数
     */
    void updateParameter(InvokeParameterDO invokeParameter);

    /**
     * 通过主键获取参数
     *
     * @param parameterId parameterId
     * @return 返回
     */
    InvokeParameterDO getParameterById(Long parameterId);

    /**
     * 通过主键删除参数
     *
     * @param invokeParameterId invokeParameterId
     * @param modifiedBy
     */
    void deleteParameterById(Long invokeParameterId, String modifiedBy);

    /**
     * 根据apiId获取配置参数
     *
     * @param apiId apiId
     * @return 配置参数
     */
    List<InvokeConfigParamDO> listInvokeConfigParamByApiId(Long apiId);
}
