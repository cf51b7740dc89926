/*
 * Fills params with this provider's common query fields: timestamp, a fixed API version, action,
 * access key id, the HMAC_SHA1 method, signature version, a random UUID nonce and JSON format. It
 * then adds a signature from the inherited getCommonSign keyed by SK, and headers are not used.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractPublicCloudSignatureHandler;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Unicloud 签名处理器
 */
@Service
public class UnicloudSignatureHandler extends AbstractPublicCloudSignatureHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(UnicloudSignatureHandler.class);

	private static final String VERSION_2019_06_30 = "2019-06-30";


	public UnicloudSignatureHandler(@Autowired RegionManager regionManager) {
		super.setRegionManager(regionManager);
	}

	/**
	 * Unicloud 公有云签名
	 */
	@Override
	public void publicCloudSignature(InvokeConfigBO invokeConfigBO, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
		if (CollectionUtils.isEmpty(access)) {
			throw new StoreBizException(ResultCode.PARAM_NULL, "认证参数不能为空");
		}
		// Each field overwrites any caller value with the same key, so a caller-supplied version
		// is replaced by the fixed one.
		params.put(TIMESTAMP, formatIso8601Date(new Date()));
		params.put(VERSION, VERSION_2019_06_30);
		// String.valueOf turns a missing action into the text "null".
		params.put(ACTION, String.valueOf(params.get(ACTION)));
		params.put(ACCESS_KEY_ID, access.get(AK));
		params.put(SIGNATURE_METHOD, HMAC_SHA1);
		params.put(SIGNATURE_VERSION, SIGNATURE_VERSION_1_0);
		params.put(SIGNATURE_NONCE, UUID.randomUUID().toString());
		params.put(FORMAT, JSON_STR);
		// Signed last, so the signature covers every field set above.
		params.put(SIGNATURE, getCommonSign(params, access.get(SK)));
	}

	@Override
	public String getProvider() {
		return SignatureType.UNICLOUD.name();
	}
}
