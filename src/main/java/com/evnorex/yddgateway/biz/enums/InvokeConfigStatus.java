/*
 * Lists the three states an invoke configuration can be in, each with a Chinese display label.
 */
package com.evnorex.yddgateway.biz.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum InvokeConfigStatus {

    ONLINE("已上线"),
    OFFLINE("未上线"),
    DELETED("已删除");

    private String desc;

    InvokeConfigStatus(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Matches constant names while ignoring case, so online gives ONLINE; blank or unknown input
     * returns null.
     */
    public static InvokeConfigStatus getByName(String name) {
        if (StringUtils.isNotBlank(name)) {
            return Arrays.stream(InvokeConfigStatus.values()).filter(invokeConfigStatus -> name.equalsIgnoreCase(invokeConfigStatus.name())).findFirst()
                    .orElse(null);
        }
        return null;
    }
}
