/*
 * Runs one outbound gateway call from a stored invoke configuration, found either by provider,
 * product, interface and method or by provider, product and service. Parameters are mapped and
 * defaulted against the config's parameter definitions, signed, merged with access values into a
 * context, optionally passed through a Groovy input script, and rendered into the endpoint and
 * request template with Velocity. The command then goes to a message producer for agent channels
 * or to the local executor, with an async call record written before and after. The response
 * becomes a map through an output script or JSON parsing, and incomplete-signature errors are
 * retried.
 */
package com.evnorex.yddgateway.biz.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.ServiceErrorCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.ydd.common.utils.DateTimeUtil;
import com.evnorex.yddgateway.biz.InvokeConfigManager;
import com.evnorex.yddgateway.biz.InvokeManager;
import com.evnorex.yddgateway.biz.InvokeRecordManager;
import com.evnorex.yddgateway.biz.SignatureManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.converter.ConverterContext;
import com.evnorex.yddgateway.biz.converter.GroovyConverter;
import com.evnorex.yddgateway.biz.enums.ParameterType;
import com.evnorex.yddgateway.biz.template.VelocityTemplate;
import com.evnorex.yddgateway.core.InvokeCommand;
import com.evnorex.yddgateway.core.InvokeExecutor;
import com.evnorex.yddgateway.core.common.GatewayError;
import com.evnorex.yddgateway.core.common.RemoteError;
import com.evnorex.yddgateway.core.enums.AgentChannel;
import com.evnorex.yddgateway.core.enums.InvokeType;
import com.evnorex.yddgateway.core.message.IProducer;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeParameterDO;
import com.evnorex.yddgateway.dal.model.InvokeParameterDO;
import com.evnorex.yddgateway.dal.model.InvokeRecordDO;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 适配器调用接口实现
 */
