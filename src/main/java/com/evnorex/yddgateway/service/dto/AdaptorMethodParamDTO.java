/*
 * Describes one adaptor method by its name, description, a return-structure string and its list of
 * AdaptorParameterDTO parameters, and sits inside AdaptorInterfaceDTO's method list.
 */
package com.evnorex.yddgateway.service.dto;

import java.io.Serializable;
import java.util.List;

/**
 * adaptor适配器方法参数DTO
 */
public class AdaptorMethodParamDTO implements Serializable {

    /**
     * A separate fixed identifier from AdaptorInterfaceDTO's; changing it stops earlier serialized
     * instances of this class from being read.
     */
    private static final long serialVersionUID = 3269875379434435588L;

    /**
     * 方法名称
     */
    private String name;

    /**
     * 方法描述
     */
    private String desc;

    /**
     * 返回数据结构
     */
    private String resStructure;

    /**
     * 调用参数
     */
    List<AdaptorParameterDTO> adaptorParameters;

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

    public String getResStructure() {
        return resStructure;
    }

    public void setResStructure(String resStructure) {
        this.resStructure = resStructure;
    }

    /**
     * Hands back the same list reference that was stored, so editing it alters this method's
     * parameters directly.
     */
    public List<AdaptorParameterDTO> getAdaptorParameters() {
        return adaptorParameters;
    }

    /**
     * No copy or null check is made, so a null or empty list is kept as given.
     */
    public void setAdaptorParameters(List<AdaptorParameterDTO> adaptorParameters) {
        this.adaptorParameters = adaptorParameters;
    }

    @Override
    public String toString() {
        // resStructure is quoted like the other strings, while adaptorParameters prints through
        // the list's own toString.
        return "AdaptorMethodParamDTO{" +
                "name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", resStructure='" + resStructure + '\'' +
                ", adaptorParameters=" + adaptorParameters +
                '}';
    }
}
