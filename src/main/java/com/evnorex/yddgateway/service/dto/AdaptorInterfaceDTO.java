/*
 * Carries one adaptor interface as a name, a description and a list of AdaptorMethodParamDTO
 * entries; InvokeManagerService.listAdaptorInterface returns a list of these inside CommonResult.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;
import java.util.List;

/**
 * adaptor适配器接口DTO
 */
public class AdaptorInterfaceDTO implements Serializable {

    /**
     * Keeping this identifier fixed lets earlier serialized instances still be read after fields
     * are added; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -1907371350272654886L;

    /**
     * 名称
     */
    private String name;

    /**
     * 描述
     */
    private String desc;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace it
     * without the accessors.
     */
    List<AdaptorMethodParamDTO> adaptorMethodParamDTOList;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
     */
    public List<AdaptorMethodParamDTO> getAdaptorMethodParamDTOList() {
        return adaptorMethodParamDTOList;
    }

    public void setAdaptorMethodParamDTOList(List<AdaptorMethodParamDTO> adaptorMethodParamDTOList) {
        this.adaptorMethodParamDTOList = adaptorMethodParamDTOList;
    }

    @Override
    public String toString() {
        // Nested entries print through AdaptorMethodParamDTO's own toString, and null fields print
        // as the text null.
        return "AdaptorInterfaceDTO{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", adaptorMethodParamDTOList=" + adaptorMethodParamDTOList +
                '}';
    }
}
