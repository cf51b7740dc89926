/*
 * Bundles a raw response string with a map of invoke context values; GroovyConverter passes one
 * instance as the only argument to a script's convert method.
 */
package com.evnorex.yddgateway.biz.converter;

import java.io.Serializable;
import java.util.Map;

public class ConverterContext implements Serializable {

    private String              response;

    private Map<String, Object> invokeContext;

    /**
     * Stores both references as given without copying the map, so later changes to that map are
     * visible here.
     */
    public ConverterContext(String response, Map<String, Object> invokeContext) {
        this.response = response;
        this.invokeContext = invokeContext;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Map<String, Object> getInvokeContext() {
        return invokeContext;
    }

    public void setInvokeContext(Map<String, Object> invokeContext) {
        this.invokeContext = invokeContext;
    }
}
