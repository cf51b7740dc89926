/*
 * Lists the channels a call can travel over; getByName matches case-insensitively, so "kafka"
 * gives KAFKA, and returns null for a blank or unknown name.
 */
package com.evnorex.yddgateway.core.enums;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public enum AgentChannel {
    /**
     * ecc-agent
     */
    ECC,
    /***
     * kafka客户端
     */
    KAFKA,
    /***
     * 走网关
     */
    DEFAULT;

    public static AgentChannel getByName(String name){
        if (StringUtils.isNotBlank(name)) {
            return Arrays.stream(AgentChannel.values()).filter(agentChannel -> name.equalsIgnoreCase(agentChannel.name())).findFirst().orElse(null);
        }
        return null;
    }
}
