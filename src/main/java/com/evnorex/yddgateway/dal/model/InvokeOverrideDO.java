/*
 * Names one parameter that a given invoke configuration requires the caller to supply in its
 * access data. The parameter is tied to that configuration by configId.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 调用重载参数：调用时access中必须提供的参数
 */
public class InvokeOverrideDO extends BaseDO {

    private static final long serialVersionUID = -6016852251305091220L;

    /**
     * 所属调用配置
     */
    private Long configId;

    /**
     * 参数名称
     */
    private String paramName;

    /**
     * 参数描述
     */
    private String paramDesc;

    /**
     * Several rows may share one configId, one per required parameter; nothing in this class
     * rejects a repeated paramName under the same configuration.
     */
    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public String getParamName() {
        return paramName;
    }

    /**
     * The name is held exactly as given; no trimming or case change is applied.
     */
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamDesc() {
        return paramDesc;
    }

    public void setParamDesc(String paramDesc) {
        this.paramDesc = paramDesc;
    }

    @Override
    public String toString() {
        return "InvokeOverrideDO{" +
                super.toString() +
                "configId=" + configId +
                ", paramName='" + paramName + '\'' +
                ", paramDesc='" + paramDesc + '\'' +
                '}';
    }
}
