/*
 * Holder for one datastore's name, identifier, space figures, accessibility, disk type and
 * multi-host access flag. Every numeric and flag field is boxed, so null means the value was not
 * set, distinct from zero or false. Units of freespace and capacity are not fixed here and follow
 * whatever the filling code supplies.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 数据存储
 */
public class DataStore {

    /**
     * Display name of the datastore.
     */
    private String name;
    /**
     * 剩余空间
     */
    private Long freespace;
    /**
     * 容量
     */
    private Long capacity;
    /**
     * 是否可用
     */
    private Boolean accessible;

    /**
     * Identifier for the datastore, held as a string like the morid of the other model types.
     */
    private String morid;
    /**
     * 磁盘类型
     */
    private String  type;
    /**
     * 多主机接入支持
     */
    private Boolean  multipleHostAccess;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFreespace() {
        return freespace;
    }

    public void setFreespace(Long freespace) {
        this.freespace = freespace;
    }

    public Long getCapacity() {
        return capacity;
    }

    public void setCapacity(Long capacity) {
        this.capacity = capacity;
    }

    public Boolean getAccessible() {
        return accessible;
    }

    public void setAccessible(Boolean accessible) {
        this.accessible = accessible;
    }

    public String getMorid() {
        return morid;
    }

    public void setMorid(String morid) {
        this.morid = morid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getMultipleHostAccess() {
        return multipleHostAccess;
    }

    public void setMultipleHostAccess(Boolean multipleHostAccess) {
        this.multipleHostAccess = multipleHostAccess;
    }
}
