/*
 * An adaptor method row that carries its list of AdaptorParameterDO, used as the result type of
 * the AdaptorMethodMapper lookups.
 */
package com.evnorex.yddgateway.dal.model;

import java.util.List;

public class AdaptorMethodParamDO extends AdaptorMethodDO {

    private static final long serialVersionUID = 232187026834814333L;

    /**
     * Stays null unless the query fills it, and the getter returns this same list, so a caller
     * that changes it changes this object.
     */
    private List<AdaptorParameterDO> adaptorParameters;

    public List<AdaptorParameterDO> getAdaptorParameters() {
        return adaptorParameters;
    }

    public void setAdaptorParameters(List<AdaptorParameterDO> adaptorParameters) {
        this.adaptorParameters = adaptorParameters;
    }

    @Override
    public String toString() {
        return "AdaptorMethodParamDO{" +
                super.toString() +
                "adaptorParameters=" + adaptorParameters +
                '}';
    }
}
