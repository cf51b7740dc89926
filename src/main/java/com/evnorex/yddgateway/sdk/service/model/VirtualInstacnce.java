/*
 * Describes one virtual machine: identity, power state, host, guest OS details, CPU, memory,
 * adapter and disk counts, tools state, folder, and its disks and port groups. Counts and lists
 * are separate fields, for example numVirtualDisks beside cbsList and numEthernetCards beside
 * networkMorIds. Nothing here keeps them in agreement.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 虚拟机
 */
public class VirtualInstacnce {

    /**
     * morid
     */
    private String morid;

    /**
     * 名称
     */
    private String name;

    /**
     * 电源状态
     */
    private String runStatus;

    /**
     * 宿主机morid
     */
    private String hostId;

    /**
     * 客户机主机名
     */
    private String hostName;

    /**
     * IP地址
     */
    private String ip;

    /**
     * 客户机系统ID
     */
    private String guestId;

    /**
     * 客户机系统全称
     */
    private String guestFullName;

    /**
     * CPU数
     */
    private Integer numCpu;

    /**
     * 内存，单位MB
     */
    private Integer memorySizeMB;

    /**
     * 网卡数
     */
    private Integer numEthernetCards;

    /**
     * 磁盘数
     */
    private Integer numVirtualDisks;

    /**
     * 配置文件路径
     */
    private String vmPathName;

    /**
     * VmTools状态
     */
    private String toolsStatus;

    /**
     * VmTools版本状态
     */
    private String toolsVersionStatus;

    /**
     * VmTools版本
     */
    private String toolSVersion;

    /**
     * 所在文件夹
     */
    private String folder;

    /**
     * 磁盘
     */
    private List<Cbs> cbsList;

    /**
     * 端口组morid
     */
    private List<String> networkMorIds;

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

    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }

    /**
     * hostId holds the host's morid while hostName holds the guest's host name; neither is derived
     * from the other here.
     */
    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * A single IP string, so a machine with several adapters still keeps only one address here.
     */
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getGuestFullName() {
        return guestFullName;
    }

    public void setGuestFullName(String guestFullName) {
        this.guestFullName = guestFullName;
    }

    public Integer getNumCpu() {
        return numCpu;
    }

    public void setNumCpu(Integer numCpu) {
        this.numCpu = numCpu;
    }

    /**
     * Megabytes as an Integer, so 4096 is 4 GB. That is the same unit as Cluster.effectiveMemory,
     * but not Cluster.totalMemory, which counts bytes.
     */
    public Integer getMemorySizeMB() {
        return memorySizeMB;
    }

    public void setMemorySizeMB(Integer memorySizeMB) {
        this.memorySizeMB = memorySizeMB;
    }

    public Integer getNumEthernetCards() {
        return numEthernetCards;
    }

    public void setNumEthernetCards(Integer numEthernetCards) {
        this.numEthernetCards = numEthernetCards;
    }

    /**
     * A count kept apart from cbsList, so it can differ from cbsList.size() when the two are
     * filled separately.
     */
    public Integer getNumVirtualDisks() {
        return numVirtualDisks;
    }

    public void setNumVirtualDisks(Integer numVirtualDisks) {
        this.numVirtualDisks = numVirtualDisks;
    }

    public String getVmPathName() {
        return vmPathName;
    }

    public void setVmPathName(String vmPathName) {
        this.vmPathName = vmPathName;
    }

    public String getToolsStatus() {
        return toolsStatus;
    }

    public void setToolsStatus(String toolsStatus) {
        this.toolsStatus = toolsStatus;
    }

    public String getToolsVersionStatus() {
        return toolsVersionStatus;
    }

    public void setToolsVersionStatus(String toolsVersionStatus) {
        this.toolsVersionStatus = toolsVersionStatus;
    }

    /**
     * The accessors keep the field's capital S, so under JavaBeans naming the property is
     * toolSVersion.
     */
    public String getToolSVersion() {
        return toolSVersion;
    }

    public void setToolSVersion(String toolSVersion) {
        this.toolSVersion = toolSVersion;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Returns the stored list itself, so adding disks through it changes this object; each Cbs
     * also names its machine in instanceEntityId.
     */
    public List<Cbs> getCbsList() {
        return cbsList;
    }

    public void setCbsList(List<Cbs> cbsList) {
        this.cbsList = cbsList;
    }

    /**
     * Holds port group morids matching VcNetwork.morid; the list is returned as stored, not
     * copied.
     */
    public List<String> getNetworkMorIds() {
        return networkMorIds;
    }

    public void setNetworkMorIds(List<String> networkMorIds) {
        this.networkMorIds = networkMorIds;
    }
}
