/*
 * Shared base for the gateway's integration tests. Spring Boot starts the whole application on a
 * defined port with a single-partition embedded Kafka broker, whose address is written into
 * kafka.producer.servers. Before that, Seed has reset the local MariaDB tables and the Redis
 * database. Tests call the application's Dubbo services through static references built on first
 * use, start local HTTP servers that record each request, and insert rows that return generated
 * keys. The servers started in a test are stopped after it, while the Dubbo references live as
 * long as the JVM.
 */
package com.evnorex.yddgateway;

import com.evnorex.yddgateway.biz.InvokeConfigManager;
import com.evnorex.yddgateway.service.InvokeManagerService;
import com.evnorex.yddgateway.service.InvokeService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.dubbo.config.ReferenceConfig;
import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.context.ContextConfiguration;

/**
 * Starts the whole application once for every test class (MariaDB and Redis of this machine, an
 * embedded Kafka broker) and reaches it as a Dubbo consumer at dubbo://127.0.0.1:20880.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ContextConfiguration(initializers = GatewayTestBase.Seed.class)
@EmbeddedKafka(partitions = 1, bootstrapServersProperty = "kafka.producer.servers")
public abstract class GatewayTestBase {

    /**
     * A direct URL, so references connect to this address without using a registry.
     */
    protected static final String DUBBO_URL = "dubbo://127.0.0.1:20880";

    /**
     * Static and built on first use, so one reference serves every test class in the JVM.
     */
    private static InvokeService invokeService;

    private static InvokeManagerService invokeManagerService;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected StringRedisTemplate redisTemplate;

    @Autowired
    protected InvokeConfigManager invokeConfigManager;

    /**
     * Servers started during the current test; stopServers stops and clears them after each test.
     */
    private final List<HttpServer> servers = new CopyOnWriteArrayList<>();

    /**
     * Empties the tables and Redis before the application starts and puts in the rows that the
     * start test looks for: one online service config and one route.
     */
    public static class Seed implements ApplicationContextInitializer<ConfigurableApplicationContext> {
        /**
         * Runs before the context is refreshed, so it opens its own data source instead of using
         * the application's.
         */
        @Override
        public void initialize(ConfigurableApplicationContext context) {
            DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            jdbc.execute((Connection c) -> {
                // schema.sql runs first so every table exists before the truncation below.
                ScriptUtils.executeSqlScript(c, new ClassPathResource("schema.sql"));
                return null;
            });
            // Empties every listed table, so each context start sees only the seed rows below.
            // This runs when a context is created, not before every test.
            for (String table : new String[]{"provider", "product", "region", "adaptor_interface", "adaptor_method",
                    "adaptor_parameter", "invoke_api", "invoke_config", "invoke_parameter", "invoke_override",
                    "invoke_record", "pack_record", "route_config"}) {
                jdbc.execute("TRUNCATE TABLE " + table);
            }
            // Ids are set explicitly so product, invoke_api and invoke_config can refer to
            // provider 1, product 1 and api 1.
            jdbc.update("INSERT INTO provider (id, name) VALUES (1, 'seedcloud')");
            jdbc.update("INSERT INTO product (id, provider_id, name) VALUES (1, 1, 'ecs')");
            jdbc.update("INSERT INTO invoke_api (id, provider_id, product_id, name, type, data_charset, content_type)"
                    + " VALUES (1, 1, 1, 'seedApi', 'http', 'UTF-8', 'application/json')");
            // api_id 1 ties this config to the seedApi row, and status ONLINE marks it as online.
            jdbc.update("INSERT INTO invoke_config (api_id, service, endpoint, router, request_method, status)"
                    + " VALUES (1, 'describeSeed', 'http://127.0.0.1:1/seed', 'default', 'GET', 'ONLINE')");
            jdbc.update("INSERT INTO route_config (route_code, uri, `order`, predicates, filters, version)"
                    + " VALUES ('seed-route', 'http://127.0.0.1:1', 0, '[\"Path=/seed/**\"]', '[]', 0)");
            // afterPropertiesSet must run before getConnection. flushDb clears only the database
            // this connection selected, and destroy releases the factory.
            LettuceConnectionFactory factory = new LettuceConnectionFactory("127.0.0.1", 6379);
            factory.afterPropertiesSet();
            factory.getConnection().serverCommands().flushDb();
            factory.destroy();
        }
    }

    /**
     * The synchronized check means concurrent first calls build only one reference.
     */
    protected static synchronized InvokeService invokeService() {
        if (invokeService == null) {
            invokeService = reference(InvokeService.class);
        }
        return invokeService;
    }

    protected static synchronized InvokeManagerService invokeManagerService() {
        if (invokeManagerService == null) {
            invokeManagerService = reference(InvokeManagerService.class);
        }
        return invokeManagerService;
    }

    /**
     * Builds a Dubbo consumer proxy for the given interface, bound to DUBBO_URL with a 30000 ms
     * call timeout; get() creates the proxy.
     */
    private static <T> T reference(Class<T> type) {
        ReferenceConfig<T> reference = new ReferenceConfig<>();
        reference.setInterface(type);
        reference.setUrl(DUBBO_URL);
        reference.setTimeout(30000);
        return reference.get();
    }

    /** One request as the local API server saw it. */
    public static class Seen {
        public String method;
        public String uri;
        public com.sun.net.httpserver.Headers headers;
        public String body;
    }

    /** Answers a request with a status and a body. */
    public interface Answer {
        /**
         * Must return {Integer status, String body}. startServer casts both elements, so other
         * types throw ClassCastException in the handler.
         */
        Object[] answer(Seen seen);
    }

    /**
     * Starts a local HTTP server on 127.0.0.1 that records each request and answers it; the port is
     * returned.
     */
    protected int startServer(List<Seen> seen, Answer answer) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            Seen request = new Seen();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            // Reads the whole request body and decodes it as UTF-8 before answering.
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(request);
            Object[] reply = answer.answer(request);
            // The reply body is encoded as UTF-8, so the length is counted in bytes: secret gives
            // 6.
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // An empty body sends length -1, which tells HttpServer there is no response body.
            // Passing 0 would mean chunked encoding instead.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response; without it the client would wait for the
            // rest.
            exchange.close();
        });
        server.start();
        // Recorded so that stopServers can shut it down after the test.
        servers.add(server);
        return server.getAddress().getPort();
    }

    @AfterEach
    void stopServers() {
        // stop(0) stops each server without waiting for open exchanges.
        servers.forEach(server -> server.stop(0));
        servers.clear();
    }

    /** Inserts a row and returns its generated id. */
    protected long insert(String sql, Object... args) {
        GeneratedKeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            // RETURN_GENERATED_KEYS is what makes the key holder receive the new id.
            PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters count from 1, so args[0] binds to the first ?.
                statement.setObject(i + 1, args[i]);
            }
            return statement;
        }, keyHolder);
        // getKey returns null when no key came back, so this works only on tables with a generated
        // key. It throws when more than one key came back.
        return keyHolder.getKey().longValue();
    }
}
