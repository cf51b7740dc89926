/*
 * Runs operations of the injected ResourceFetchServiceImpl by name and describes them for callers.
 * invoke copies credentials, a URL and optional nested switch and network maps into one
 * CommonRequest, finds the public method whose name equals service and takes that single argument,
 * calls it by reflection, and turns the result into a map by going through JSON text. getApi reads
 * the same service class by reflection and lists its public methods, each with CommonRequest field
 * names as parameters and userName and password as overrides.
 */
package com.evnorex.yddgateway.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.bo.InvokeApiBO;
import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;
import com.evnorex.yddgateway.dal.model.InvokeOverrideDO;
import com.evnorex.yddgateway.dal.model.InvokeParameterDO;
import com.evnorex.yddgateway.sdk.service.ResourceFetchServiceImpl;
import com.evnorex.yddgateway.sdk.service.request.CommonRequest;
import com.evnorex.yddgateway.sdk.service.request.DvsRequest;
import com.evnorex.yddgateway.sdk.service.request.NetworkRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调用vmware sdk服务
 */
@Service
public class VmSdkInvokeManager {

    /**
     * Compared case-insensitively in getApi, so a provider of "VMware" also matches.
     */
    private static final String VM_NAME = "vmware";
    /**
     * USER_NAME and PASSWORD are keys read from the access map, and getApi also uses them to leave
     * out CommonRequest fields with these names, ignoring case.
     */
    private static final String USER_NAME= "userName";
    private static final String PASSWORD= "password";
    private static final String URL= "url";
    /**
     * These two prefixes pick the result shape after serialization; RESULT_KEY wraps any result
     * that is not a JSON object.
     */
    private static final String JSON_ARRAY_START= "[";
    private static final String JSON_OBJECT_START= "{";
    private static final String RESULT_KEY= "result";
    private static final String HTTPS= "https://";
    private static final String SDK= "/sdk";
    @Autowired
    private ResourceFetchServiceImpl resourceFetchService;


