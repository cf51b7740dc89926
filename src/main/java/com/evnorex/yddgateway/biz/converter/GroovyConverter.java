/*
 * Turns script text into a cached Groovy object and runs its convert method on a ConverterContext,
 * returning the resulting map. getConverter hashes the text with md5 and reuses an instance stored
 * under that digest; otherwise it compiles the text, instantiates the class once and caches the
 * instance. convert wraps any failure from these steps in a StoreBizException carrying
 * GatewayError.CONVERT_ERROR.
 */
package com.evnorex.yddgateway.biz.converter;

import com.google.common.collect.Maps;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.core.common.GatewayError;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyObject;
import groovy.lang.GroovyShell;
import groovy.lang.GroovySystem;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GroovyConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(GroovyConverter.class);

    /**
     * Cache of script instances keyed by the MD5 of the script text; a synchronized map, so
     * concurrent first loads may both compile and the later put wins.
     */
    private volatile Map<String, Object> converters = Collections.synchronizedMap(Maps.newHashMap());

    /**
     * A script without a one-argument convert method, or one that returns a non-map, throws inside
     * the try. It therefore also surfaces as CONVERT_ERROR, with only the exception message
     * logged.
     */
    public Map<String, Object> convert(String script, ConverterContext context) throws Exception {
        try {
            GroovyObject groovyObject = (GroovyObject) getConverter(script);
            return (Map<String, Object>) groovyObject.invokeMethod("convert", context);
        } catch (Exception e) {
            LOGGER.error("The script convert has errors {}", e.getMessage());
            throw new StoreBizException(GatewayError.CONVERT_ERROR, e);
        }
    }

    private Object getConverter(String script) throws Exception {
        String md5 = md5(script);
        Object converter = converters.get(md5);
        if (converter != null) {
            return converter;
        }
        GroovyCodeSource groovyCodeSource = new GroovyCodeSource(script, md5, GroovyShell.DEFAULT_CODE_BASE);
        Class<?> groovyClass = null;
        try (GroovyClassLoader loader = new GroovyClassLoader()) {
            groovyClass = loader.parseClass(groovyCodeSource);
        } catch (IOException e) {
            LOGGER.error("Get error with groovyClass {}", e.getMessage());
            throw e;
        }
        // One instance is created per distinct script text and then shared by later calls that
        // find it in the cache, so any state the script keeps carries over between conversions.
        converter = groovyClass.newInstance();
        converters.put(md5, converter);
        GroovySystem.getMetaClassRegistry().removeMetaClass(converter.getClass());
        return converter;
    }

    /***md5 加密, 得到32位向码***/
    private String md5(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(content.getBytes());
            byte[] byteArray = messageDigest.digest();

            StringBuilder md5StrBuff = new StringBuilder();

            // Each digest byte is masked to 0-255 and written as two lowercase hex digits, with a
            // leading zero added to a single digit. Byte 0x0A gives a, then 0a, and byte -1 gives
            // ff, so the 16 bytes yield 32 characters.
            for (byte b : byteArray) {
                if (Integer.toHexString(0xFF & b).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & b));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & b));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
