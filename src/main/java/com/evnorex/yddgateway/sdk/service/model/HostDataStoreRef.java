/*
 * Pairs one storage morid with the morids of the hosts that mount it.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 存储与挂载宿主机的关系
 */
public class HostDataStoreRef {

    /**
     * 存储morid
     */
    private String storageId;

    /**
     * 挂载的宿主机morid
     */
    private List<String> hosts;

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object; it is null if
     * never set.
     */
    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }
}
