/*
 * Adds this provider's signing fields to params on every call, whatever the HTTP method: access
 * key id, the HmacSHA256 method name, signature version 1 and a UTC timestamp, then a signature
 * over all of them. getCommonSign overrides the base version and maps "__POINT__" in keys to ".".
 * It then sorts the keys, percent-encodes each pair, signs "GET\n/iaas/\n" plus that query with
 * HMAC-SHA256 keyed by SK, and URL-encodes the Base64 result. Headers are never touched, and the
 * only shared state is the static date formatter.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.alibaba.fastjson.JSON;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractPublicCloudSignatureHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Qingcloud 签名处理器
 */
@Service
public class QingcloudSignatureHandler extends AbstractPublicCloudSignatureHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(QingcloudSignatureHandler.class);

    private static final String POINT = ".";
    /**
     * The placeholder becomes a dot only in the copy used for signing; the keys in params keep
     * "__POINT__".
     */
    private static final String __POINT__ = "__POINT__";

	private static final String ACCESS_KEY_ID = "access_key_id";

	private static final String SIGNATURE_METHOD = "signature_method";

	private static final String SIGNATURE_VERSION = "signature_version";

	private static final String TIME_STAMP = "time_stamp";

    /**
     * Stored as an Integer; String.valueOf turns it into "1" in the signed string.
     */
    private static final Integer SIGNATURE_VERSION_1 = 1;

    private static final String SIGNATURE = "signature";

	private static final String SHA256 = "HmacSHA256";

	/**
	 * SimpleDateFormat is not thread-safe, and this static instance is shared by all requests in
	 * this singleton service, so it is used under its own lock.
	 */
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	static {
		// 时间戳以 'Z' 结尾，需按 UTC 格式化
		SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public QingcloudSignatureHandler(@Autowired RegionManager regionManager) {
		super.setRegionManager(regionManager);
	}

	@Override
	public String getProvider() {
		return SignatureType.QINGCLOUD.name();
	}

	/**
	 * Qingcloud 公有云签名
	 */
	@Override
	public void publicCloudSignature(InvokeConfigBO invokeConfigBO, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
		if (CollectionUtils.isEmpty(access)) {
			throw new StoreBizException(ResultCode.PARAM_NULL, "认证参数不能为空");
		}
		params.put(ACCESS_KEY_ID, access.get(AK));
		params.put(SIGNATURE_METHOD, SHA256);
		params.put(SIGNATURE_VERSION, SIGNATURE_VERSION_1);
		synchronized (SIMPLE_DATE_FORMAT) {
			params.put(TIME_STAMP, SIMPLE_DATE_FORMAT.format(new Date()));
		}
		// Signed after the four fields above are in place, so they are covered; the signature is
		// stored already percent-encoded.
		params.put(SIGNATURE, getCommonSign(params, access.get(SK)));
		LOGGER.info("check:{}", JSON.toJSONString(params));
	}

	@Override
	protected String getCommonSign(Map<String, Object> signParam, String sk) {
        // Works on a copy; if two keys collapse to the same name, e.g. "a__POINT__b" and "a.b",
        // whichever the loop meets last wins.
        Map<String, Object> param = new HashMap<>();
		for (String key : signParam.keySet()) {
            param.put(key.replace(__POINT__, POINT), signParam.get(key));
		}
		// Case-sensitive String order, so upper-case keys sort before lower-case ones.
		String[] sortedKeys = param.keySet().stream().sorted().toArray(String[]::new);
		StringBuilder sortParam = new StringBuilder();
		for (String key : sortedKeys) {
			// Each pair gets a leading "&", and substring(1) drops the first one; a null value is
			// signed as the text "null".
			sortParam.append("&").append(percentEncode(key)).append("=").append(percentEncode(String.valueOf(param.get(key))));
		}
		StringBuilder stringToSign = new StringBuilder(RequestMethod.GET.name()).append("\n").append("/iaas/").append("\n")
			                             .append(sortParam.toString().substring(1));
		try {
			Mac mac = Mac.getInstance(SHA256);
			// A null SK fails inside the try and comes out as StoreBizException with the cause
			// attached.
			mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8.name()), SHA256));
			byte[] signData = mac.doFinal(stringToSign.toString().getBytes(StandardCharsets.UTF_8.name()));
			String sign = new String(Base64.encodeBase64(signData));
			// Base64 contains no spaces, so plain URLEncoder output is enough here: "+", "/" and
			// "=" become %2B, %2F and %3D.
			return percentEncodeSimple(sign);
		} catch (Exception e) {
			LOGGER.error("sign error , Exception={}", e.getMessage());
			throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "签名失败", e);
		}
	}

	@Override
	protected String percentEncode(String value) {
		try {
			return value != null ? URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20") : null;
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("percentEncode error, value={} , Exception={}", value, e);
			throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "percentEncode error");
		}
	}

	protected String percentEncodeSimple(String value) {
		try {
			return value != null ? URLEncoder.encode(value, StandardCharsets.UTF_8.name()) : null;
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("percentEncode error, value={} , Exception={}", value, e);
			throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "percentEncode error");
		}
	}
}
