/*
 * Describes one method of an adaptor definition, linked to it by interfaceId, with a name, a
 * description and the returned data structure kept as a string. Its parameters are not held here;
 * each AdaptorParameterDO points back to a method by its own methodId.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * 适配方法
 */
public class AdaptorMethodDO extends BaseDO {

    private static final long serialVersionUID = 8834108590549215194L;

    /**
     * 所属适配定义
     */
    private Long interfaceId;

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
     * Boxed Long, so null means the link is unset rather than pointing at id zero.
     */
    public Long getInterfaceId() {
        return interfaceId;
    }

    public void setInterfaceId(Long interfaceId) {
        this.interfaceId = interfaceId;
    }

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
     * Kept as an opaque string; this class neither parses nor validates the structure.
     */
    public String getResStructure() {
        return resStructure;
    }

    public void setResStructure(String resStructure) {
        this.resStructure = resStructure;
    }

    @Override
    public String toString() {
        return "AdaptorMethodDO{" +
                super.toString() +
                "interfaceId=" + interfaceId +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", resStructure='" + resStructure + '\'' +
                '}';
    }
}
