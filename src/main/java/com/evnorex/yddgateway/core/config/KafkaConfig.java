/*
 * Builds the application's KafkaTemplate for string keys and values, pointing it at the broker
 * list read from the kafka.producer.servers property when this configuration initialises.
 */
package com.evnorex.yddgateway.core.config;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

/**
 * kafka 配置
 *
 * KafkaConfig
 */
@Configuration
@EnableKafka
public class KafkaConfig {

    private String servers;

    @Autowired
    private Environment environment;

    @PostConstruct
    public void init() {
        // The bootstrap list is whatever the environment held at startup; if the property is
        // absent the field stays null and producerFactory passes null on.
        servers = environment.getProperty("kafka.producer.servers");
    }

    public ProducerFactory<String, String> producerFactory() {
        Map<String, Object> props = Maps.newHashMap();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
        return new DefaultKafkaProducerFactory<>(props, StringSerializer::new, StringSerializer::new);
    }

    @Bean
    public KafkaTemplate<String, String> kafkaTemplate() {
        // producerFactory is a plain method, not a bean, so the producer factory it returns exists
        // only inside this template.
        return new KafkaTemplate<>(producerFactory());
    }
}
