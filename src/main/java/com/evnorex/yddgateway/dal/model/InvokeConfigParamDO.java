/*
 * An invocation configuration bundled with its parameter and override lists, used as the element
 * type of InvokeConfigMapper.listByApiId.
 */
package com.evnorex.yddgateway.dal.model;

import java.util.List;

public class InvokeConfigParamDO extends InvokeConfigDO {

    private static final long serialVersionUID = 7470430554962329860L;

    /**
     * The field is package-private, so classes in this package can read and set it directly, not
     * only through the accessors.
     */
    List<InvokeParameterDO> invokeParameterDOList;

    List<InvokeOverrideDO> invokeOverrideDOList;

    public List<InvokeParameterDO> getInvokeParameterDOList() {
        return invokeParameterDOList;
    }

    public void setInvokeParameterDOList(List<InvokeParameterDO> invokeParameterDOList) {
        this.invokeParameterDOList = invokeParameterDOList;
    }

    public List<InvokeOverrideDO> getInvokeOverrideDOList() {
        return invokeOverrideDOList;
    }

    public void setInvokeOverrideDOList(List<InvokeOverrideDO> invokeOverrideDOList) {
        this.invokeOverrideDOList = invokeOverrideDOList;
    }

    @Override
    public String toString() {
        // Appends both lists after the full InvokeConfigDO text, and each element prints through
        // its own toString.
        return "InvokeConfigParamDO{" +
                super.toString() +
                "invokeParameterDOList=" + invokeParameterDOList +
                ", invokeOverrideDOList=" + invokeOverrideDOList +
                '}';
    }
}
