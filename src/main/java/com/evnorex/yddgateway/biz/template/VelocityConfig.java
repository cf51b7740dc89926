/*
 * Registers a date helper bean and a shared Velocity context bean that exposes it to templates
 * under the key "dateUtil", so a template can call its methods as $dateUtil.
 */
package com.evnorex.yddgateway.biz.template;

import com.google.common.collect.Maps;
import com.evnorex.ydd.common.utils.DateTimeUtil;

import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>Velocity环境准备</p>
 */
@Configuration
public class VelocityConfig {

    @Bean(name ="dateUtil")
    public DateTimeUtil dateUtil(){
        return new DateTimeUtil();
    }

    /**
     * <p>velocity template translate context</p>
     *
     * @param dateTimeUtil date helper exposed to templates as "dateUtil"
     */
    @Bean(name = "toolContext")
    public VelocityContext toolContext(@Autowired DateTimeUtil dateTimeUtil){
        Map<String, Object> map = Maps.newHashMap();
        // This key is the name templates use, as in $dateUtil.getNow(); renaming it breaks
        // existing templates.
        map.put("dateUtil", dateTimeUtil);
        // Spring keeps this context as a single shared instance, so anything later put into it is
        // visible to every evaluation that uses it.
        return new VelocityContext(map);
    }
}
