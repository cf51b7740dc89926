/*
 * Plain holder for one datacenter. VmwareConvert.getDataCenter fills morid, name and type from the
 * vijava Datacenter and its reference. The folders value stays null until a caller sets it.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 数据中心
 */
public class DataCenter {

    /**
     * 主键ID
     */
    private String morid;
    /**
     * 数据中心的名称
     */
    private String name;

    /**
     * The managed object reference's type string, as set by getDataCenter.
     */
    private String type;

    /**
     * Optional folder references; null unless set separately from the basic conversion.
     */
    private DataCenterFolder folders;

    public DataCenterFolder getFolders() {
        return folders;
    }

    public void setFolders(DataCenterFolder folders) {
        this.folders = folders;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

}
