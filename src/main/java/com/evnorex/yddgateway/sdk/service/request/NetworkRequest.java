/*
 * Describes a network (port group) to create. It names the switch by name and type, gives the port
 * count and auto-expand flag and the binding type, and gives VLAN settings either as a single ID
 * or as a range text. The fields are independent plain values, and nothing here enforces which
 * combination goes with which switch or VLAN type.
 */
package com.evnorex.yddgateway.sdk.service.request;

/**
 * 网络（端口组）请求
 */
public class NetworkRequest {

    /**
     * 名称
     */
    private String name;

    /**
     * 宿主机名称，标准交换机时使用
     */
    private String hostName;

    /**
     * 交换机名称
     */
    private String vsName;

    /**
     * 交换机类型
     */
    private String switchType;

    /**
     * 自动扩展
     */
    private Boolean autoExpand;

    /**
     * 端口数
     */
    private Integer numPorts;

    /**
     * 端口组绑定类型
     */
    private String portGroupType;

    /**
     * VLAN类型
     */
    private String vlanType;

    /**
     * VLAN ID
     */
    private Integer vlanId;

    /**
     * VLAN范围
     */
    private String vlanRange;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getVsName() {
        return vsName;
    }

    public void setVsName(String vsName) {
        this.vsName = vsName;
    }

    public String getSwitchType() {
        return switchType;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }

    public Boolean getAutoExpand() {
        return autoExpand;
    }

    public void setAutoExpand(Boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    /**
     * Boxed, so an unset port count reads as null rather than 0.
     */
    public Integer getNumPorts() {
        return numPorts;
    }

    public void setNumPorts(Integer numPorts) {
        this.numPorts = numPorts;
    }

    public String getPortGroupType() {
        return portGroupType;
    }

    public void setPortGroupType(String portGroupType) {
        this.portGroupType = portGroupType;
    }

    public String getVlanType() {
        return vlanType;
    }

    public void setVlanType(String vlanType) {
        this.vlanType = vlanType;
    }

    /**
     * Null when no single VLAN ID was given; callers must handle that before unboxing.
     */
    public Integer getVlanId() {
        return vlanId;
    }

    public void setVlanId(Integer vlanId) {
        this.vlanId = vlanId;
    }

    /**
     * Kept as free text; its format is not parsed or checked here.
     */
    public String getVlanRange() {
        return vlanRange;
    }

    public void setVlanRange(String vlanRange) {
        this.vlanRange = vlanRange;
    }
}
