/*
 * Routes an invocation command to the engine whose name matches the config's invoke type. The
 * command is validated, an Invoker is picked from the map built at construction, the request text
 * is re-encoded in the configured charset, and the invoker's reply string is returned. Business
 * exceptions pass through unchanged, while any other failure is wrapped as a remote-service error.
 */
package com.evnorex.yddgateway.core;

import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.ServiceErrorCode;
import com.evnorex.ydd.common.exception.StoreBizException;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InvokeExecutor {

    private final Map<String, Invoker> invokerMap;

    public InvokeExecutor(@Autowired List<Invoker> invokers) {
        // Keyed by each invoker's getName; two invokers with the same name make Collectors.toMap
        // throw IllegalStateException, so this bean fails to build.
        invokerMap = invokers.stream().collect(Collectors.toMap(Invoker::getName, invoker -> invoker));
    }

    public String execute(InvokeCommand command) {
        validate(command);

        InvokeConfig invokeConfig = command.getInvokeConfig();
        // Lookup uses the engine type, not the enum name, so HTTP and HTTPS both resolve to the
        // invoker named "http".
        Invoker invoker = invokerMap.get(invokeConfig.getType().getEngineType());
        if (invoker == null) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "发起服务调用失败, 未找到 " + invokeConfig.getType() + " 对应的服务调用器invoker，不允许发起调用操作");
        }

        String entity = charsetConvert(command.getRequest(), invokeConfig.getDataCharset());
        // 扔给引擎执行
        try {
            return invoker.invoke(invokeConfig, command.getUrl(), entity, command.getAccess(), command.getOption());
        } catch (StoreBizException bizException){
            throw bizException;
        } catch (Exception e) {
            throw new StoreBizException(ServiceErrorCode.REMOTE_SERVICE_ERROR, e.getMessage(), e);
        }
    }

    /**
     * 字符编码
     * @param entity
     * @param charset
     * @return
     */
    private String charsetConvert(String entity, Charset charset) {
        if (StringUtils.isNotBlank(entity) && charset != null) {
            // Encodes and decodes with the same charset, so text the charset can represent comes
            // back unchanged, while characters it cannot map come back as its replacement, e.g. a
            // non-ASCII letter under US-ASCII becomes '?'.
            entity = new String(entity.getBytes(charset), charset);
        }
        return entity;
    }

    private void validate(InvokeCommand command) {
        if (command == null || command.getInvokeConfig() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "发起服务调用失败, 调用配置不能空");
        }
        if (command.getInvokeConfig().getType() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "发起服务调用失败, 调用引擎类型不能空");
        }
    }

}
