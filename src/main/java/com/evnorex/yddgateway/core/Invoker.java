package com.evnorex.yddgateway.core;

import java.io.IOException;
import java.util.Map;

/**
 * One engine implementation; getName must be unique because it is the dispatch key.
 */
public interface Invoker {
    /**
     * 引擎名称
     * @return
     */
    String getName();

    /**
     * 请求
     * @param invokeConfig
     * @param url
     * @param entity
     * @param access
     * @param option
     * @return
     * @throws IOException
     */
    String invoke(InvokeConfig invokeConfig, String url, String entity, Map<String, String> access,
                  Map<String, String> option) throws IOException;

}
