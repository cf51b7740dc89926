/*
 * Result type of ResourceFetchService.vCenterESXHostsStorage. It pairs the datastore list with a
 * list of HostDataStoreRef entries relating hosts to datastores. Either list may be null until
 * set.
 */
package com.evnorex.yddgateway.sdk.service.model;

import java.util.List;

/**
 * 主机数据存储
 */
public class HostStrorageSensor {

    /**
     *存储
     */
    private List<DataStore> storage;

    /**
     *存储主机参照信息
     */
    private List<HostDataStoreRef> storageHostRef;


    public List<DataStore> getStorage() {
        return storage;
    }

    public void setStorage(List<DataStore> storage) {
        this.storage = storage;
    }

    public List<HostDataStoreRef> getStorageHostRef() {
        return storageHostRef;
    }

    public void setStorageHostRef(List<HostDataStoreRef> storageHostRef) {
        this.storageHostRef = storageHostRef;
    }
}
