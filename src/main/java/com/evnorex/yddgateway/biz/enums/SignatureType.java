/*
 * Picks a signature scheme from a provider string; each constant owns the set of provider strings
 * it serves.
 */
package com.evnorex.yddgateway.biz.enums;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public enum SignatureType {

    /**
     * 服务提供商签名方式
     */
    ALIYUN(Sets.newHashSet("aliyun")),

    BASE_TOKEN(Sets.newHashSet("f5 network", "")),

    TOKEN(Sets.newHashSet("fusioncloud", "cloudos", "manageone", "zyb")),

    HUAWEI(Sets.newHashSet("huawei")),

    QCLOUD(Sets.newHashSet("qcloud")),

    QINGCLOUD(Sets.newHashSet("qingcloud")),

    UNICLOUD(Sets.newHashSet("unicloud")),

    CLOUDJ(Sets.newHashSet("cloudboot"));


    private final Set<String> providers;


    SignatureType(Set<String> providers) {
        this.providers = providers;
    }

    /**
     * Lookup is an exact, case-sensitive contains on each set, unlike the case-insensitive lookups
     * in the other enums. Blank input or an unlisted provider returns null. No string appears in
     * two sets, so declaration order does not change the result.
     */
    public static SignatureType getByProvider(String provider) {
        if (StringUtils.isNotBlank(provider)) {
            return Arrays.stream(SignatureType.values()).filter(signatureType -> signatureType.providers.contains(provider)).findFirst()
                    .orElse(null);
        }
        return null;
    }

}
