/*
 * Snapshot of a cluster's capacity: identity, CPU cores, threads and MHz, host counts, and memory
 * amounts. Units differ between fields: effective memory is in megabytes while total memory is in
 * bytes. Values must therefore be converted before they are compared.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 集群
 */
public class Cluster {

    /**
     * morid
     */
    private String morid;

    /**
     * 名称
     */
    private String name;

    /**
     * 有效CPU，单位MHz
     */
    private Integer effectiveCpu;

    /**
     * CPU核数
     */
    private Short numCpuCores;

    /**
     * CPU线程数
     */
    private Short numCpuThreads;

    /**
     * 有效内存，单位MB
     */
    private Long effectiveMemory;

    /**
     * 有效主机数
     */
    private Integer numEffectiveHosts;

    /**
     * 主机数
     */
    private Integer numHosts;

    /**
     * CPU总量，单位MHz
     */
    private Integer totalCpu;

    /**
     * 内存总量，单位字节
     */
    private Long totalMemory;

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

    public Integer getEffectiveCpu() {
        return effectiveCpu;
    }

    /**
     * effectiveCpu and totalCpu share the MHz unit; for example, 36000 effective of 48000 total
     * gives a usable share of 75%.
     */
    public void setEffectiveCpu(Integer effectiveCpu) {
        this.effectiveCpu = effectiveCpu;
    }

    public Short getNumCpuCores() {
        return numCpuCores;
    }

    /**
     * Short caps the value at 32767, and the setter accepts only a Short, so wider values must be
     * narrowed before they are passed in.
     */
    public void setNumCpuCores(Short numCpuCores) {
        this.numCpuCores = numCpuCores;
    }

    public Short getNumCpuThreads() {
        return numCpuThreads;
    }

    public void setNumCpuThreads(Short numCpuThreads) {
        this.numCpuThreads = numCpuThreads;
    }

    public Long getEffectiveMemory() {
        return effectiveMemory;
    }

    /**
     * Megabytes, so 8192 here equals a totalMemory of 8589934592 bytes, which is 8192 × 1024 ×
     * 1024.
     */
    public void setEffectiveMemory(Long effectiveMemory) {
        this.effectiveMemory = effectiveMemory;
    }

    public Integer getNumEffectiveHosts() {
        return numEffectiveHosts;
    }

    /**
     * The two host counts are set separately, and no relation between them is checked.
     */
    public void setNumEffectiveHosts(Integer numEffectiveHosts) {
        this.numEffectiveHosts = numEffectiveHosts;
    }

    public Integer getNumHosts() {
        return numHosts;
    }

    public void setNumHosts(Integer numHosts) {
        this.numHosts = numHosts;
    }

    public Integer getTotalCpu() {
        return totalCpu;
    }

    public void setTotalCpu(Integer totalCpu) {
        this.totalCpu = totalCpu;
    }

    public Long getTotalMemory() {
        return totalMemory;
    }

    /**
     * Bytes in a Long, so large clusters do not overflow; divide by 1048576 to compare with
     * effectiveMemory.
     */
    public void setTotalMemory(Long totalMemory) {
        this.totalMemory = totalMemory;
    }
}
