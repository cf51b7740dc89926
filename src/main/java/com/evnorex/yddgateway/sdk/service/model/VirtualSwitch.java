/*
 * Holds one distributed switch as plain mutable fields: its morid, name and type, plus the morids
 * of its port groups. There is no checking or copying in any accessor.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 分布式交换机
 */
public class VirtualSwitch {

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
     * 端口组morid
     */
    private List<String> portGroup;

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
     * Returns the stored list reference, so a caller's changes to it show through this object. It
     * stays null until setPortGroup is called.
     */
    public List<String> getPortGroup() {
        return portGroup;
    }

    public void setPortGroup(List<String> portGroup) {
        this.portGroup = portGroup;
    }
}
