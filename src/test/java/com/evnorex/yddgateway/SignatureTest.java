/*
 * Checks the signing and auth step of serviceInvoke for several provider keys. Each request is
 * captured at a local server, and the test rebuilds the expected signature from the captured
 * query, headers and body. call writes one online service config and one region row pointing at a
 * freshly started server, then invokes that config with the given access map. query, encode, hmac,
 * hex and sha256 are the pieces the rebuilt signatures are made from. All servers in a test share
 * the seen list, so the n-th request is seen.get(n - 1) whichever server got it. port always holds
 * the latest server's port.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Each provider's signature handler signs the call that reaches the (local) cloud API; the test
 * works each signature out again from the provider's published signing rules.
 */
class SignatureTest extends GatewayTestBase {

    /**
     * The secret key every keyed call sends; the checks use it to recompute signatures.
     */
    private static final String SK = "secret-key-1";

    private final List<Seen> seen = new CopyOnWriteArrayList<>();

    /**
     * Port of the most recently started server. Each call, the fusioncloud test and the refusal
     * test overwrite it, and qcloudGetSignature reads it.
     */
    private int port;

    /**
     * A service config of the provider and one call to it; with access keys its endpoint is the
     * region endpoint, otherwise the server's address.
     */
    private CommonResult<Map<String, Object>> call(String provider, String service, String method, String path,
                                                   String template, Map<String, String> access,
                                                   Map<String, Object> params) throws Exception {
        // Each call starts a new server, so two calls in one test hit different ports.
        port = startServer(seen, request -> new Object[]{200, "{\"ok\":true}"});
        // With AK present the endpoint stays $endpoint, to be filled from the region row below;
        // the other access kinds go straight to this server.
        new InvokeFixture(this).api(provider, "ecs", null, service, "http", "application/json", null, null)
                .config(service, "http://" + (access != null && access.containsKey("AK") ? "$endpoint" : "127.0.0.1:" + port) + path,
                        method, template, null, null).online();
        // Deletes earlier rows for this provider, so code r1 resolves only to the server just
        // started.
        jdbcTemplate.update("DELETE FROM region WHERE provider = ?", provider);
        insert("INSERT INTO region (provider, product, region_code, endpoint) VALUES (?, 'ecs', 'r1', ?)",
                provider, "127.0.0.1:" + port);
        // heads is an empty map, and region code r1 matches the row inserted above.
        com.evnorex.yddgateway.service.dto.ServiceInvokeDTO dto = InvokeTest.serviceCall(provider, "ecs", service,
                access, new HashMap<>(), params);
        dto.setRegionCode("r1");
        return invokeService().serviceInvoke(dto);
    }

    private static Map<String, String> keys() {
        Map<String, String> access = new HashMap<>();
        access.put("AK", "access-key-1");
        access.put("SK", SK);
        return access;
    }

    /**
     * Splits the part after ? into a sorted map, decoding values but not names. A uri without ? is
     * parsed whole, because indexOf gives -1 and adding one gives 0; a pair without = throws.
     * TreeMap's ordering is the ordinal sort the canonical strings need, e.g. AccessKeyId before
     * Action.
     */
    private static TreeMap<String, String> query(String uri) {
        TreeMap<String, String> query = new TreeMap<>();
        for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * Percent-encodes from URLEncoder's form encoding: a space becomes %20 instead of +, * becomes
     * %2A, and ~ stays literal. For example, i-1 2 gives i-1%202.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Raw MAC bytes of the UTF-8 text under key, for a JCA algorithm name such as HmacSHA1 or
     * HmacSHA256.
     */
    private static byte[] hmac(String algorithm, byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hex, two digits per byte; a negative byte prints as unsigned, so -1 gives ff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Hex SHA-256 of the UTF-8 text, used for the body and canonical-request hashes in the POST
     * checks.
     */
    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The RPC signature (HMAC-SHA1 over GET&%2F&sorted query, key SK&) used by aliyun and unicloud. */
    private static String rpcSignature(TreeMap<String, String> query) throws Exception {
        // Signature is dropped because it is the value under test. Keys and values are encoded,
        // joined, and the joined string is encoded again, so InstanceId=i-1%202 becomes
        // InstanceId%3Di-1%25202.
        String canonical = query.entrySet().stream().filter(e -> !"Signature".equals(e.getKey()))
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue())).collect(Collectors.joining("&"));
        return Base64.getEncoder().encodeToString(hmac("HmacSHA1", (SK + "&").getBytes(StandardCharsets.UTF_8),
                "GET&%2F&" + encode(canonical)));
    }

