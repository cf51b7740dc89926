/*
 * Describes one virtual disk: name, description, disk object id, the owning virtual machine's
 * morid, capacity and connection status.
 */
package com.evnorex.yddgateway.sdk.service.model;

/**
 * 云硬盘（虚机的虚拟磁盘）
 */
public class Cbs {

    /**
     * 名称
     */
    private String name;

    /**
     * 描述
     */
    private String description;

    /**
     * 磁盘对象ID
     */
    private String diskObjectId;

    /**
     * 所属虚机morid
     */
    private String instanceEntityId;

    /**
     * 容量，单位KB
     */
    private Long size;

    /**
     * 连接状态
     */
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiskObjectId() {
        return diskObjectId;
    }

    public void setDiskObjectId(String diskObjectId) {
        this.diskObjectId = diskObjectId;
    }

    public String getInstanceEntityId() {
        return instanceEntityId;
    }

    /**
     * Links the disk to its virtual machine by morid text; the same disk can also sit inside that
     * machine's cbsList.
     */
    public void setInstanceEntityId(String instanceEntityId) {
        this.instanceEntityId = instanceEntityId;
    }

    public Long getSize() {
        return size;
    }

    /**
     * Capacity in kilobytes, so 1048576 here is 1 GiB; divide by 1024 twice before comparing with
     * sizes in gigabytes. Null means unknown, not zero.
     */
    public void setSize(Long size) {
        this.size = size;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
