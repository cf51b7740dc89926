/*
 * Publishes each invoke command as JSON to Kafka and returns the requestId reply built by the base
 * class.
 */
package com.evnorex.yddgateway.core.message;

import com.alibaba.fastjson.JSON;
import com.evnorex.yddgateway.core.InvokeCommand;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

@Service
public class KafkaProducer extends AbstractCommandProducer<InvokeCommand> {

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @Override
    public String send(InvokeCommand invokeCommand) {
        // The agent name is the topic, so each agent's commands go to its own topic.
        String topic = invokeCommand.getInvokeConfig().getAgentName();
        // No key is given, and the returned future is not awaited, so the reply comes back before
        // delivery is confirmed.
        kafkaTemplate.send(topic, JSON.toJSONString(invokeCommand));
        return response(invokeCommand);
    }
}
