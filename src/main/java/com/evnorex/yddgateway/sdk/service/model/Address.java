/*
 * Carries one network adapter of a host: its IP, MAC and the port group it sits on, all as plain
 * strings without format checks.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 宿主机网卡地址
 */
public class Address {

    /**
     * IP地址
     */
    private String ip;

    /**
     * MAC地址
     */
    private String mac;

    /**
     * 所在端口组
     */
    private String network;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * Holds the port group as text; no lookup against VcNetwork is made here.
     */
    public void setNetwork(String network) {
        this.network = network;
    }
}
