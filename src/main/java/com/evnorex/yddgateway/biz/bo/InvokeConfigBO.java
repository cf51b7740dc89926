/*
 * Extends the stored invoke config row with the resolved values a call needs: the adaptor method,
 * the call type as InvokeType, the content type, the data charset, the agent channel and agent
 * name, and the override and parameter lists. It implements InvokeConfig, so it can be placed in
 * an InvokeCommand and travel with it. All fields are plain mutable references with no defaults.
 */
package com.evnorex.yddgateway.biz.bo;

import com.evnorex.yddgateway.core.InvokeConfig;
import com.evnorex.yddgateway.core.enums.AgentChannel;
import com.evnorex.yddgateway.core.enums.InvokeType;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeParameterDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigDO;
import com.evnorex.yddgateway.dal.model.InvokeOverrideDO;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 调用配置，带调用类型、编码、通道和参数，供调用执行
 */
public class InvokeConfigBO extends InvokeConfigDO implements InvokeConfig {

    private static final long serialVersionUID = -6081917356419198210L;

    /**
     * 适配方法名称
     */
    private String method;

    /**
     * 调用类型
     */
    private InvokeType type;

    /**
     * 数据格式
     */
    private String contentType;

    /**
     * 数据字符编码
     */
    private Charset dataCharset;

    /**
     * 通道
     */
    private AgentChannel agentChannel;

    /**
     * agent名称
     */
    private String agentName;

    /**
     * 调用重载参数
     */
    private List<InvokeOverrideDO> invokeOverrides;

    /**
     * 调用参数
     */
    private List<AdaptorInvokeParameterDO> invokeParameters;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Holds the enum rather than a name, so an unknown call type cannot be stored here, unlike the
     * String type in PackBO.
     */
    public InvokeType getType() {
        return type;
    }

    public void setType(InvokeType type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * A Charset object, not a name, ready for encoding request and response data.
     */
    public Charset getDataCharset() {
        return dataCharset;
    }

    public void setDataCharset(Charset dataCharset) {
        this.dataCharset = dataCharset;
    }

    public AgentChannel getAgentChannel() {
        return agentChannel;
    }

    public void setAgentChannel(AgentChannel agentChannel) {
        this.agentChannel = agentChannel;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * Null until set; the getter returns the stored list itself, so changes to it show up in this
     * object.
     */
    public List<InvokeOverrideDO> getInvokeOverrides() {
        return invokeOverrides;
    }

    public void setInvokeOverrides(List<InvokeOverrideDO> invokeOverrides) {
        this.invokeOverrides = invokeOverrides;
    }

    /**
     * Null until set; like invokeOverrides, the stored list is shared with the caller.
     */
    public List<AdaptorInvokeParameterDO> getInvokeParameters() {
        return invokeParameters;
    }

    public void setInvokeParameters(List<AdaptorInvokeParameterDO> invokeParameters) {
        this.invokeParameters = invokeParameters;
    }

    @Override
    public String toString() {
        // Starts with the parent's toString and appends method= directly after it, relying on the
        // parent's output to supply any separator; both lists print through their elements' own
        // toString.
        return "InvokeConfigBO{" +
                super.toString() +
                "method='" + method + '\'' +
                ", type=" + type +
                ", contentType='" + contentType + '\'' +
                ", dataCharset=" + dataCharset +
                ", agentChannel=" + agentChannel +
                ", agentName='" + agentName + '\'' +
                ", invokeOverrides=" + invokeOverrides +
                ", invokeParameters=" + invokeParameters +
                '}';
    }
}