@Service
public class InvokeManagerImpl implements InvokeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvokeManagerImpl.class);

    /**
     * Prefixes that decide, in postProcess, whether a raw response is parsed as a JSON array,
     * parsed as a JSON object or kept as text.
     */
    private static final String JSON_ARRAY_START = "[";

    private static final String JSON_OBJECT_START = "{";

    /**
     * Key under which postProcess wraps a blank, array or plain-text response when no output
     * converter is set.
     */
    public static final String RESULT_KEY = "result";

    @Autowired
    private InvokeExecutor invokeExecutor;

    @Autowired
    private GroovyConverter groovyConverter;

    /**
     * Used instead of invokeExecutor when the config names a non-default agent channel; see
     * doInvoke.
     */
    @Autowired
    private IProducer<InvokeCommand> producer;

    @Autowired
    private VelocityTemplate velocityTemplate;

    @Autowired
    private SignatureManager signatureManager;

    @Autowired
    private InvokeConfigManager invokeConfigManager;

    @Autowired
    private InvokeRecordManager invokeRecordManager;

    @Override
    public Map<String, Object> invoke(String provider, String product, String interfaceName, String method,
                                      String regionCode, Map<String, String> access,
                                      Map<String, String> options, Map<String, Object> params) {
        // The lookup is checked before the try block, so a missing config fails at once with
        // QUERY_RESULT_IS_NULL and is never retried.
        InvokeConfigBO invokeConfigBO = invokeConfigManager.getConfigByInterface(provider, product, interfaceName, method);
        if (invokeConfigBO == null) {
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL,
                    String.format("无法进行调用，找不到供应商 %s 产品 %s 适配定义 %s 适配方法 %s 的调用配置", provider, product, interfaceName, method));
        }

        try {
            return invoke(invokeConfigBO, provider, product, regionCode, access, options, params);
        } catch (StoreBizException e) {
            // Only a StoreBizException reaches retry, which calls again only for an
            // incomplete-signature error and otherwise rethrows this same exception.
            return retry(e, invokeConfigBO, provider, product, regionCode, access, options, params);
        }
    }

    @Override
    public Map<String, Object> invoke(String provider, String product, String service,
                                      String regionCode, Map<String, String> access,
                                      Map<String, String> options, Map<String, Object> params) {
        // Same flow as the interface-based overload, but the config is found by service within
        // provider and product.
        InvokeConfigBO invokeConfigBO = invokeConfigManager.getConfigByService(provider, product, service);
        if (invokeConfigBO == null) {
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format(
                    "无法进行调用，找不到供应商 %s 产品 %s 服务 %s 的调用配置", provider, product, service));
        }

        try {
            return invoke(invokeConfigBO, provider, product, regionCode, access, options, params);
        } catch (StoreBizException e) {
            return retry(e, invokeConfigBO, provider, product, regionCode, access, options, params);
        }
    }

    private Map<String, Object> retry(StoreBizException exception, InvokeConfigBO invokeConfigBO,
                                      String provider, String product, String regionCode,
                                      Map<String, String> access,
                                      Map<String, String> options, Map<String, Object> params) {
        // Allows up to five more full calls after the first failure, so at most six attempts in
        // all, each redoing mapping, signing and templating. Example: five further signature
        // errors take retryTimes from 5 to 0, needRetry turns false, and the last exception is
        // thrown.
        int retryTimes = 5;
        while (needRetry(exception, retryTimes)) {
            try {
                // retryTimes is logged before the attempt, so the first retry logs 5.
                LOGGER.warn("调用发生签名错误，进行重试，剩余重试次数 {}", retryTimes);
                return invoke(invokeConfigBO, provider, product, regionCode, access, options, params);
            } catch (StoreBizException e) {
                // A later error of another kind replaces the stored exception, which ends the loop
                // and is the one thrown.
                exception = e;
                retryTimes--;
            }
        }

        throw exception;
    }

    private boolean needRetry(StoreBizException exception, int retryTimes) {
        if (exception == null) {
            return false;
        }

        // Only the INCOMPLETE_SIGNATURE remote error is retryable; REMOTE_SERVICE_ERROR failures
        // wrapped by doInvoke and conversion errors are thrown at once.
        return RemoteError.INCOMPLETE_SIGNATURE.equals(exception.getIErrorCode()) && retryTimes > 0;
    }

    @Override
    public Map<String, Object> invoke(InvokeConfigBO invokeConfig, String provider, String product,
                                      String regionCode, Map<String, String> access,
                                      Map<String, String> options, Map<String, Object> params) {
        // An empty or null map is replaced with a fresh one so that signing and putAll have
        // something to write into. Non-empty caller access and options are used and changed in
        // place; params are copied, so a retry starts again from the caller's values.
        access = CollectionUtils.isEmpty(access) ? Maps.newHashMap() : access;
        params = CollectionUtils.isEmpty(params) ? Maps.newHashMap() : Maps.newHashMap(params);
        options = CollectionUtils.isEmpty(options) ? Maps.newHashMap() : options;
        // When definitions exist, the result holds only defined parameters with a non-null value,
        // keyed by their paramName even if the value was read under the adaptor name; undeclared
        // caller keys are dropped.
        params = checkInvokeParameters(invokeConfig.getInvokeParameters(), params, invokeConfig.getContentType(), invokeConfig.getType());
        // Signing runs after mapping, so it sees the final parameter names and values that go into
        // the context and the command.
        signatureManager.signature(invokeConfig, provider, product, regionCode, access, options, params);
        String url = invokeConfig.getEndpoint();
        String request = invokeConfig.getTemplate();
        // access goes in first, so a param with the same key overrides the access value in the
        // context.
        Map<String, Object> context = Maps.newHashMap();
        context.putAll(access);
        context.putAll(params);

        /** 入参转换 **/
        try {
            // The input script receives no response and its return value is ignored, so any effect
            // on the templates must come through the context map.
            if (StringUtils.isNotBlank(invokeConfig.getInputConverter())) {
                groovyConverter.convert(invokeConfig.getInputConverter(), new ConverterContext(null, context));
            }
        } catch (Exception e) {
            throw new StoreBizException(GatewayError.CONVERT_ERROR, e.getMessage(), e);
        }

        // With an empty context the endpoint and template are used as stored, without Velocity
        // evaluation.
        if (!CollectionUtils.isEmpty(context)) {
            url = velocityTemplate.evaluate(url, context);
            request = velocityTemplate.evaluate(request, context);
        }

        // The command carries the mapped params, not the merged context; the same params become
        // the output script's context.
        String response = doInvoke(invokeConfig, url, request, access, options, params);
        return postProcess(invokeConfig.getOutputConverter(), response, params);
    }

    private Map<String, Object> postProcess(String outputConverter, String response, Map<String, Object> context) {
        /** 处理用户指定的响应格式转换 **/
        try {
            if (StringUtils.isNotBlank(outputConverter)) {
                // The script's return value is the result as is, skipping the JSON handling below.
                return groovyConverter.convert(outputConverter, new ConverterContext(response, context));
            }
        } catch (Exception e) {
            throw new StoreBizException(GatewayError.CONVERT_ERROR, e.getMessage(), e);
        }

        // Without a script: blank gives {"result": ""}, "[1,2]" gives {"result": [1,2]}, "{"a":1}"
        // is returned as that object, and "ok" gives {"result": "ok"}. Only the first character is
        // checked, so a response with leading whitespace falls to the plain-text case.
        if (StringUtils.isBlank(response)) {
            return new JSONObject().fluentPut(RESULT_KEY, "");
        } else if (response.startsWith(JSON_ARRAY_START)) {
            return new JSONObject().fluentPut(RESULT_KEY, JSON.parseArray(response));
        } else if (response.startsWith(JSON_OBJECT_START)) {
            return JSON.parseObject(response);
        } else {
            return new JSONObject().fluentPut(RESULT_KEY, response);
        }
    }

    private Map<String, Object> checkInvokeParameters(List<AdaptorInvokeParameterDO> adaptorInvokeParameterDOList,
                                                      Map<String, Object> params, String contentType, InvokeType invokeType) {
        // With no definitions the copied params pass through unchanged, with no defaults, escaping
        // or required checks.
        if (CollectionUtils.isEmpty(adaptorInvokeParameterDOList)) {
            return params;
        }
        // Each definition is handled in list order and changes the params copy in place: defaults
        // are filled, strings escaped, then required values checked; the filter and toMap then
        // read the updated values. toMap throws IllegalStateException when two definitions share a
        // paramName.
        return adaptorInvokeParameterDOList.stream().peek(adaptorInvokeParameterDO -> {
            String paramName = getParamName(adaptorInvokeParameterDO);
            ParameterType parameterType = ParameterType.getByCode(adaptorInvokeParameterDO.getParamType());
            // A default is applied only when the value is missing or null, never over a caller
            // value.
            if (StringUtils.isNotBlank(adaptorInvokeParameterDO.getDefaultValue()) && params.get(paramName) == null) {
                params.put(paramName, convert2DefaultValue(adaptorInvokeParameterDO.getDefaultValue(), parameterType));
            }
            if (ParameterType.STRING.equals(parameterType)) {
                String param = (String) params.get(paramName);
                // The escape flag wins over the content-type rule, so a parameter gets at most one
                // kind of escaping.
                if (adaptorInvokeParameterDO.getEscape() != null && adaptorInvokeParameterDO.getEscape()) {
                    params.put(paramName, StringEscapeUtils.escapeJava(param));
                    LOGGER.info(paramName + " do escapeJava");
                } else if ((ContentType.TEXT_XML.getMimeType().equals(contentType) || ContentType.APPLICATION_JSON.getMimeType().equals(contentType)
                        || ContentType.MULTIPART_FORM_DATA.getMimeType().equals(contentType))
                        && StringUtils.isNotBlank(param) && !InvokeType.TERRAFORM.equals(invokeType)) {
                    // Escapes double quotes for XML, JSON and multipart bodies outside Terraform
                    // calls. The second replace undoes doubling of quotes that were already
                    // escaped: a"b becomes a\"b, while a\"b becomes a\\"b and then a\"b again.
                    params.put(paramName, param.replace("\"", "\\\"").replace("\\\\\"", "\\\""));
                }
            }

            // Checked after the default is filled, so a required parameter that has a default
            // never fails here.
            if (adaptorInvokeParameterDO.getRequired() && params.get(paramName) == null) {
                throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("无法进行调用参数转换，参数 %s 为必填", paramName));
            }
        }).filter(adaptorInvokeParameterDO -> params.get(getParamName(adaptorInvokeParameterDO)) != null)
                .collect(Collectors.toMap(InvokeParameterDO::getParamName, adaptorInvokeParameterDO -> params.get(getParamName(adaptorInvokeParameterDO))));
    }

    private Object convert2DefaultValue(String defaultValue, ParameterType parameterType) {
        if (ParameterType.JSON_ARRAY.equals(parameterType)) {
            return JSON.parseArray(defaultValue);
        }
        // The default text is encoded as a JSON string literal and read back as the type's class,
        // so fastjson's own conversion from a string to that class applies.
        return JSON.parseObject(JSON.toJSONString(defaultValue), parameterType.getClazz());
    }

    private static String getParamName(AdaptorInvokeParameterDO adaptorInvokeParameterDO) {
        // The adaptor parameter name, when set, is the key read from and written to the caller's
        // params.
        return StringUtils.isNotBlank(adaptorInvokeParameterDO.getAdaptorParameter()) ? adaptorInvokeParameterDO.getAdaptorParameter() :
                adaptorInvokeParameterDO.getParamName();
    }

    private String doInvoke(InvokeConfigBO config, String url, String request,
                            Map<String, String> access, Map<String, String> options, Map<String, Object> params) {
        if (config == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "发起服务调用失败, 调用配置不能空");
        }

        // A new command per attempt means a new request id and a new call record for each retry.
        InvokeCommand command = new InvokeCommand();
        command.setInvokeConfig(config);
        command.setAccess(access);
        command.setParams(params);
        command.setOption(options);
        command.setUrl(url);
        command.setRequest(request);
        String response;
        try {
            //记录调用流水
            createInvokeRecord(command, config.getId());
            // A null or DEFAULT agent channel runs the call in this process; any other channel
            // hands the command to the producer and uses what send returns as the response.
            if (!AgentChannel.DEFAULT.equals(config.getAgentChannel()) && config.getAgentChannel() != null) {
                response = producer.send(command);
                LOGGER.debug("请求 {} 下发执行 {} agent {} 成功", config.getService(), config.getAgentChannel().name(), config.getAgentName());
            } else {
                response = invokeExecutor.execute(command);
                LOGGER.debug("请求 {} 调用成功，返回结果 {}", config.getService(), response);
            }
            //更新调用流水
            createInvokeRecord(command, config.getId(), response);
            return response;
        } catch (StoreBizException e) {
            //更新调用流水
            createInvokeRecord(command, config.getId(), e);
            // Rethrown unchanged so retry can still see INCOMPLETE_SIGNATURE.
            throw e;
        } catch (Exception e) {
            //更新调用流水
            createInvokeRecord(command, config.getId(), e);
            // Any other failure is wrapped as REMOTE_SERVICE_ERROR, which retry does not repeat.
            throw new StoreBizException(ServiceErrorCode.REMOTE_SERVICE_ERROR, e.getMessage(), e);
        }
    }

    private void createInvokeRecord(InvokeCommand command, Long configId) {
        createInvokeRecord(command, configId, null, null);
    }

    private void createInvokeRecord(InvokeCommand command, Long configId, String response) {
        createInvokeRecord(command, configId, response, null);
    }

    private void createInvokeRecord(InvokeCommand command, Long configId, Exception exception) {
        createInvokeRecord(command, configId, null, exception);
    }

    private void createInvokeRecord(InvokeCommand command, Long configId, String response, Exception exception) {
        // The id is made on the first record of a command and stored on it, so the later record
        // for the same command reuses it.
        if (StringUtils.isBlank(command.getRequestId())) {
            // nextInt(900000000) + 100000000 gives a nine-digit suffix, so the request id is the
            // short timestamp followed by nine digits, and calls in the same second rarely share it.
            String random = String.valueOf(new Random().nextInt(900000000) + 100000000);
            command.setRequestId(DateTimeUtil.getYMDHMSShort(new Date()).concat(random));
        }
        InvokeRecordDO invokeRecordDO = new InvokeRecordDO();
        invokeRecordDO.setConfigId(configId);
        invokeRecordDO.setRequestId(command.getRequestId());
        invokeRecordDO.setEndpoint(command.getUrl());
        invokeRecordDO.setAccess(JSON.toJSONString(command.getAccess()));
        invokeRecordDO.setParams(JSON.toJSONString(command.getParams()));
        invokeRecordDO.setOptions(JSON.toJSONString(command.getOption()));
        invokeRecordDO.setRequest(command.getRequest());
        invokeRecordDO.setResponse(response);
        // FAIL is set after SUCCESS, so an exception decides the status; with neither a response
        // nor an exception, the status stays null.
        if (StringUtils.isNotBlank(response)) {
            invokeRecordDO.setStatus(InvokeRecordManagerImpl.RecordStatus.SUCCESS.getCode());
        }
        if (exception != null) {
            invokeRecordDO.setStatus(InvokeRecordManagerImpl.RecordStatus.FAIL.getCode());
            invokeRecordDO.setMsg(exception.getMessage());
        }
        // Saved on the record manager's thread pool, so this call returns without waiting and a
        // save error is only logged.
        invokeRecordManager.createOrUpdateAsync(invokeRecordDO);
    }
}
