/*
 * Base for producers of invoke commands; response builds the reply returned after sending, a JSON
 * object holding only the command's requestId.
 */
package com.evnorex.yddgateway.core.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evnorex.yddgateway.core.InvokeCommand;

/**
 * 消息生产者抽象类
 *
 * @param <T> 调用命令类型
 */
public abstract class AbstractCommandProducer<T extends InvokeCommand> implements IProducer<T> {

    private static final String REQUEST_ID = "requestId";

    public String response(T command) {
        JSONObject responseObject = new JSONObject();
        // Example: requestId "r1" gives {"requestId":"r1"}.
        responseObject.put(REQUEST_ID, command.getRequestId());
        return JSON.toJSONString(responseObject);
    }
}
