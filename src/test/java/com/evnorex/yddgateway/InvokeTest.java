/*
 * Drives invokeService.adaptorInvoke and serviceInvoke end to end. Each test starts a local HTTP
 * server with startServer, whose handler picks a status and body per request and adds every
 * request it receives to seen. It then builds an online config with InvokeFixture pointing at that
 * server's port, calls the service, and checks both the CommonResult and what the server got.
 * Covered are template rendering into path, query and body, parameter defaults and required
 * checks, response wrapping, converters, routers, retries on 400 and invoke_record rows. Those
 * rows are polled because they are checked after the call returns. The static builders are also
 * used by SignatureTest.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.ServiceErrorCode;
import com.evnorex.yddgateway.core.common.GatewayError;
import com.evnorex.yddgateway.core.common.RemoteError;
import com.evnorex.yddgateway.service.dto.InterfaceInvokeDTO;
import com.evnorex.yddgateway.service.dto.ServiceInvokeDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * invokeService.adaptorInvoke and serviceInvoke over Dubbo, to a local API server.
 */
class InvokeTest extends GatewayTestBase {

    /**
     * A CopyOnWriteArrayList, so requests can be appended and read from different threads, as in
     * the 100 concurrent calls below.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();

    /**
     * Builds an adaptor call naming interface and method; the params keys are adaptor parameter
     * names, such as vmName below.
     */
    static InterfaceInvokeDTO adaptorCall(String provider, String product, String interfaceName, String method,
                                          Map<String, Object> params) {
        InterfaceInvokeDTO dto = new InterfaceInvokeDTO();
        dto.setProvider(provider);
        dto.setProduct(product);
        dto.setInterfaceName(interfaceName);
        dto.setMethod(method);
        dto.setParams(params);
        return dto;
    }

    /**
     * Builds a service call. access holds credentials such as AK/SK or username/password, and
     * heads holds extra request headers; the tests pass null for either.
     */
    static ServiceInvokeDTO serviceCall(String provider, String product, String service, Map<String, String> access,
                                        Map<String, String> heads, Map<String, Object> params) {
        ServiceInvokeDTO dto = new ServiceInvokeDTO();
        dto.setProvider(provider);
        dto.setProduct(product);
        dto.setService(service);
        dto.setAccess(access);
        dto.setHeads(heads);
        dto.setParams(params);
        return dto;
    }

    /**
     * Pairs the arguments as key, value, key, value, so map("limit", 5) gives {limit=5}. An odd
     * count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and
     * a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * A mutable map with one header entry.
     */
    static Map<String, String> heads(String key, String value) {
        Map<String, String> heads = new HashMap<>();
        heads.put(key, value);
        return heads;
    }

    @Test
    void adaptorInvokePostsTheRenderedTemplateAndReturnsTheJsonObject() throws Exception {
        // Every request gets 200 and the same JSON object.
        int port = startServer(seen, request -> new Object[]{200, "{\"vmId\":\"vm-7\",\"state\":\"running\"}"});
        // name binds to adaptor parameter vmName, while cpu (default 2) and zone (default z1) are
        // filled from defaults; zone has no adaptor binding.
        new InvokeFixture(this).api("acme", "vm", "Compute", "createVm", "http", "application/json", null, null)
                .config("CreateVm", "http://127.0.0.1:" + port + "/zones/$zone/vms", "POST",
                        "{\"name\":\"$name\",\"cpu\":$cpu}", null, null)
                .parameter("name", "vmName", "String", null, true, false)
                .parameter("cpu", "cpuCount", "Integer", "2", false, false)
                .parameter("zone", null, "String", "z1", false, false)
                .online();

        // Only vmName is given a value. ignored matches no parameter and must not reach the body.
        CommonResult<Map<String, Object>> result = invokeService().adaptorInvoke(adaptorCall("acme", "vm", "Compute",
                "createVm", map("vmName", "web-1", "ignored", "x")));

        assertTrue(result.isSuccess(), result.toString());
        assertEquals("vm-7", result.getData().get("vmId"));
        assertEquals(1, seen.size());
        assertEquals("POST", seen.get(0).method);
        // $zone in the endpoint is filled from its default, z1.
        assertEquals("/zones/z1/vms", seen.get(0).uri);
        // Compared as parsed JSON so key order and spacing don't matter; cpu must come out as the
        // number 2 from its default.
        assertEquals(JSON.parseObject("{\"name\":\"web-1\",\"cpu\":2}"), JSON.parseObject(seen.get(0).body));
    }

