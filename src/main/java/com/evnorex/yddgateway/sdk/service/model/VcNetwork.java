/*
 * Describes one network, a port group, by morid, name and type strings.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 网络（端口组）
 */
public class VcNetwork {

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
     * This morid is what VirtualInstacnce.networkMorIds holds, so a machine's networks are found
     * by matching it.
     */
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
}