    /**
     * Every placeholder is filled in by the gateway. Timestamp, InstanceId and Signature go
     * through $esc.url because they can hold characters such as the space in i-1 2.
     */
    private static final String RPC_TEMPLATE = "Action=$Action&Version=$Version&AccessKeyId=$AccessKeyId"
            + "&Timestamp=$esc.url($Timestamp)&SignatureMethod=$SignatureMethod&SignatureVersion=$SignatureVersion"
            + "&SignatureNonce=$SignatureNonce&Format=$Format&InstanceId=$esc.url($InstanceId)&Signature=$esc.url($Signature)";

    @Test
    void aliyunSignsTheQueryWithHmacSha1() throws Exception {
        CommonResult<Map<String, Object>> result = call("aliyun", "DescribeInstances", "GET", "/", RPC_TEMPLATE, keys(),
                InvokeTest.map("Action", "DescribeInstances", "InstanceId", "i-1 2"));

        assertTrue(result.isSuccess(), result.toString());
        TreeMap<String, String> query = query(seen.get(0).uri);
        assertEquals("access-key-1", query.get("AccessKeyId"));
        // Version and AccessKeyId are not in the params, so the test expects the handler to add
        // them before signing.
        assertEquals("2014-05-26", query.get("Version"));
        assertEquals(rpcSignature(query), query.get("Signature"));

        // A second call without InstanceId and with null params must be signed correctly too; its
        // request is seen.get(1), on the second server.
        assertTrue(call("aliyun", "DescribeRegions", "GET", "/", RPC_TEMPLATE.replace("&InstanceId=$esc.url($InstanceId)", ""),
                keys(), null).isSuccess());
        query = query(seen.get(1).uri);
        assertEquals("access-key-1", query.get("AccessKeyId"));
        assertEquals(rpcSignature(query), query.get("Signature"));
    }

    @Test
    void unicloudSignsTheQueryWithHmacSha1() throws Exception {
        CommonResult<Map<String, Object>> result = call("unicloud", "DescribeVms", "GET", "/", RPC_TEMPLATE, keys(),
                InvokeTest.map("Action", "DescribeVms", "InstanceId", "vm-1"));

        assertTrue(result.isSuccess(), result.toString());
        TreeMap<String, String> query = query(seen.get(0).uri);
        // Same RPC scheme and check, but with a different expected Version.
        assertEquals("2019-06-30", query.get("Version"));
        assertEquals(rpcSignature(query), query.get("Signature"));
    }

    @Test
    void qingcloudSignsTheIaasQueryWithHmacSha256() throws Exception {
        CommonResult<Map<String, Object>> result = call("qingcloud", "DescribeZones", "GET", "/iaas/",
                "action=$action&zone=$zone&access_key_id=$access_key_id&signature_method=$signature_method"
                        + "&signature_version=$signature_version&time_stamp=$esc.url($time_stamp)&signature=$signature",
                keys(), InvokeTest.map("action", "DescribeZones", "zone", "pek3"));

        assertTrue(result.isSuccess(), result.toString());
        TreeMap<String, String> query = query(seen.get(0).uri);
        // Names are used as they are and only values are encoded, with + turned into %20.
        String canonical = query.entrySet().stream().filter(e -> !"signature".equals(e.getKey()))
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20"))
                .collect(Collectors.joining("&"));
        // The string to sign joins GET, the path /iaas/ and the query with newlines; it is signed
        // with HMAC-SHA256 under SK and Base64-encoded.
        assertEquals(Base64.getEncoder().encodeToString(hmac("HmacSHA256", SK.getBytes(StandardCharsets.UTF_8),
                "GET\n/iaas/\n" + canonical)), query.get("signature"));
    }