    @Test
    void serviceInvokeGetsWithTheQueryAndWrapsAnArray() throws Exception {
        // This server answers with a JSON array, not an object.
        int port = startServer(seen, request -> new Object[]{200, "[{\"id\":1},{\"id\":2}]"});
        new InvokeFixture(this).api("acme", "disk", null, "listDisks", "http", "application/json", null, null)
                .config("ListDisks", "http://127.0.0.1:" + port + "/disks", "GET", "limit=$limit", null, null)
                .parameter("limit", null, "Integer", null, true, false)
                .online();

        // map("limit", 5) renders the GET template limit=$limit as limit=5, which is appended to
        // the endpoint path as the query.
        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(serviceCall("acme", "disk", "ListDisks",
                null, heads("X-Trace", "t1"), map("limit", 5)));

        assertTrue(result.isSuccess(), result.toString());
        // The array response is wrapped under the key result; here it has two elements.
        assertEquals(2, ((List<?>) result.getData().get("result")).size());
        assertEquals("/disks?limit=5", seen.get(0).uri);
        // Heads given on the call arrive as request headers.
        assertEquals("t1", seen.get(0).headers.getFirst("X-Trace"));
    }

    @Test
    void httpTokenReturnsTheResponseHeadersAndBody() throws Exception {
        // A body containing nobody gets 204 with an empty body; anything else gets 201 with a
        // token object.
        int port = startServer(seen, request -> request.body.contains("nobody") ? new Object[]{204, ""}
                : new Object[]{201, "{\"token\":{\"user\":\"u1\"}}"});
        // Type http_token; the assertions read the response headers and the raw body string from
        // the result.
        new InvokeFixture(this).api("acme", "iam", null, "login", "http_token", "application/json", null, null)
                .config("Login", "http://127.0.0.1:" + port + "/auth/tokens", "POST", "{\"user\":\"$user\"}", null, null)
                .online();

        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(serviceCall("acme", "iam", "Login",
                null, null, map("user", "u1")));

        assertTrue(result.isSuccess(), result.toString());
        JSONObject data = new JSONObject(result.getData());
        // The header key is checked with the spelling Content-length.
        assertTrue(data.getJSONObject("headers").containsKey("Content-length"), data.toString());
        assertEquals("u1", JSON.parseObject(data.getString("body")).getJSONObject("token").getString("user"));

        CommonResult<Map<String, Object>> empty = invokeService().serviceInvoke(serviceCall("acme", "iam", "Login",
                null, null, map("user", "nobody")));
        assertTrue(empty.isSuccess(), empty.toString());
        // A 204 with an empty body leaves no body value in the result.
        assertNull(empty.getData().get("body"));
    }

