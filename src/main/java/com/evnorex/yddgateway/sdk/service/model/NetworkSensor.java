/*
 * Result type of ResourceFetchService.vCenterNetworks. It carries port groups as VcNetwork values
 * and virtual switches as VirtualSwitch values.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 网络传感器
 */
public class NetworkSensor {

    private List<VcNetwork> portGroup;

    private List<VirtualSwitch> vs;

    public List<VcNetwork> getPortGroup() {
        return portGroup;
    }

    public void setPortGroup(List<VcNetwork> portGroup) {
        this.portGroup = portGroup;
    }

    public List<VirtualSwitch> getVs() {
        return vs;
    }

    public void setVs(List<VirtualSwitch> vs) {
        this.vs = vs;
    }
}
