/*
 * An invoke parameter row extended with an adaptor parameter string, returned by
 * InvokeParameterMapper.listByConfigId.
 */
package com.evnorex.yddgateway.dal.model;

public class AdaptorInvokeParameterDO extends InvokeParameterDO {

    private static final long serialVersionUID = -6061547600960201422L;

    private String adaptorParameter;

    public String getAdaptorParameter() {
        return adaptorParameter;
    }

    public void setAdaptorParameter(String adaptorParameter) {
        this.adaptorParameter = adaptorParameter;
    }

    @Override
    public String toString() {
        // Places the parent's toString output directly before the adaptorParameter field, with no
        // separator between them.
        return "AdaptorInvokeParameterDO{" +
                super.toString() +
                "adaptorParameter='" + adaptorParameter + '\'' +
                '}';
    }
}