    @Test
    void parameterRulesApplyDefaultsRequiredAndEscaping() throws Exception {
        // The plain text ok is not JSON, and the assertions expect it under result.
        int port = startServer(seen, request -> new Object[]{200, "ok"});
        new InvokeFixture(this).api("acme", "rules", null, "put", "http", "application/json", null, null)
                .config("PutRule", "http://127.0.0.1:" + port + "/rules", "PUT",
                        "{\"note\":\"$note\",\"path\":\"$path\",\"flag\":$flag}", null, null)
                .parameter("note", null, "String", null, true, false)
                .parameter("path", null, "String", null, false, true)
                .parameter("flag", null, "Boolean", "true", false, false)
                .online();

        // note is required and absent, so the call is refused with NOT_ALLOWED before anything
        // reaches the server.
        CommonResult<Map<String, Object>> missing = invokeService().serviceInvoke(serviceCall("acme", "rules", "PutRule",
                null, null, map("path", "a")));
        assertFalse(missing.isSuccess());
        assertEquals(ResultCode.NOT_ALLOWED.getCode(), missing.getCode());
        assertTrue(seen.isEmpty());

        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(serviceCall("acme", "rules", "PutRule",
                null, null, map("note", "say \"hi\"", "path", "C:\\tmp")));
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("ok", result.getData().get("result"));
        assertEquals("PUT", seen.get(0).method);
        JSONObject sent = JSON.parseObject(seen.get(0).body);
        assertEquals("say \"hi\"", sent.getString("note"));
        assertEquals("C:\\tmp", sent.getString("path"));
        // flag wasn't passed, so its default true is rendered unquoted and parses as a JSON
        // boolean.
        assertEquals(Boolean.TRUE, sent.getBoolean("flag"));
    }

    @Test
    void convertersRewriteTheContextAndTheResponse() throws Exception {
        int port = startServer(seen, request -> new Object[]{200, "{\"items\":[1,2,3]}"});
        // The input converter multiplies size in invokeContext by 10 before rendering and returns
        // null. So size 3 is sent as 30.
        String input = "class In { def convert(ctx) { ctx.invokeContext.put('size', ctx.invokeContext.get('size') * 10); return null } }";
        // The output converter parses the response and returns the item count and the context's
        // size; its map becomes the result data.
        String output = "class Out { def convert(ctx) { def body = com.alibaba.fastjson.JSON.parseObject(ctx.response);"
                + " return [count: body.getJSONArray(\"items\").size(), size: ctx.invokeContext.size] } }";
        new InvokeFixture(this).api("acme", "conv", null, "resize", "http", "application/json", null, null)
                .config("Resize", "http://127.0.0.1:" + port + "/resize", "POST", "{\"size\":$size}", input, output)
                .parameter("size", null, "Integer", null, true, false)
                .online();

        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(serviceCall("acme", "conv", "Resize",
                null, null, map("size", 3)));

        assertTrue(result.isSuccess(), result.toString());
        // Three items came back.
        assertEquals(3, ((Number) result.getData().get("count")).intValue());
        // The server saw the size that the input converter changed.
        assertEquals(30, JSON.parseObject(seen.get(0).body).getIntValue("size"));

        // Swaps in an output converter that throws and sets status to OFFLINE in the same update.
        // OFFLINE is the state the fixture inserts before online, and the config is then taken
        // online again.
        jdbcTemplate.update("UPDATE invoke_config SET output_converter = 'class Bad { def convert(ctx) { throw new IllegalStateException(\"bad\") } }',"
                + " status = 'OFFLINE' WHERE service = 'Resize'");
        invokeConfigManager.onlineConfig(jdbcTemplate.queryForObject("SELECT id FROM invoke_config WHERE service = 'Resize'", Long.class), "test");
        CommonResult<Map<String, Object>> failed = invokeService().serviceInvoke(serviceCall("acme", "conv", "Resize",
                null, null, map("size", 3)));
        // An output converter that throws is reported as CONVERT_ERROR.
        assertEquals(GatewayError.CONVERT_ERROR.getCode(), failed.getCode());
    }