    @Test
    void qcloudSignsGetWithHmacSha1() throws Exception {
        CommonResult<Map<String, Object>> result = call("qcloud", "DescribeZonesGet", "GET", "/",
                "Action=$Action&Version=$Version&Region=$Region&Limit=$Limit&Nonce=$Nonce&Timestamp=$Timestamp"
                        + "&SecretId=$SecretId&Signature=$esc.url($Signature)",
                keys(), InvokeTest.map("Action", "DescribeZones", "Version", "2017-03-12", "Region", "ap-guangzhou", "Limit", 5));

        assertTrue(result.isSuccess(), result.toString());
        // Checked before the next call starts a new server, so port still matches this request.
        assertEquals(qcloudGetSignature(query(seen.get(0).uri)), query(seen.get(0).uri).get("Signature"));

        // A global API has no Region; each call gets a fresh positive nonce.
        Map<String, Object> global = InvokeTest.map("Action", "DescribeRegions", "Version", "2017-03-12");
        assertTrue(call("qcloud", "DescribeRegionsGet", "GET", "/", "Action=$Action&Version=$Version&Nonce=$Nonce"
                + "&Timestamp=$Timestamp&SecretId=$SecretId&Signature=$esc.url($Signature)", keys(), global).isSuccess());
        // Five more calls to the same config hit the second server. With the call above that makes
        // six requests, seen.get(1) to seen.get(6).
        com.evnorex.yddgateway.service.dto.ServiceInvokeDTO again = InvokeTest.serviceCall("qcloud", "ecs", "DescribeRegionsGet",
                keys(), new HashMap<>(), global);
        again.setRegionCode("r1");
        for (int i = 0; i < 5; i++) {
            assertTrue(invokeService().serviceInvoke(again).isSuccess());
        }
        // subList(1, 7) takes those six, all on the server whose port qcloudGetSignature now
        // reads.
        List<TreeMap<String, String>> queries = seen.subList(1, 7).stream().map(request -> query(request.uri)).collect(Collectors.toList());
        for (TreeMap<String, String> query : queries) {
            assertEquals(qcloudGetSignature(query), query.get("Signature"));
        }
        java.util.Set<String> nonces = queries.stream().map(query -> query.get("Nonce")).collect(Collectors.toSet());
        // Six distinct values means no nonce repeated across the six calls.
        assertEquals(6, nonces.size());
        assertFalse(nonces.contains("0"));
    }

    /**
     * Joins the sorted query with raw, decoded names and values. It is prefixed with GET, the
     * local host and port, and /?, then signed with HMAC-SHA1 under SK and Base64-encoded.
     */
    private String qcloudGetSignature(TreeMap<String, String> query) throws Exception {
        String canonical = query.entrySet().stream().filter(e -> !"Signature".equals(e.getKey()))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return Base64.getEncoder().encodeToString(hmac("HmacSHA1", SK.getBytes(StandardCharsets.UTF_8),
                "GET127.0.0.1:" + port + "/?" + canonical));
    }

