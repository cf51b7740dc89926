/*
 * Imports a pack into the gateway's data by resolving or creating the provider and product,
 * finding or creating the invoke API under them, and then adding invoke configs for services that
 * are not already online. createInvoke runs all of this in one transaction that rolls back on any
 * exception, so a failure while building configs also undoes the provider, product and API rows
 * created earlier in the same call. Adaptor interfaces, methods and parameter definitions are only
 * looked up, never created, and a pack that names one that does not exist fails the import. Pack
 * parameters and overrides become DO lists on the config BO that is passed to
 * invokeConfigManager.createConfig.
 */
package com.evnorex.yddgateway.biz.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.AdaptorInterfaceManager;
import com.evnorex.yddgateway.biz.AdaptorMethodManager;
import com.evnorex.yddgateway.biz.InvokeApiManager;
import com.evnorex.yddgateway.biz.InvokeConfigManager;
import com.evnorex.yddgateway.biz.PackManager;
import com.evnorex.yddgateway.biz.ProductManager;
import com.evnorex.yddgateway.biz.ProviderManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.bo.PackBO;
import com.evnorex.yddgateway.biz.bo.PackInvokeConfigBO;
import com.evnorex.yddgateway.biz.bo.PackInvokeParameterBO;
import com.evnorex.yddgateway.core.enums.InvokeType;
import com.evnorex.yddgateway.dal.model.AdaptorInterfaceDO;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeParameterDO;
import com.evnorex.yddgateway.dal.model.AdaptorMethodParamDO;
import com.evnorex.yddgateway.dal.model.AdaptorParameterDO;
import com.evnorex.yddgateway.dal.model.InvokeApiDO;
import com.evnorex.yddgateway.dal.model.InvokeOverrideDO;
import com.evnorex.yddgateway.dal.model.ProductDO;
import com.evnorex.yddgateway.dal.model.ProviderDO;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class PackManagerImpl implements PackManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackManagerImpl.class);

    @Autowired
    private ProductManager      productManager;

    @Autowired
    private ProviderManager     providerManager;

    @Autowired
    private InvokeApiManager    invokeApiManager;

    @Autowired
    private InvokeConfigManager invokeConfigManager;

    @Autowired
    private AdaptorMethodManager    adaptorMethodManager;

    @Autowired
    private AdaptorInterfaceManager adaptorInterfaceManager;

    /**
     * The API has to be resolved first, because every config built afterwards carries its id and
     * its interface link.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void createInvoke(PackBO packBO, String provider, String product) {
        // 创建调用服务接口
        InvokeApiDO invokeApiDO = createInvokeApi(packBO, provider, product);
        // 创建调用配置
        createInvokeConfig(packBO.getInvokeConfigs(), invokeApiDO);
    }

    /**
     * 创建调用服务接口
     * @param packBO
     * @param provider
     * @param product
     * @return
     */
    private InvokeApiDO createInvokeApi(PackBO packBO, String provider, String product) {

        // 关联适配定义
        String interfaceName = null;
        // Only the first non-blank key of the adaptorInterface map, in the map's iteration order,
        // is taken as the interface name, and its value is ignored.
        if (!CollectionUtils.isEmpty(packBO.getAdaptorInterface())) {
            interfaceName = packBO.getAdaptorInterface().keySet().stream().filter(StringUtils::isNotBlank).findFirst().orElse(null);
        }
        AdaptorInterfaceDO interfaceDO = null;
        // With no interface name the API is stored without an adaptor link, and later method and
        // parameter matching is skipped for all of its configs.
        if (StringUtils.isNotBlank(interfaceName)) {
            interfaceDO = adaptorInterfaceManager.getByName(interfaceName);
            if (interfaceDO == null) {
                throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("导入适配Pack失败, 适配定义 %s 不存在", interfaceName));
            }
        }

        // 判断供应商在系统中是否存在
        ProviderDO providerDO = providerManager.getProviderByName(provider);
        // A missing provider is created on the fly, and its description is the value stored under
        // the same name in the pack's provider object.
        if (providerDO == null) {
            providerDO = new ProviderDO();
            providerDO.setName(provider);
            providerDO.setDesc(packBO.getProvider().getString(provider));
            providerDO = providerManager.create(providerDO);
            LOGGER.info("Pack中 {} 供应商 {} 在系统中不存在，供应商新增完成。", packBO.getApiName(), provider);
        }

        // 判断产品在系统中是否存在
        ProductDO productDO = productManager.getProductByProviderAndName(providerDO.getId(), product);
        // The product is looked up within the provider's id, so the same product name under two
        // providers resolves to two separate rows.
        if (productDO == null) {
            productDO = new ProductDO();
            productDO.setProviderId(providerDO.getId());
            productDO.setName(product);
            productDO.setDesc(packBO.getProduct().getString(product));
            productDO = productManager.create(productDO);
            LOGGER.info("Pack中 {} 供应商 {} 产品 {} 在系统中不存在，产品新增完成。", packBO.getApiName(), provider, product);
        }

        // 判断调用服务接口在系统中是否存在
        Long interfaceId = interfaceDO == null ? null : interfaceDO.getId();
        // The lookup key includes the interface id, which may be null when the pack names no
        // adaptor interface.
        InvokeApiDO invokeApiDO = invokeApiManager.getByInterfaceIdAndProductIdAndName(interfaceId, productDO.getId(), packBO.getApiName());
        if (invokeApiDO != null) {
            // An existing API with the same version is reused, so importing the same pack again
            // only adds configs that are missing; for example, an existing 1.0 and a pack at 1.1
            // fails with UNIQUE_ERROR.
            if (!invokeApiDO.getVersion().equals(packBO.getVersion())) {
                throw new StoreBizException(ResultCode.UNIQUE_ERROR, String.format(
                        "已经存在 %s 版本号为 %s 的调用服务接口，需要先将此服务接口失效，否则无法导入版本号为 %s 的pack",
                        packBO.getApiName(), invokeApiDO.getVersion(), packBO.getVersion()));
            }
            return invokeApiDO;
        }

        // 创建调用服务接口
        invokeApiDO = new InvokeApiDO();
        invokeApiDO.setInterfaceId(interfaceDO == null ? null : interfaceDO.getId());
        invokeApiDO.setInterfaceName(interfaceDO == null ? null : interfaceDO.getName());
        invokeApiDO.setProvider(providerDO.getName());
        invokeApiDO.setProviderId(providerDO.getId());
        invokeApiDO.setProduct(productDO.getName());
        invokeApiDO.setProductId(productDO.getId());
        // The stored type is the enum constant's name, and a type that InvokeType.getByName does
        // not recognise fails with NOT_ALLOWED.
        invokeApiDO.setType(Optional.ofNullable(InvokeType.getByName(packBO.getType()))
                .orElseThrow(() -> new StoreBizException(ResultCode.NOT_ALLOWED, String.format("pack导入调用服务接口异常, 调用类型 %s 不支持", packBO.getType()))).name());
        // Charset.forName normalises the name (for example "utf8" becomes "UTF-8") and throws for
        // a null, illegal or unsupported name; that exception is not a StoreBizException but still
        // rolls the transaction back.
        invokeApiDO.setDataCharset(Charset.forName(packBO.getCharset()).name());
        invokeApiDO.setContentType(packBO.getContentType());
        invokeApiDO.setVersion(packBO.getVersion());
        invokeApiDO.setName(packBO.getApiName());
        invokeApiDO.setDesc(packBO.getApiDesc());

        // The id of the returned API is the one that createInvokeConfig attaches every config to.
        return invokeApiManager.create(invokeApiDO);
    }

    /**
     * 创建调用配置
     * @param invokeConfigBOList
     * @param invokeApiDO
     */
    private void createInvokeConfig(List<PackInvokeConfigBO> invokeConfigBOList, InvokeApiDO invokeApiDO) {
        // 调用配置不能为空
        if (CollectionUtils.isEmpty(invokeConfigBOList)) {
            // An empty config list fails the whole import, even when an existing API was reused.
            throw new StoreBizException(ResultCode.PARAM_NULL, "导入适配Pack失败，调用配置不能为空");
        }

        // A config whose service already has an online config under this API is skipped without an
        // error, so re-importing does not duplicate it.
        invokeConfigBOList.stream()
                .filter(packInvokeConfigBO -> invokeConfigManager
                        .getOnlineConfigByApiIdAndService(invokeApiDO.getId(), packInvokeConfigBO.getInvokeConfig()) == null)
                .forEach(packInvokeConfigBO -> {
                    InvokeConfigBO invokeConfigBO = convert2InvokeConfigBO(packInvokeConfigBO, invokeApiDO);
                    invokeConfigManager.createConfig(invokeConfigBO);
                });
    }

    /**
     * 转换并校验
     * @param packInvokeConfigBO
     * @param invokeApiDO
     * @return
     */
    private InvokeConfigBO convert2InvokeConfigBO(PackInvokeConfigBO packInvokeConfigBO, InvokeApiDO invokeApiDO) {
        InvokeConfigBO invokeConfigBO = new InvokeConfigBO();

        invokeConfigBO.setApiId(invokeApiDO.getId());
        invokeConfigBO.setService(packInvokeConfigBO.getInvokeConfig());

        // 转换并校验适配方法定义
        AdaptorMethodParamDO adaptorMethodParamDO = null;
        // The method is resolved only when the API is linked to an interface; otherwise any method
        // name in the pack is ignored and methodId stays unset.
        if (invokeApiDO.getInterfaceId() != null) {
            adaptorMethodParamDO = adaptorMethodManager.getByInterfaceIdAndName(invokeApiDO.getInterfaceId(), packInvokeConfigBO.getMethod());
            // A blank method name that matches nothing is allowed and leaves the config without a
            // method, but a non-blank name that matches nothing fails the import.
            if (StringUtils.isNotBlank(packInvokeConfigBO.getMethod()) && adaptorMethodParamDO == null) {
                throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("导入适配Pack失败, 适配定义 %s 中不存在方法 %s", invokeApiDO.getInterfaceName(), packInvokeConfigBO.getMethod()));
            }
        }
        if (adaptorMethodParamDO != null) {
            invokeConfigBO.setMethodId(adaptorMethodParamDO.getId());
            invokeConfigBO.setMethod(adaptorMethodParamDO.getName());
        }

        invokeConfigBO.setEndpoint(packInvokeConfigBO.getEndpoint());
        invokeConfigBO.setRouter(packInvokeConfigBO.getRouter());
        invokeConfigBO.setRequestMethod(packInvokeConfigBO.getRequestMethod());
        invokeConfigBO.setTemplate(packInvokeConfigBO.getTemplate());
        invokeConfigBO.setInputConverter(packInvokeConfigBO.getInputConverter());
        invokeConfigBO.setOutputConverter(packInvokeConfigBO.getOutputConverter());
        invokeConfigBO.setDesc(packInvokeConfigBO.getDesc());

        // 组装调用参数和通配参数
        invokeConfigBO.setInvokeParameters(convert2AdaptorInvokeParameterDO(packInvokeConfigBO.getParameters(), adaptorMethodParamDO,
                invokeApiDO.getInterfaceName(), packInvokeConfigBO.getMethod()));
        // Overrides are converted without reference to the method definition, so they are never
        // checked against adaptor parameters.
        invokeConfigBO.setInvokeOverrides(convert2InvokeOverrideDO(packInvokeConfigBO.getOverrides()));

        return invokeConfigBO;
    }

    /**
     * 转换并校验调用参数
     * @param parameterBOList
     * @return
     */
    private List<AdaptorInvokeParameterDO> convert2AdaptorInvokeParameterDO(List<PackInvokeParameterBO> parameterBOList,
                                                                  AdaptorMethodParamDO adaptorMethodParamDO,
                                                                  String interfaceName, String method) {
        // With no pack parameters an empty list is returned before any check against the method
        // definition.
        if (CollectionUtils.isEmpty(parameterBOList)) {
            return Lists.newArrayList();
        }
        Map<String, AdaptorParameterDO> parameterDOMap = null;
        if (adaptorMethodParamDO != null) {
            // A method that defines no parameters cannot accept parameters from the pack, so this
            // case fails instead of storing unmapped parameters.
            if (CollectionUtils.isEmpty(adaptorMethodParamDO.getAdaptorParameters()) && !CollectionUtils.isEmpty(parameterBOList)) {
                throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("导入适配Pack失败，导入参数适配定义 %s 方法 %s 中参数定义不存在", interfaceName, method));
            }
            // Collectors.toMap throws IllegalStateException if two adaptor parameters share a
            // name, which aborts and rolls back the import.
            parameterDOMap = adaptorMethodParamDO.getAdaptorParameters().stream().collect(Collectors.toMap(AdaptorParameterDO::getName, p -> p));
        }
        // The lambda below can only capture an effectively final variable, and parameterDOMap is
        // assigned conditionally.
        final Map<String, AdaptorParameterDO> finalParameterDOMap = parameterDOMap;
        return parameterBOList.stream().map(packInvokeParameterBO -> {
            AdaptorInvokeParameterDO adaptorInvokeParameterDO = new AdaptorInvokeParameterDO();
            // Each pack parameter's map field must name one of the method's adaptor parameters;
            // for example, a map of "idNo" against definitions {"name","mobile"} fails with
            // QUERY_RESULT_IS_NULL. With no method or no definitions, parameters are stored
            // without a parameterId.
            if (!CollectionUtils.isEmpty(finalParameterDOMap)) {
                // 调用适配定义中存在适配定义服务参数时，调用需要与定义一一对应
                if (!finalParameterDOMap.containsKey(packInvokeParameterBO.getMap())) {
                    throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format(
                            "导入适配Pack失败, 适配定义 %s 的方法 %s 中不存在参数 %s", interfaceName, method, packInvokeParameterBO.getMap()));
                }
                AdaptorParameterDO adaptorParameterDO = finalParameterDOMap.get(packInvokeParameterBO.getMap());
                adaptorInvokeParameterDO.setParameterId(adaptorParameterDO.getId());
            }
            // The remaining fields are copied from the pack unchanged and are not validated here.
            adaptorInvokeParameterDO.setParamName(packInvokeParameterBO.getName());
            adaptorInvokeParameterDO.setParamType(packInvokeParameterBO.getType());
            adaptorInvokeParameterDO.setRequired(packInvokeParameterBO.getRequired());
            adaptorInvokeParameterDO.setEscape(packInvokeParameterBO.getEscape());
            adaptorInvokeParameterDO.setDefaultValue(packInvokeParameterBO.getDefaultValue());
            return adaptorInvokeParameterDO;
        }).collect(Collectors.toList());
    }

    /**
     * 转换调用通配重载参数
     * @param jsonObjectList
     * @return
     */
    private List<InvokeOverrideDO> convert2InvokeOverrideDO(List<JSONObject> jsonObjectList) {
        // No overrides give an empty list, so the config is created with none.
        if (CollectionUtils.isEmpty(jsonObjectList)) {
            return Lists.newArrayList();
        }
        return jsonObjectList.stream().map(jsonObject -> {
            InvokeOverrideDO invokeOverrideDO = new InvokeOverrideDO();
            // Each override object is read as {paramName: description}; for example,
            // {"timeout":"超时"} gives the name timeout and the description 超时. Only the first
            // non-blank key is used, and an object with no non-blank key fails with PARAM_NULL.
            String paramName = jsonObject.keySet().stream().filter(StringUtils::isNotBlank).findFirst()
                    .orElseThrow(() -> new StoreBizException(ResultCode.PARAM_NULL, "调用重载参数名不能为空"));
            invokeOverrideDO.setParamName(paramName);
            invokeOverrideDO.setParamDesc(jsonObject.getString(paramName));
            return invokeOverrideDO;
        }).collect(Collectors.toList());
    }
}
