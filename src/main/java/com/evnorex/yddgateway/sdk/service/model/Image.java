/*
 * Holder for one image returned in the list from ResourceFetchService.vCenterImages. The minimum
 * disk and memory are boxed, so null means no minimum was set; their units are not fixed here.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 镜像
 */
public class Image {

    /**
     * Identifier of the image, held as a string like other model morids.
     */
    private String morid;

    /**
     * 名称
     */
    private String name;

    private Long minDisk;

    private Integer minMemory;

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

    public Long getMinDisk() {
        return minDisk;
    }

    public void setMinDisk(Long minDisk) {
        this.minDisk = minDisk;
    }

    public Integer getMinMemory() {
        return minMemory;
    }

    public void setMinMemory(Integer minMemory) {
        this.minMemory = minMemory;
    }
}