    /**
     * invoke vm sdk
     *
     * @param service 方法名
     * @param access  ak信息
     * @param params  参数
     * @return 返回
     */
    public Map<String, Object> invoke(String service, Map<String, String> access, Map<String, Object> params) {
        // The access map must be non-null and hold a url entry, because the URL is built from it
        // after the params block.
        try {
            CommonRequest commonRequest = new CommonRequest();
            commonRequest.setUserName(access.get(USER_NAME));
            commonRequest.setPassword(access.get(PASSWORD));
            // With null params only the credentials and the URL are set on the request.
            if (params != null) {
                // Each cast requires the value to already have that type, for example dataCenterId
                // as a List of String; a ClassCastException is not handled by the catch clauses
                // below.
                commonRequest.setDataCenterIds((List<String>) params.get("dataCenterId"));
                commonRequest.setInstanceId((String) params.get("instanceId"));
                commonRequest.setFolder((String) params.get("folder"));
                String switchPart = "switch";
                // The nested switch map becomes a DvsRequest; upLinkNums must be an Integer
                // instance.
                if (params.get(switchPart) != null) {
                    Map<String, Object> switchObj = (Map<String, Object>) params.get(switchPart);
                    DvsRequest dvsRequest = new DvsRequest();
                    dvsRequest.setName((String) switchObj.get("name"));
                    dvsRequest.setUpLinkNums((Integer) switchObj.get("upLinkNums"));
                    commonRequest.setCreateDvsRequest(dvsRequest);
                }
                String networkPart = "network";
                if (params.get(networkPart) != null) {
                    // All network fields are optional, but each present value must match its cast,
                    // such as Boolean for autoExpand and Integer for numPorts and vlanId.
                    Map<String, Object> networkObj = (Map<String, Object>) params.get(networkPart);
                    NetworkRequest networkRequest = new NetworkRequest();
                    networkRequest.setName((String) networkObj.get("name"));
                    networkRequest.setHostName((String) networkObj.get("hostName"));
                    networkRequest.setVsName((String) networkObj.get("vsName"));
                    networkRequest.setSwitchType((String) networkObj.get("switchType"));
                    networkRequest.setAutoExpand((Boolean) networkObj.get("autoExpand"));
                    networkRequest.setNumPorts((Integer) networkObj.get("numPorts"));
                    networkRequest.setPortGroupType((String) networkObj.get("portGroupType"));
                    networkRequest.setVlanType((String) networkObj.get("vlanType"));
                    networkRequest.setVlanId((Integer) networkObj.get("vlanId"));
                    networkRequest.setVlanRange((String) networkObj.get("vlanRange"));
                    commonRequest.setNetworkRequest(networkRequest);
                }
            }
            // A missing scheme becomes https and a missing /sdk path is appended.
            String joinUrl = access.get(URL).contains("://") ? access.get(URL) : HTTPS + access.get(URL);
            commonRequest.setUrl(joinUrl.contains(SDK) ? joinUrl : joinUrl + SDK);
            // Only a public method with exactly one CommonRequest parameter and an exact name
            // match is found; any other name ends in NoSuchMethodException.
            Method method = ResourceFetchServiceImpl.class.getMethod(service, CommonRequest.class);
            Object result = method.invoke(resourceFetchService, commonRequest);
            // Example: a list result gives "[...]" and is returned as {"result": [...]}; a String
            // "ok" serializes with quotes and so lands in the last branch; a null result becomes
            // the text "null".
            String response = JSON.toJSONString(result);
            if (response.startsWith(JSON_ARRAY_START)) {
                return new JSONObject().fluentPut(RESULT_KEY, JSON.parseArray(response));
            } else if (response.startsWith(JSON_OBJECT_START)) {
                return JSON.parseObject(response);
            } else {
                return new JSONObject().fluentPut(RESULT_KEY, response);
            }
        } catch (NoSuchMethodException e) {
            // An unknown service name is reported as QUERY_RESULT_IS_NULL with the name in the
            // message.
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("不存在名称为 %s 的服务", service));
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The message uses the cause, which for InvocationTargetException is the exception
            // thrown inside the service method.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, String.format("调用服务出现异常 %s", e.getCause().getLocalizedMessage()), e);
        }
    }


    /**
     * 获取resourceFetchService对象，可提供给前端接口查询
     *
     * @param name     方法名
     * @param provider 供应商（vmware）
     * @return InvokeApiBO
     */
    public InvokeApiBO getApi(String name, String provider) {
        // Any provider other than vmware yields null, so callers must handle a missing API.
        if (!VM_NAME.equalsIgnoreCase(provider)) {
            return null;
        }
        InvokeApiBO invokeApiBO = new InvokeApiBO();
        // The API name is the simple name of the injected bean's runtime class.
        invokeApiBO.setName(resourceFetchService.getClass().getSimpleName());
        invokeApiBO.setProvider(VM_NAME);
        invokeApiBO.setDataCharset(StandardCharsets.UTF_8);
        // getMethods also returns inherited public methods, so those are listed too when their
        // names contain the filter; a blank name keeps every method.
        List<InvokeConfigParamDO> invokeConfigParamDOList =
                Arrays.stream(resourceFetchService.getClass().getMethods())
                        .filter(method -> StringUtils.isBlank(name) || method.getName().contains(name))
                        .map(method -> {
                            InvokeConfigParamDO invokeConfigParamDO = new InvokeConfigParamDO();
                            invokeConfigParamDO.setService(method.getName());
                            // Each listed method gets the same parameter list, built from every
                            // declared CommonRequest field except userName and password, whatever
                            // that method's own signature is.
                            List<InvokeParameterDO> invokeParameterDOList =
                                    Arrays.stream(CommonRequest.class.getDeclaredFields())
                                            .filter(field -> !USER_NAME.equalsIgnoreCase(field.getName()) && !PASSWORD.equalsIgnoreCase(field.getName()))
                                            .map(field -> {
                                                field.setAccessible(true);
                                                InvokeParameterDO invokeParameterDO = new InvokeParameterDO();
                                                invokeParameterDO.setParamName(field.getName());
                                                return invokeParameterDO;
                                            }).collect(Collectors.toList());
                            invokeConfigParamDO.setInvokeParameterDOList(invokeParameterDOList);
                            // The credentials are reported as overrides instead of parameters,
                            // matching invoke, which reads them from access rather than params.
                            InvokeOverrideDO userName = new InvokeOverrideDO();
                            userName.setParamName(USER_NAME);
                            InvokeOverrideDO password = new InvokeOverrideDO();
                            password.setParamName(PASSWORD);
                            invokeConfigParamDO.setInvokeOverrideDOList(Lists.newArrayList(userName, password));
                            return invokeConfigParamDO;
                        }).collect(Collectors.toList());
        invokeApiBO.setInvokeConfigParamDOList(invokeConfigParamDOList);
        return invokeApiBO;
    }
}
