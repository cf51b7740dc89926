/*
 * Result type of ResourceFetchService.vCenterDatacenters. It pairs the converted datacenters with
 * the vCenter they were read from.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 数据信息
 */
public class DataCenterSensor {

    /**
     * Datacenters, each built as in VmwareConvert.getDataCenter.
     */
    private List<DataCenter> vmwareDatacenters;

    /**
     * The vCenter the datacenters belong to.
     */
    private VCenter vcenter;

    public List<DataCenter> getVmwareDatacenters() {
        return vmwareDatacenters;
    }

    public void setVmwareDatacenters(List<DataCenter> vmwareDatacenters) {
        this.vmwareDatacenters = vmwareDatacenters;
    }

    public VCenter getVcenter() {
        return vcenter;
    }

    public void setVcenter(VCenter vcenter) {
        this.vcenter = vcenter;
    }
}
