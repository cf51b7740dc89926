/*
 * Checks that an API whose agent channel is KAFKA publishes its invoke command to a topic named
 * after the agent host, and that the call is then recorded as successful. The test builds an
 * online API through InvokeFixture and subscribes a consumer to that topic. It then calls the
 * service over Dubbo, reads the single command record and compares its requestId, resolved URL and
 * body. Last, it polls invoke_record until a success row appears.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evnorex.ydd.common.entity.CommonResult;

import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * A config whose agent channel is KAFKA sends the invoke command to the agent's topic.
 */
class AgentChannelTest extends GatewayTestBase {

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Test
    void kafkaChannelSendsTheCommandToTheAgentTopic() throws Exception {
        // The api arguments set KAFKA as the channel and agent-host-1 as the agent, and that name
        // is the topic the consumer subscribes to. The $script placeholders in the URL and body
        // are filled from the script parameter.
        new InvokeFixture(this).api("acme", "agent", null, "run", "http", "application/json", "KAFKA", "agent-host-1")
                .config("RunScript", "http://127.0.0.1:1/run/$script", "POST", "{\"script\":\"$script\"}", null, null)
                .parameter("script", null, "String", null, true, false)
                .online();
        // Group agent-test with auto-commit off. The earliest offset reset lets the consumer see a
        // record written before its first poll.
        Map<String, Object> props = KafkaTestUtils.consumerProps("agent-test", "false", broker);
        props.put("auto.offset.reset", "earliest");
        Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(),
                new StringDeserializer()).createConsumer();
        consumer.subscribe(java.util.List.of("agent-host-1"));

        // Passing script=backup is what turns the templates into /run/backup and
        // {"script":"backup"} in the checks below.
        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(InvokeTest.serviceCall("acme", "agent",
                "RunScript", null, null, InvokeTest.map("script", "backup")));

        assertTrue(result.isSuccess(), result.toString());
        // The requestId comes back in the call result and must match the one inside the published
        // command.
        String requestId = (String) result.getData().get("requestId");
        assertNotNull(requestId);
        // Waits up to 30000 ms and fails unless exactly one record arrives on the topic.
        ConsumerRecord<String, String> record = KafkaTestUtils.getSingleRecord(consumer, "agent-host-1", 30000);
        JSONObject command = JSON.parseObject(record.value());
        assertEquals(requestId, command.getString("requestId"));
        assertEquals("http://127.0.0.1:1/run/backup", command.getString("url"));
        assertEquals("{\"script\":\"backup\"}", command.getString("request"));
        // Closed before the wait below, since the consumer is no longer needed.
        consumer.close();

        // The status S row may appear after the call returns, so the test polls at most 50 times
        // with 100 ms between tries, about 5 seconds, before asserting.
        for (int i = 0; i < 50 && jdbcTemplate.queryForList("SELECT 1 FROM invoke_record WHERE request_id = ? AND status = 'S'",
                requestId).isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one success row is expected, so a duplicate record for the same requestId also
        // fails the test.
        assertEquals(1, jdbcTemplate.queryForList("SELECT 1 FROM invoke_record WHERE request_id = ? AND status = 'S'", requestId).size());
    }
}
