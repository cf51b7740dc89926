/*
 * Describes a distributed switch to create: its name, how many uplinks it has, and whether a port
 * group is made with it. All fields are boxed, so each one is null until it is set.
 */
package com.evnorex.yddgateway.sdk.service.request;

/**
 * 分布式交换机请求
 */
public class DvsRequest {

    /**
     * 名称
     */
    private String name;

    /**
     * 上行链路数
     */
    private Integer upLinkNums;

    /**
     * 是否同时创建端口组
     */
    private Boolean createPortGroup;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUpLinkNums() {
        return upLinkNums;
    }

    /**
     * Null and 0 are different states here; nothing checks that the count is positive.
     */
    public void setUpLinkNums(Integer upLinkNums) {
        this.upLinkNums = upLinkNums;
    }

    /**
     * May return null; unboxing it in a condition throws NullPointerException when the flag was
     * never set.
     */
    public Boolean getCreatePortGroup() {
        return createPortGroup;
    }

    public void setCreatePortGroup(Boolean createPortGroup) {
        this.createPortGroup = createPortGroup;
    }
}
