/*
 * Spring configuration that registers Dubbo provider beans defined in an XML file on the
 * classpath.
 */
package com.evnorex.yddgateway.serivce.impl.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource(locations = {"classpath:dubbo-config-provider.xml"})
public class DubboProviderConfig {
}
