/*
 * Forms a folder tree node with a morid, name and type. childEntity holds nested nodes of the same
 * class, so a whole tree hangs from one root.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 文件夹树节点
 */
public class VcFolder {

    /**
     * morid
     */
    private String morid;

    /**
     * 名称
     */
    private String name;

    /**
     * 类型
     */
    private String type;

    /**
     * 子节点
     */
    private List<VcFolder> childEntity;

    public String getMorid() {
        return morid;
    }

    public void setMorid(String morid) {
        this.morid = morid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A walk over the tree recurses through this list one level per nested node; treat both null
     * and empty as a leaf.
     */
    public List<VcFolder> getChildEntity() {
        return childEntity;
    }

    public void setChildEntity(List<VcFolder> childEntity) {
        this.childEntity = childEntity;
    }
}