    @Test
    void qcloudSignsPostWithTc3() throws Exception {
        CommonResult<Map<String, Object>> result = call("qcloud", "DescribeZonesPost", "POST", "/", "{\"Limit\":$Limit}",
                keys(), InvokeTest.map("Action", "DescribeZones", "Version", "2017-03-12", "Region", "ap-guangzhou", "Limit", 5));

        assertTrue(result.isSuccess(), result.toString());
        Seen request = seen.get(0);
        // X-TC-Timestamp is in seconds; times 1000 gives the milliseconds Date needs, formatted as
        // the UTC date used in the scope.
        String timestamp = request.headers.getFirst("X-TC-Timestamp");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(Long.parseLong(timestamp) * 1000));
        String host = request.headers.getFirst("Host");
        // The service is the Host value up to its first dot; a Host without a dot would make
        // substring throw.
        String service = host.substring(0, host.indexOf('.'));
        // The canonical request is the method and path /, an empty query, the two signed headers
        // as name:value lines, their names, and the body's hex SHA-256.
        String canonicalRequest = "POST\n/\n\ncontent-type:" + request.headers.getFirst("Content-Type") + "\nhost:" + host
                + "\n\ncontent-type;host\n" + sha256(request.body);
        String scope = date + "/" + service + "/tc3_request";
        String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n" + sha256(canonicalRequest);
        // The signing key is derived in three HMAC steps starting from TC3 followed by SK: over
        // the date, then the service, then tc3_request.
        byte[] key = hmac("HmacSHA256", hmac("HmacSHA256", hmac("HmacSHA256",
                ("TC3" + SK).getBytes(StandardCharsets.UTF_8), date), service), "tc3_request");
        assertEquals("TC3-HMAC-SHA256 Credential=access-key-1/" + scope + ", SignedHeaders=content-type;host, Signature="
                + hex(hmac("HmacSHA256", key, stringToSign)), request.headers.getFirst("Authorization"));
        // The action travels in X-TC-Action, and the body holds only the rendered template with
        // Limit 5.
        assertEquals("DescribeZones", request.headers.getFirst("X-TC-Action"));
        assertEquals("{\"Limit\":5}", request.body);
    }

    @Test
    void huaweiSignsWithSdkHmacSha256() throws Exception {
        CommonResult<Map<String, Object>> result = call("huawei", "ListServers", "POST", "/v1/servers", "{\"limit\":$limit}",
                keys(), InvokeTest.map("limit", 3));

        assertTrue(result.isSuccess(), result.toString());
        Seen request = seen.get(0);
        String authorization = request.headers.getFirst("Authorization");
        // Takes the SignedHeaders list out of Authorization, so the check follows whichever
        // headers the handler signed, and builds name:trimmed-value lines from them.
        String signedHeaders = authorization.replaceAll(".*SignedHeaders=([^,]*),.*", "$1");
        String canonicalHeaders = java.util.Arrays.stream(signedHeaders.split(";"))
                .map(name -> name + ":" + request.headers.getFirst(name).trim() + "\n").collect(Collectors.joining());
        // The canonical URI ends with a slash although the config path /v1/servers has none, and
        // the query part is empty.
        String canonicalRequest = "POST\n/v1/servers/\n\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + sha256(request.body);
        // The string to sign uses X-Sdk-Date as its time, and below it is signed directly with SK
        // without a derived key.
        String stringToSign = "SDK-HMAC-SHA256\n" + request.headers.getFirst("X-Sdk-Date") + "\n" + sha256(canonicalRequest);
        // x-sdk-date and host must be among the signed headers.
        assertTrue(signedHeaders.contains("x-sdk-date") && signedHeaders.contains("host"), signedHeaders);
        assertEquals("SDK-HMAC-SHA256 Access=access-key-1, SignedHeaders=" + signedHeaders + ", Signature="
                + hex(hmac("HmacSHA256", SK.getBytes(StandardCharsets.UTF_8), stringToSign)), authorization);
    }

    @Test
    void tokenProviderFetchesTheTokenOnceAndSendsIt() throws Exception {
        List<Seen> authCalls = new CopyOnWriteArrayList<>();
        // The token is built from the body length, which ties the X-Auth-Token checked below to
        // this one auth request.
        int auth = startServer(authCalls, request -> new Object[]{200, "{\"authTokenValue\":\"tok-" + request.body.length() + "\"}"});
        // The auth step is an adaptor API under provider fusioncloud's auth product, posting
        // username and password.
        new InvokeFixture(this).api("fusioncloud", "auth", "Auth Interface", "authTokens", "http", "application/json", null, null)
                .config("authTokens", "http://127.0.0.1:" + auth + "/v3/auth/tokens", "POST",
                        "{\"user\":\"$username\",\"password\":\"$password\"}", null, null).online();
        port = startServer(seen, request -> new Object[]{200, "{\"servers\":[]}"});
        new InvokeFixture(this).api("fusioncloud", "ecs", null, "servers", "http", "application/json", null, null)
                .config("ListVms", "http://127.0.0.1:" + port + "/servers", "GET", null, null, null).online();
        // username, password and authEndpoint, and no AK.
        Map<String, String> access = new HashMap<>();
        access.put("username", "admin");
        access.put("password", "pw");
        access.put("authEndpoint", "http://127.0.0.1:" + auth);

        for (int i = 0; i < 2; i++) {
            CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(
                    InvokeTest.serviceCall("fusioncloud", "ecs", "ListVms", new HashMap<>(access), null, null));
            assertTrue(result.isSuccess(), result.toString());
            if (i == 0) {
                // A cache hit keeps the expiry that the fetch set.
                redisTemplate.keys("AT_*").forEach(key -> redisTemplate.expire(key, java.time.Duration.ofSeconds(60)));
            }
        }
        // Token keys remain after both calls, and an expiry of 60 seconds or less shows the second
        // call did not push it out again.
        assertFalse(redisTemplate.keys("AT_*").isEmpty());
        redisTemplate.keys("AT_*").forEach(key -> assertTrue(redisTemplate.getExpire(key) <= 60));

        // Only the first call reached the auth server.
        assertEquals(1, authCalls.size());
        assertEquals("{\"user\":\"admin\",\"password\":\"pw\"}", authCalls.get(0).body);
        assertEquals("tok-" + authCalls.get(0).body.length(), seen.get(0).headers.getFirst("X-Auth-Token"));
        // Both calls sent the same token.
        assertEquals(seen.get(0).headers.getFirst("X-Auth-Token"), seen.get(1).headers.getFirst("X-Auth-Token"));
    }

    @Test
    void baseTokenAndCloudbootSetTheAuthorizationHeader() throws Exception {
        Map<String, String> basic = new HashMap<>();
        basic.put("username", "admin");
        basic.put("password", "pw");
        // With username and password but no AK, the f5 network call must carry Basic auth of
        // admin:pw in Base64.
        assertTrue(call("f5 network", "ListPools", "GET", "/pools", null, basic, null).isSuccess());
        assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:pw".getBytes(StandardCharsets.UTF_8)),
                seen.get(0).headers.getFirst("Authorization"));

        Map<String, String> token = new HashMap<>();
        token.put("token", "boot-token");
        // A token entry is sent as the Authorization value as it is; this request is seen.get(1),
        // on the second server.
        assertTrue(call("cloudboot", "ListMachines", "GET", "/machines", null, token, null).isSuccess());
        assertEquals("boot-token", seen.get(1).headers.getFirst("Authorization"));
    }

    @Test
    void missingKeysOverridesAndRegionsAreRefused() throws Exception {
        // No access map at all gives PARAM_NULL.
        assertEquals(ResultCode.PARAM_NULL.getCode(), call("aliyun", "NoKeys", "GET", "/", RPC_TEMPLATE, null,
                InvokeTest.map("Action", "X")).getCode());
        // A username without a password gives PARAM_ERROR; Map.of is copied into a mutable
        // HashMap.
        assertEquals(ResultCode.PARAM_ERROR.getCode(), call("f5 network", "NoPassword", "GET", "/", null,
                new HashMap<>(Map.of("username", "admin")), null).getCode());

        port = startServer(seen, request -> new Object[]{200, "{}"});
        new InvokeFixture(this).api("aliyun", "vpc", null, "vpcs", "http", "application/json", null, null)
                .config("DescribeVpcs", "http://$endpoint/", "GET", RPC_TEMPLATE, null, null).override("SK").online();
        com.evnorex.yddgateway.service.dto.ServiceInvokeDTO noRegion = InvokeTest.serviceCall("aliyun", "vpc",
                "DescribeVpcs", keys(), null, InvokeTest.map("Action", "DescribeVpcs"));
        // No region row has code nowhere, so the call ends with QUERY_RESULT_IS_NULL.
        noRegion.setRegionCode("nowhere");
        assertEquals(ResultCode.QUERY_RESULT_IS_NULL.getCode(), invokeService().serviceInvoke(noRegion).getCode());
        Map<String, String> akOnly = new HashMap<>(Map.of("AK", "a"));
        // AK alone, against the config that overrides SK, is refused with NOT_ALLOWED.
        assertEquals(ResultCode.NOT_ALLOWED.getCode(), invokeService().serviceInvoke(InvokeTest.serviceCall("aliyun", "vpc",
                "DescribeVpcs", akOnly, null, InvokeTest.map("Action", "DescribeVpcs"))).getCode());
        // None of these refused calls reached any of the servers started in this test.
        assertTrue(seen.isEmpty());
    }
}
