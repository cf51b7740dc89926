/*
 * Data object for one parameter of an invocation configuration. It is linked to the configuration
 * by configId and to a parameter by parameterId, and holds a name, a type, a default value and the
 * required, escape and active flags. AdaptorInvokeParameterDO extends it, and InvokeConfigParamDO
 * collects it.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

public class InvokeParameterDO extends BaseDO {

    private static final long serialVersionUID = -2485970067665187034L;

    /**
     * The key used by InvokeParameterMapper's listByConfigId and deleteByConfigId.
     */
    private Long configId;

    private Long parameterId;

    private String paramName;

    private String paramType;

    /**
     * Kept as a string whatever paramType says, and this class does no conversion.
     */
    private String defaultValue;

    /**
     * A boxed Boolean, so null is a third state besides true and false, and unboxing null throws
     * NullPointerException.
     */
    private Boolean required;

    private Boolean escape;

    private Boolean active;

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public Long getParameterId() {
        return parameterId;
    }

    public void setParameterId(Long parameterId) {
        this.parameterId = parameterId;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Boolean getEscape() {
        return escape;
    }

    public void setEscape(Boolean escape) {
        this.escape = escape;
    }

    @Override
    public String toString() {
        // Writes the BaseDO fields first, then this class's fields, and AdaptorInvokeParameterDO
        // wraps this whole text.
        return "InvokeParameterDO{" +
                super.toString() +
                "configId=" + configId +
                ", parameterId=" + parameterId +
                ", paramName='" + paramName + '\'' +
                ", paramType='" + paramType + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", required=" + required +
                ", escape=" + escape +
                ", active=" + active +
                '}';
    }
}
