/*
 * Holds the name and description of one call override parameter, as a serializable bean.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;

/**
 * 调用重载参数DTO
 */
public class InvokeOverrideDTO implements Serializable {

    /**
     * Fixed serial version so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 6706454721598304927L;

    /**
     * 参数名称
     */
    private String paramName;

    /**
     * 参数描述
     */
    private String paramDesc;

    public String getParamName() {
        return paramName;
    }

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
        return "InvokeOverrideDTO{" +
                "paramName='" + paramName + '\'' +
                ", paramDesc='" + paramDesc + '\'' +
                '}';
    }
}
