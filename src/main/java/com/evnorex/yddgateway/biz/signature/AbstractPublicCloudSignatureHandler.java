/*
 * Provides the shared flow for handlers that sign with an access key pair. doSignature first lets
 * setEndpoint fill the access map's endpoint from a region lookup when the configured endpoint
 * holds a placeholder, then swaps a null params for a new map and hands off to the subclass's
 * publicCloudSignature. Subclasses build parameter signatures with getCommonSign: it sorts and
 * percent-encodes the parameters into a fixed GET string and signs that with HMAC-SHA1, keyed by
 * the secret plus "&". They get UTC timestamps from formatIso8601Date. setRegionManager must be
 * called before setEndpoint needs a lookup; the concrete handlers call it in their constructors.
 */
package com.evnorex.yddgateway.biz.signature;

import com.google.common.collect.Maps;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.dal.model.RegionDO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 公有云签名抽象类
 *
 */
public abstract class AbstractPublicCloudSignatureHandler extends AbstractSignatureHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPublicCloudSignatureHandler.class);

    /**
     * 公有云认证信息
     */
    public static final String AK = "AK";
    public static final String SK = "SK";

    /**
     * The T and Z are literal text, so the result is only right when formatted in UTC, which
     * formatIso8601Date enforces.
     */
    public static final String ISO8601_DATE_FORMAT="yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Joins the parts of the string to sign, and is appended to the secret to form the HMAC key.
     */
    protected static final String SEPARATOR = "&";

    /**
     * 签名算法
     */
    protected static final String ALGORITHM = "HmacSHA1";

    protected static final String ACTION = "Action";
    protected static final String VERSION = "Version";
    protected static final String ACCESS_KEY_ID = "AccessKeyId";
    protected static final String TIMESTAMP = "Timestamp";
    protected static final String SIGNATURE_METHOD = "SignatureMethod";
    protected static final String HMAC_SHA1 = "HMAC-SHA1";
    protected static final String SIGNATURE_VERSION = "SignatureVersion";
    protected static final String SIGNATURE_VERSION_1_0 = "1.0";
    protected static final String SIGNATURE_NONCE = "SignatureNonce";
    protected static final String FORMAT = "Format";
    protected static final String JSON_STR = "JSON";
    protected static final String SIGNATURE = "Signature";


    /**
     * Stays null until setRegionManager runs; setEndpoint uses it only when a placeholder is
     * found.
     */
    private RegionManager regionManager;

    public void setRegionManager(RegionManager regionManager) {
        this.regionManager = regionManager;
    }

    public static String formatIso8601Date(Date date) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat df = new SimpleDateFormat(ISO8601_DATE_FORMAT);
        df.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return df.format(date);
    }


    @Override
    public void doSignature(InvokeConfigBO invokeConfigBO, String provider, String product, String regionCode, Map<String, String> access, Map<String, String> headers, Map<String, Object> params) {
        // Runs before the subclass so any endpoint resolved from the region is already in access
        // when the request is signed.
        setEndpoint(invokeConfigBO.getEndpoint(), provider, product, regionCode, access);
        // 如果参数为空，给一个空 Map
        if (params == null) {
            // A null params becomes a new mutable map, so subclasses can always put signature
            // fields into it; an empty caller map is signed in place like any other.
            params = Maps.newHashMap();
        }
        publicCloudSignature(invokeConfigBO, access, headers, params);
    }

    /**
     * Subclasses add their signature fields to params or headers; params is never null here.
     */
    public abstract void publicCloudSignature(InvokeConfigBO invokeConfigBO, Map<String, String> access, Map<String, String> headers, Map<String, Object> params);

    /**
     * 设置 AccessKey 中的 Endpoint
     * @param endpoint
     * @param provider
     * @param product
     * @param regionCode
     * @param access
     */
    @Override
    public void setEndpoint(String endpoint, String provider, String product, String regionCode, Map<String, String> access) {
        // 如果access为空或者已经存在endpoint，则直接返回
        if (!CollectionUtils.isEmpty(access) && !access.containsKey(ENDPOINT)) {
            // 如果针对端点进行参数化
            if (ENDPOINT_PLACEHOLDER.stream().anyMatch(endpoint::contains)) {
                RegionDO regionDO = regionManager.getByProviderProductRegion(provider, product, regionCode);
                if (regionDO == null) {
                    // A missing region fails the call instead of leaving the placeholder
                    // unresolved.
                    throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("未找到供应商 %s 产品 %s 区域 %s 对应的调用终端地址", provider, product, regionCode));
                }
                // Writes into the caller's access map; an endpoint value already present is never
                // overwritten.
                access.put(ENDPOINT, regionDO.getEndpoint());
            }
        }
    }


    /**
     * 阿里云签名方式
     *
     * @param signParam
     * @return java.lang.String
     */
    protected String getCommonSign(Map<String, Object> signParam, String sk) {
        // 先对鉴权参数按照字典排序
        String[] sortedKeys = signParam.keySet().stream().sorted().toArray(String[]::new);

        // The result has the form "GET&%2F&" plus the encoded query. The method part is always
        // GET, whatever the real request method is.
        StringBuilder stringToSign = new StringBuilder(); // 加密原串
        // 固定参数
        stringToSign.append(RequestMethod.GET.name()).append(SEPARATOR);
        stringToSign.append(percentEncode("/")).append(SEPARATOR);

        StringBuilder canonicalizedQueryString = new StringBuilder(); // 排序的请求参数字典
        // Keys are sorted in natural String order, so uppercase sorts before lowercase. Each pair
        // gets a leading "&", e.g. Action=X and Format=JSON give "&Action=X&Format=JSON". Values
        // pass through String.valueOf, so a null value is signed as "null".
        for (String key : sortedKeys) {
            canonicalizedQueryString.append("&").append(percentEncode(key)).append("=")
                    .append(percentEncode(String.valueOf(signParam.get(key))));
        }

        // substring(1) drops the first "&", so signParam must not be empty. The whole query is
        // then encoded a second time, turning "=" into "%3D" and "&" into "%26".
        stringToSign.append(percentEncode(canonicalizedQueryString.toString().substring(1)));
        LOGGER.info("stringToSign = " + stringToSign);

        try {
            // 根据 SK 加密
            String key = sk + SEPARATOR;
            // The key is the SK followed by "&". HMAC-SHA1 yields 20 bytes, which Base64 turns
            // into a 28-character signature.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8.name()), ALGORITHM));
            byte[] signData = mac.doFinal(stringToSign.toString().getBytes(StandardCharsets.UTF_8.name()));
            return new String(Base64.encodeBase64(signData));
        } catch (Exception e) {
            LOGGER.error("sign error , Exception={}", e.getMessage());
            // Any failure while signing is wrapped with its cause, so callers see a single
            // exception type.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "签名失败", e);
        }
    }


    /**
     * URL 编码
     *
     * @param value 待编码的字符串
     * @return java.lang.String
     */
    protected String percentEncode(String value) {
        // Turns URLEncoder's form encoding into percent encoding: "a b*~" becomes "a+b*%7E", then
        // "a%20b%2A~". A literal "+" in the input is already "%2B", so the replacement does not
        // touch it. A null value returns null.
        try {
            // 使用URLEncoder.encode编码后的结果是“+”，替换成“%20”
            return value != null ? URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20").replace("*", "%2A").replace("%7E", "~") : null;
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("percentEncode error, value={} , Exception={}", value, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "percentEncode error");
        }
    }
}