    @Test
    void invokeRecordGoesFromDoingToSuccessOrFail() throws Exception {
        // URIs containing fail get 500 with body boom; all others get 200.
        int port = startServer(seen, request -> request.uri.contains("fail") ? new Object[]{500, "boom"} : new Object[]{200, "{\"a\":1}"});
        // A DELETE that carries a body, and a PATCH, so both of these methods are exercised.
        InvokeFixture ok = new InvokeFixture(this).api("acme", "rec", null, "ok", "http", "application/json", null, null)
                .config("RecOk", "http://127.0.0.1:" + port + "/ok", "DELETE", "{\"id\":\"$id\"}", null, null).online();
        InvokeFixture bad = new InvokeFixture(this).api("acme", "rec", null, "bad", "http", "application/json", null, null)
                .config("RecBad", "http://127.0.0.1:" + port + "/fail", "PATCH", "{}", null, null).online();

        assertTrue(invokeService().serviceInvoke(serviceCall("acme", "rec", "RecOk", null, null, map("id", "d1"))).isSuccess());
        // Called with null params against the template {}. The 500 comes back as
        // REMOTE_SERVICE_ERROR.
        CommonResult<Map<String, Object>> failed = invokeService().serviceInvoke(serviceCall("acme", "rec", "RecBad", null, null, null));
        assertEquals(ServiceErrorCode.REMOTE_SERVICE_ERROR.getCode(), failed.getCode());
        assertEquals("DELETE", seen.get(0).method);
        // The DELETE body is exactly the rendered template.
        assertEquals("{\"id\":\"d1\"}", seen.get(0).body);

        // Each config must end with one record that has left D: S after the 200 and F after the
        // 500.
        assertEquals("S", awaitRecordStatus(ok.configId));
        assertEquals("F", awaitRecordStatus(bad.configId));
        // The success record stores the raw response body.
        Map<String, Object> record = jdbcTemplate.queryForMap("SELECT * FROM invoke_record WHERE config_id = ?", ok.configId);
        assertEquals("{\"a\":1}", record.get("response"));
        // The failure record's msg includes the server's body, boom.
        assertTrue(((String) jdbcTemplate.queryForObject("SELECT msg FROM invoke_record WHERE config_id = ?", String.class,
                bad.configId)).contains("boom"));
    }

