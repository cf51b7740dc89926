/*
 * Signs requests for the ALIYUN signature type by adding the common query parameters to params,
 * then signing all of them with getCommonSign and the access map's SK. The result is stored as the
 * Signature parameter. The constructor hands the region manager to the base class so setEndpoint
 * can resolve endpoint placeholders.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.alibaba.fastjson.JSON;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractPublicCloudSignatureHandler;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.jooq.tools.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AliyunSignatureHandler extends AbstractPublicCloudSignatureHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AliyunSignatureHandler.class);

    private static final String VERSION_2014_05_26 = "2014-05-26";

    public AliyunSignatureHandler(@Autowired RegionManager regionManager) {
        super.setRegionManager(regionManager);
    }

    @Override
    public String getProvider() {
        return SignatureType.ALIYUN.name();
    }

    @Override
    public void publicCloudSignature(InvokeConfigBO invokeConfigBO, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(access)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "认证参数不能为空");
        }

        // 增加阿里云签名参数
        params.put(ACTION, String.valueOf(params.get(ACTION)));
        Object version = params.get(VERSION);
        // A missing or blank Version falls back to the fixed default; any other value is kept as
        // its string form.
        params.put(VERSION, version == null || StringUtils.isBlank(String.valueOf(version)) ? VERSION_2014_05_26 : String.valueOf(version));
        params.put(ACCESS_KEY_ID, access.get(AK));
        params.put(TIMESTAMP, formatIso8601Date(new Date()));
        params.put(SIGNATURE_METHOD, HMAC_SHA1);
        params.put(SIGNATURE_VERSION, SIGNATURE_VERSION_1_0);
        // The random nonce and the current timestamp give each request a different signature.
        params.put(SIGNATURE_NONCE, UUID.randomUUID().toString());
        params.put(FORMAT, JSON_STR);
        // Computed last, so it covers the caller's params and every field added above, but not
        // itself.
        params.put(SIGNATURE, getCommonSign(params, access.get(SK)));

        LOGGER.info("check:{}", JSON.toJSONString(params));
    }
}
