/*
 * Signs an outgoing call for one provider, picking the scheme from the HTTP method. A GET gets
 * Nonce, Timestamp, SecretId and a Base64 HMAC-SHA1 Signature merged into params. Any other method
 * gets a TC3-HMAC-SHA256 Authorization header plus action, version, region and timestamp headers
 * instead. publicCloudSignature reads AK, SK and ENDPOINT from the access map and hands them to
 * one of the two private paths. The non-GET path hashes a body rendered by VelocityTemplate from
 * the invoke config's template and params, and the public static helpers keep no state and turn
 * any crypto failure into a StoreBizException with UNKNOWN_EXCEPTION.
 */
package com.evnorex.yddgateway.biz.signature.handler;

import com.google.common.collect.Maps;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RegionManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.SignatureType;
import com.evnorex.yddgateway.biz.signature.AbstractPublicCloudSignatureHandler;
import com.evnorex.yddgateway.biz.template.VelocityTemplate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 腾讯云 签名处理器
 */
@Service
public class QcloudSignatureHandler extends AbstractPublicCloudSignatureHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(QcloudSignatureHandler.class);

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Algorithm label that opens both the string to sign and the Authorization header of the
     * non-GET path.
     */
    private static final String TC3_HMAC_SHA256 = "TC3-HMAC-SHA256";

    /**
     * URI and scope terminator of the TC3 scheme; tc3_request is also the last step of the HMAC
     * key chain.
     */
    private static final String CANONICAL_URI = "/";
    private static final String TC3_REQUEST = "tc3_request";

    private static final String LINEFEED = "\n";

    /**
     * JCA algorithm name passed to sign on the GET path.
     */
    private static final String HMACSHA1 = "HmacSHA1";

    /**
     * Renders the non-GET request body from the invoke config's template and params; the SHA-256
     * of that text goes into the canonical request.
     */
    @Autowired
    private VelocityTemplate velocityTemplate;

    @Override
    public String getProvider() {
        return SignatureType.QCLOUD.name();
    }

    /**
     * Spring injects RegionManager through the constructor, and it is passed to the base class
     * through its setter.
     */
    public QcloudSignatureHandler(@Autowired RegionManager regionManager) {
        super.setRegionManager(regionManager);
    }

    /**
     * Throws PARAM_NULL when access is null or empty. The method check is an exact, case-sensitive
     * match on "GET", so every other value, a lower-case "get" or null included, takes the
     * HMAC-SHA256 path.
     */
    @Override
    public void publicCloudSignature(InvokeConfigBO invokeConfigBO, Map<String, String> access,
                                     Map<String, String> headers, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(access)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "认证参数不能为空");
        }
        // None of the three values is checked for null here; each path uses them as given.
        String ak = access.get(AK);
        String sk = access.get(SK);
        String endpoint = access.get(ENDPOINT);

        if (RequestMethod.GET.name().equals(invokeConfigBO.getRequestMethod())) {
            // hmac-sha1
            signatureGet(ak, sk, endpoint, params);

        } else {
            // hmac-sha256
            signaturePost(ak, sk, endpoint, headers, params, invokeConfigBO);
        }

    }

    private void signatureGet(String ak, String sk, String endpoint, Map<String, Object> params) {
        // Copies params before sorting; Collectors.toMap throws NullPointerException on a null
        // value, so every entry in params must be non-null.
        Map<String, Object> signMap = params.keySet().stream().collect(Collectors.toMap(key -> key, params::get));
        // TreeMap orders keys in case-sensitive String order, so upper-case keys sort first, e.g.
        // "Nonce" before "SecretId" before "limit".
        TreeMap<String, Object> treeMap = new TreeMap<>(signMap);
        // Nonce is a positive int, drawn from a new Random each call.
        Integer nonce = new Random().nextInt(Integer.MAX_VALUE) + 1;
        // Seconds since the epoch, not milliseconds.
        Long timestamp = System.currentTimeMillis() / 1000;
        // 增加生成签名所需要的公共参数
        treeMap.put("Nonce", nonce);
        treeMap.put(TIMESTAMP, timestamp);
        treeMap.put("SecretId", ak);
        // These three are copied from params as they are; a missing Action or Version puts null
        // into the map, and getStringToSign then fails on toString. Region is left out when
        // missing, as for a global API.
        treeMap.put(ACTION, params.get(ACTION));
        treeMap.put(VERSION, params.get(VERSION));
        Optional.ofNullable(params.get("Region")).ifPresent(region -> treeMap.put("Region", region));
        // The string to sign covers every entry, the common ones included, but not Signature,
        // which is only added after signing.
        String stringToSign = getStringToSign(treeMap, endpoint);
        String sign = sign(stringToSign, sk, HMACSHA1);
        treeMap.put(SIGNATURE, sign);
        // Writes the sorted entries back, so params ends up with its own values plus the common
        // keys and Signature.
        params.putAll(treeMap);
    }

    private void signaturePost(String ak, String sk, String endpoint, Map<String, String> headers,
                               Map<String, Object> params, InvokeConfigBO invokeConfigBO) {
        // The service name is the text before the first dot, e.g. "abc.example.com" gives "abc";
        // an endpoint with no dot makes indexOf return -1 and substring throw.
        String service = endpoint.substring(0, endpoint.indexOf("."));

        // A missing Region becomes an empty string and is still sent as an empty X-TC-Region
        // header; a missing Action or Version becomes the text "null" through String.valueOf.
        String region = params.get("Region") == null ? "" : String.valueOf(params.get("Region"));
        String action = String.valueOf(params.get(ACTION));
        String version = String.valueOf(params.get(VERSION));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 注意时区，否则容易出错
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Appending "000" turns the second count back into milliseconds, so the UTC day in the
        // scope matches the truncated timestamp, e.g. 1700000000 becomes 1700000000000.
        String date = sdf.format(new Date(Long.parseLong(timestamp + "000")));

        // ************* 步骤 1：拼接规范请求串 *************
        String httpRequestMethod = invokeConfigBO.getRequestMethod();
        String contentType = invokeConfigBO.getContentType();
        // Only content-type and host are signed; the Content-Type and Host headers set below reuse
        // the same variables, so they carry the signed values.
        String canonicalHeaders = "content-type:" + contentType + LINEFEED + "host:"
                + endpoint + LINEFEED;
        String signedHeaders = "content-type;host";
        String body = velocityTemplate.evaluate(invokeConfigBO.getTemplate(), params);
        String hashedRequestPayload = sha256Hex(body);
        // Canonical request lines: method, "/", an empty query string, the header block (which
        // ends in its own linefeed, so a blank line follows), the signed header names and the
        // payload hash.
        String canonicalRequest = httpRequestMethod + LINEFEED + CANONICAL_URI + LINEFEED + "" + LINEFEED
                + canonicalHeaders + LINEFEED + signedHeaders + LINEFEED + hashedRequestPayload;

        // ************* 步骤 2：拼接待签名字符串 *************
        String credentialScope = date + "/" + service + "/" + TC3_REQUEST;
        String hashedCanonicalRequest = sha256Hex(canonicalRequest);
        String stringToSign = TC3_HMAC_SHA256 + LINEFEED + timestamp + LINEFEED + credentialScope + LINEFEED
                + hashedCanonicalRequest;

        // ************* 步骤 3：计算签名 *************
        byte[] secretDate = hmac256(("TC3" + sk).getBytes(invokeConfigBO.getDataCharset()), date);
        byte[] secretService = hmac256(secretDate, service);
        byte[] secretSigning = hmac256(secretService, TC3_REQUEST);
        String signature = DatatypeConverter.printHexBinary(hmac256(secretSigning, stringToSign)).toLowerCase();

        // ************* 步骤 4：拼接 Authorization *************
        String authorization = TC3_HMAC_SHA256 + " Credential=" + ak + "/" + credentialScope
                + ", " + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signature;

        Map<String, String> headerMap = Maps.newHashMap();
        headerMap.put("Authorization", authorization);
        headerMap.put("Content-Type", contentType);
        headerMap.put("Host", endpoint);
        headerMap.put("X-TC-Action", action);
        headerMap.put("X-TC-Timestamp", timestamp);
        headerMap.put("X-TC-Version", version);
        headerMap.put("X-TC-Region", region);
        // Adds only headers the caller has not already set, so a caller-supplied value under the
        // same key, Authorization included, is kept and the generated one is dropped.
        headerMap.keySet().stream().filter(key -> !headers.containsKey(key)).forEach(key -> headers.put(key,
                headerMap.get(key)));

    }

    /**
     * Returns the raw 32-byte HMAC-SHA256 of msg's UTF-8 bytes; any failure, such as an empty key,
     * is logged and rethrown as StoreBizException.
     */
    public static byte[] hmac256(byte[] key, String msg) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secretKeySpec);
            return mac.doFinal(msg.getBytes(UTF8));
        } catch (Exception e) {
            LOGGER.error("hmac256 error , msg={}, Exception= {}", msg, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes, always 64 characters.
     */
    public static String sha256Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(s.getBytes(UTF8));
            return DatatypeConverter.printHexBinary(d).toLowerCase();
        } catch (Exception e) {
            LOGGER.error("hmac256 error , msg={}, Exception= {}", s, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Builds "GET" + endpoint + "/?" followed by key=value pairs joined with "&" in the map's
     * order, with no URL encoding; the final substring drops the trailing "&". E.g. endpoint
     * "a.example.com" with {Action=X, Nonce=5} gives "GETa.example.com/?Action=X&Nonce=5".
     */
    public static String getStringToSign(TreeMap<String, Object> params, String endpoint) {
        StringBuilder s2s = new StringBuilder("GET" + endpoint + "/?");
        // 签名时要求对参数进行字典排序，此处用TreeMap保证顺序
        for (String k : params.keySet()) {
            s2s.append(k).append("=").append(params.get(k).toString()).append("&");
        }
        return s2s.toString().substring(0, s2s.length() - 1);
    }

    /**
     * HMAC with the named JCA algorithm, keyed by the UTF-8 bytes of key, returned as Base64
     * rather than hex.
     */
    public static String sign(String s, String key, String method) {
        try {
            Mac mac = Mac.getInstance(method);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(UTF8), mac.getAlgorithm());
            mac.init(secretKeySpec);
            byte[] hash = mac.doFinal(s.getBytes(UTF8));
            return DatatypeConverter.printBase64Binary(hash);
        } catch (Exception e) {
            LOGGER.error("sign error , msg={}, Exception= {}", s, e);
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage());
        }

    }

}