    @Test
    void concurrentCallsKeepOneRecordEach() throws Exception {
        int port = startServer(seen, request -> new Object[]{200, "{}"});
        InvokeFixture many = new InvokeFixture(this).api("acme", "rec", null, "many", "http", "application/json", null, null)
                .config("RecMany", "http://127.0.0.1:" + port + "/many", "POST", "{}", null, null).online();
        // 20 threads share 100 calls to the same config.
        ExecutorService callers = Executors.newFixedThreadPool(20);
        List<Future<CommonResult<Map<String, Object>>>> calls = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            calls.add(callers.submit(() -> invokeService().serviceInvoke(serviceCall("acme", "rec", "RecMany", null, null, null))));
        }
        for (Future<CommonResult<Map<String, Object>>> call : calls) {
            // get waits for each call and rethrows anything it threw.
            assertTrue(call.get().isSuccess());
        }
        callers.shutdown();
        // Per config, this counts the rows, the distinct request ids and the rows in S. SUM(status
        // = 'S') counts each true comparison as 1. All three must reach 100, so no call is lost,
        // shares a request id or stays unfinished.
        String counts = "SELECT COUNT(*), COUNT(DISTINCT request_id), SUM(status = 'S') FROM invoke_record WHERE config_id = " + many.configId;
        List<Long> row = null;
        // Polls every 100 ms for up to 50 rounds. row starts null, so the first round always runs,
        // and the loop stops early once the counts match.
        for (int i = 0; i < 50 && !List.of(100L, 100L, 100L).equals(row); i++) {
            Thread.sleep(100);
            row = jdbcTemplate.query(counts, (rs, n) -> List.of(rs.getLong(1), rs.getLong(2), rs.getLong(3))).get(0);
        }
        assertEquals(List.of(100L, 100L, 100L), row);
    }

    /**
     * Returns the single record's status once it is no longer D, polling 50 times 100 ms apart. If
     * that never happens it returns the last rows as text, such as [D] or [], so the failing
     * assertEquals shows what was found.
     */
    private String awaitRecordStatus(long configId) throws InterruptedException {
        String status = null;
        for (int i = 0; i < 50; i++) {
            List<String> rows = jdbcTemplate.queryForList("SELECT status FROM invoke_record WHERE config_id = ?", String.class, configId);
            // Exactly one row is required, so a duplicate record also keeps the loop waiting.
            if (rows.size() == 1 && !"D".equals(rows.get(0))) {
                return rows.get(0);
            }
            status = rows.toString();
            Thread.sleep(100);
        }
        return status;
    }

    @Test
    void badRequestIsRetriedAsIncompleteSignature() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // While calls starts below 3, the first two requests get 400 and the third gets 200.
        int port = startServer(seen, request -> calls.incrementAndGet() < 3 ? new Object[]{400, "sig"} : new Object[]{200, "{\"done\":true}"});
        new InvokeFixture(this).api("acme", "retry", null, "call", "http", "application/json", null, null)
                .config("Retry", "http://127.0.0.1:" + port + "/r", "POST", "{\"path\":\"$path\"}", null, null)
                .parameter("path", null, "String", null, false, true).online();

        // seen.get(2) below is the third attempt, so the escaped backslash must survive every
        // retry.
        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(serviceCall("acme", "retry", "Retry", null, null,
                map("path", "C:\\tmp")));
        assertTrue(result.isSuccess(), result.toString());
        // Two 400s, then success: three requests in all.
        assertEquals(3, calls.get());
        assertEquals("C:\\tmp", JSON.parseObject(seen.get(2).body).getString("path"));

        // Starting from -100, every request stays below 3 and gets 400.
        calls.set(-100);
        CommonResult<Map<String, Object>> failed = invokeService().serviceInvoke(serviceCall("acme", "retry", "Retry", null, null, null));
        assertEquals(RemoteError.INCOMPLETE_SIGNATURE.getCode(), failed.getCode());
        // Going from -100 to -94 is six requests. So a call that keeps getting 400 is expected to
        // stop after six attempts and report INCOMPLETE_SIGNATURE.
        assertEquals(-94, calls.get());
    }

    @Test
    void routerChoosesTheConnectionPool() throws Exception {
        int port = startServer(seen, request -> new Object[]{200, "{}"});
        // Three configs that differ only in router; the template is null for these GETs.
        for (String router : new String[]{"highway", "noop", "nopool"}) {
            new InvokeFixture(this).api("acme", "pool", null, router, "http", "application/json", null, null)
                    .config("Pool-" + router, "http://127.0.0.1:" + port + "/p", "GET", null, null, null, router).online();
        }

        assertTrue(invokeService().serviceInvoke(serviceCall("acme", "pool", "Pool-highway", null, null, null)).isSuccess());
        assertTrue(invokeService().serviceInvoke(serviceCall("acme", "pool", "Pool-noop", null, null, null)).isSuccess());
        // The nopool router is refused with NOT_ALLOWED and sends nothing, so only two requests
        // arrive.
        assertEquals(ResultCode.NOT_ALLOWED.getCode(),
                invokeService().serviceInvoke(serviceCall("acme", "pool", "Pool-nopool", null, null, null)).getCode());
        assertEquals(2, seen.size());
    }

    @Test
    void unknownConfigAndDubboTypeAreRefused() {
        // No config matches, so the code is QUERY_RESULT_IS_NULL and the data is null.
        CommonResult<Map<String, Object>> unknown = invokeService().adaptorInvoke(adaptorCall("acme", "none", "Nothing", "nope", null));
        assertEquals(ResultCode.QUERY_RESULT_IS_NULL.getCode(), unknown.getCode());
        assertNull(unknown.getData());

        // An online API of type dubbo; calling it is refused with NOT_ALLOWED.
        new InvokeFixture(this).api("acme", "rpc", null, "call", "dubbo", "application/json", null, null)
                .config("Rpc", "dubbo://127.0.0.1:1", "POST", "{}", null, null).online();
        CommonResult<Map<String, Object>> dubbo = invokeService().serviceInvoke(serviceCall("acme", "rpc", "Rpc", null, null, null));
        assertEquals(ResultCode.NOT_ALLOWED.getCode(), dubbo.getCode());
    }
}
