/*
 * Holder for one host's identity, states, CPU, memory and disk figures, cluster id and addresses;
 * ResourceFetchService.vCenterESXHosts returns a list of these. The numeric fields are primitives,
 * so an unset figure reads as 0 and cannot be told apart from a real zero. States are held as
 * strings rather than enums, so any value the filling code passes through is kept as is.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * hosts
 */
public class Host {
    /**
     * 名称
     */
    private String name;
    /**
     * 电源状态
     */
    private String powerState;
    /**
     * 连接状态
     */
    private String connectionState;
    /**
     * morID
     */
    private String morid;
    /**
     * cpu主频
     */
    private int cpu;
    /**
     * cpu容量
     */
    private float cpuCapacity;
    /**
     * 主机cpu总使用率
     */
    private float cpuUsageRate;

    /**
     * Overall CPU usage, a float separate from cpuUsageRate; it defaults to 0 when never set.
     */
    private float overallCpuUsage;

    /**
     * 内存
     */
    private int memory;

    /**
     * Overall memory usage as an int, defaulting to 0 when never set; units follow the filling
     * code.
     */
    private int overallMemoryUsage;
    /**
     * 磁盘
     */
    private float disk;

    /**
     * Overall disk usage, a float paired with disk; it defaults to 0 when never set.
     */
    private float overallDiskUsage;

    private String sn;

    /**
     * Id of the owning cluster, held as a string; null when the host has no cluster or it was
     * never set.
     */
    private String clusterId;

    /**
     * 地址列表
     */
    private List<Address> addresses;

    /**
     * Null until set; callers should not assume an empty list.
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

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

    public String getPowerState() {
        return powerState;
    }

    public void setPowerState(String powerState) {
        this.powerState = powerState;
    }

    public String getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    public int getCpu() {
        return cpu;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }

    public float getCpuCapacity() {
        return cpuCapacity;
    }

    public void setCpuCapacity(float cpuCapacity) {
        this.cpuCapacity = cpuCapacity;
    }

    public float getCpuUsageRate() {
        return cpuUsageRate;
    }

    public void setCpuUsageRate(float cpuUsageRate) {
        this.cpuUsageRate = cpuUsageRate;
    }

    public float getOverallCpuUsage() {
        return overallCpuUsage;
    }

    public void setOverallCpuUsage(float overallCpuUsage) {
        this.overallCpuUsage = overallCpuUsage;
    }

    public int getMemory() {
        return memory;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public int getOverallMemoryUsage() {
        return overallMemoryUsage;
    }

    public void setOverallMemoryUsage(int overallMemoryUsage) {
        this.overallMemoryUsage = overallMemoryUsage;
    }

    public float getDisk() {
        return disk;
    }

    public void setDisk(float disk) {
        this.disk = disk;
    }

    public float getOverallDiskUsage() {
        return overallDiskUsage;
    }

    public void setOverallDiskUsage(float overallDiskUsage) {
        this.overallDiskUsage = overallDiskUsage;
    }
}
