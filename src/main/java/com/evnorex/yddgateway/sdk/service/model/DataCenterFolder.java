/*
 * Holds a datacenter's four folder references, for datastores, hosts, networks and virtual
 * machines, each as a VcFolder. It is reached through DataCenter.getFolders. Every field starts
 * null, and none is required to be present, so callers should check each one before use.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 数据中心文件夹
 */
public class DataCenterFolder {

    /**
     * 存储
     */
    private VcFolder datastoreFolder;

    /**
     * 主机
     */
    private VcFolder hostFolder;

    /**
     * 网络
     */
    private VcFolder networkFolder;

    /**
     * 虚拟机
     */
    private VcFolder vmFolder;

    public VcFolder getDatastoreFolder() {
        return datastoreFolder;
    }

    public void setDatastoreFolder(VcFolder datastoreFolder) {
        this.datastoreFolder = datastoreFolder;
    }

    public VcFolder getHostFolder() {
        return hostFolder;
    }

    public void setHostFolder(VcFolder hostFolder) {
        this.hostFolder = hostFolder;
    }

    public VcFolder getNetworkFolder() {
        return networkFolder;
    }

    public void setNetworkFolder(VcFolder networkFolder) {
        this.networkFolder = networkFolder;
    }

    public VcFolder getVmFolder() {
        return vmFolder;
    }

    public void setVmFolder(VcFolder vmFolder) {
        this.vmFolder = vmFolder;
    }
}
