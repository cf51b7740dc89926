/*
 * Bundles one data center collection result: the vCenter it came from, morid lists of all hosts
 * and resource pools, and a list of DataCenter entries.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 数据中心采集结果（旧格式）
 */
public class VcDataCenterSensor {

    /**
     * vCenter
     */
    private VCenter vcenter;

    /**
     * 全部宿主机morid
     */
    private List<String> hosts;

    /**
     * 全部资源池morid
     */
    private List<String> pools;

    /**
     * 数据中心及其文件夹
     */
    private List<DataCenter> cmdbCiVcenterDatacenter;

    public VCenter getVcenter() {
        return vcenter;
    }

    public void setVcenter(VCenter vcenter) {
        this.vcenter = vcenter;
    }

    public List<String> getHosts() {
        return hosts;
    }

    /**
     * Hosts and pools are bare morids; their details have to be found by matching these ids
     * against other records.
     */
    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<String> getPools() {
        return pools;
    }

    public void setPools(List<String> pools) {
        this.pools = pools;
    }

    /**
     * Returns the stored list itself, so changes through it alter this object, and it is null when
     * never set.
     */
    public List<DataCenter> getCmdbCiVcenterDatacenter() {
        return cmdbCiVcenterDatacenter;
    }

    public void setCmdbCiVcenterDatacenter(List<DataCenter> cmdbCiVcenterDatacenter) {
        this.cmdbCiVcenterDatacenter = cmdbCiVcenterDatacenter;
    }
}
