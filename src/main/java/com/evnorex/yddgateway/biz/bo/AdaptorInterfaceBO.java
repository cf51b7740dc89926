/*
 * Extends the adaptor interface record with a list of its method parameter records, so one object
 * carries an interface together with its parameters.
 */
package com.evnorex.yddgateway.biz.bo;

import com.evnorex.yddgateway.dal.model.AdaptorInterfaceDO;
import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;

import java.util.List;

public class AdaptorInterfaceBO extends AdaptorInterfaceDO {

    private static final long serialVersionUID = 7616250427165872825L;

    /**
     * Package-private and unset until the setter runs, so it stays null when no parameters were
     * attached.
     */
    List<AdaptorMethodParamDO> adaptorMethodParamDOList;

    public List<AdaptorMethodParamDO> getAdaptorMethodParamDOList() {
        return adaptorMethodParamDOList;
    }

    public void setAdaptorMethodParamDOList(List<AdaptorMethodParamDO> adaptorMethodParamDOList) {
        this.adaptorMethodParamDOList = adaptorMethodParamDOList;
    }

    @Override
    public String toString() {
        return "AdaptorInterfaceBO{" + super.toString() +
                "adaptorMethodParamDOList=" + adaptorMethodParamDOList +
                '}';
    }
}
