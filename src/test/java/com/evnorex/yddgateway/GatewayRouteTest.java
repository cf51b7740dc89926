/*
 * Drives the gateway over real HTTP on port 8080 against local target servers started by the base
 * class. The first test inserts a route_config row, reloads the table with init(), checks that a
 * matching path is proxied and an unmatched one gets 404, and then adds a route through create.
 * The second test registers an authorize API pointing at a local auth server that accepts only the
 * token good. It then checks that a missing token gets 401 with no auth call, a good token gets
 * through and a bad token gets 401.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnorex.yddgateway.biz.bo.RouteConfigBO;
import com.evnorex.yddgateway.biz.impl.RouteConfigManagerImpl;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Routes kept in the route table reach their targets through the gateway port, and the Authorize
 * filter asks the configured auth service.
 */
class GatewayRouteTest extends GatewayTestBase {

    @Autowired
    private RouteConfigManagerImpl routeConfigManager;

    /**
     * HTTP server handler threads add to this list while the test reads it, hence the
     * copy-on-write list.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();

    private final HttpClient client = HttpClient.newHttpClient();

    private HttpResponse<String> get(String path, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080" + path));
        if (token != null) {
            request.header("token", token);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void routeFromTheTableReachesItsTarget() throws Exception {
        // The target echoes the request path, so the body shows which path arrived after routing.
        int target = startServer(seen, request -> new Object[]{200, "orders of " + request.uri});
        insert("INSERT INTO route_config (route_code, uri, `order`, predicates, filters, version)"
                + " VALUES ('orders', ?, 0, '[\"Path=/orders/**\"]', '[]', 0)", "http://127.0.0.1:" + target);
        routeConfigManager.init();

        HttpResponse<String> response = get("/orders/42", null);

        assertEquals(200, response.statusCode());
        assertEquals("orders of /orders/42", response.body());
        // A path that matches no route gets 404 and never reaches the target.
        assertEquals(404, get("/nowhere/1", null).statusCode());

        RouteConfigBO plain = new RouteConfigBO();
        plain.setRouteCode("plain");
        // The URI is given without a scheme; the assertion below requires create to still route
        // /plain/7 to this target.
        plain.setUri("127.0.0.1:" + target);
        plain.setOrder(0);
        plain.setPredicates(List.of("Path=/plain/**"));
        routeConfigManager.create(plain);
        assertEquals("orders of /plain/7", get("/plain/7", null).body());
    }

    @Test
    void authorizeFilterLetsThroughOnlyTokensTheAuthServiceAccepts() throws Exception {
        int target = startServer(seen, request -> new Object[]{200, "secret"});
        List<Seen> authCalls = new CopyOnWriteArrayList<>();
        // Replies {"isSuccess":true} only when the token header equals good, and false for any
        // other or missing token.
        int auth = startServer(authCalls, request -> new Object[]{200,
                "{\"isSuccess\":" + "good".equals(request.headers.getFirst("token")) + "}"});
        // Registers the ydd/gateway authorize config at the auth server's /check; the Authorize
        // filter is expected to call it.
        new InvokeFixture(this).api("ydd", "gateway", null, "authorize", "http", "application/json", null, null)
                .config("authorize", "http://127.0.0.1:" + auth + "/check", "GET", null, null, null).online();
        // The filter list holds Authorize=true, so this route needs a token to pass.
        insert("INSERT INTO route_config (route_code, uri, `order`, predicates, filters, version)"
                + " VALUES ('secure', ?, 0, '[\"Path=/secure/**\"]', '[\"Authorize=true\"]', 0)", "http://127.0.0.1:" + target);
        routeConfigManager.init();

        assertEquals(401, get("/secure/a", null).statusCode());
        // The request without a token is rejected before the auth service is asked.
        assertTrue(authCalls.isEmpty());

        HttpResponse<String> accepted = get("/secure/a", "good");
        assertEquals(200, accepted.statusCode());
        assertEquals("secret", accepted.body());

        assertEquals(401, get("/secure/a", "bad").statusCode());
        // One auth call each for the good and bad tokens, and only the accepted request reached
        // the target.
        assertEquals(2, authCalls.size());
        assertEquals(1, seen.size());
    }
}
