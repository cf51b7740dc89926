/*
 * Keeps adapter invoke configurations and their override and parameter rows in the database, and
 * mirrors each ONLINE configuration into the shared cache that the lookup methods read. A config
 * is created OFFLINE, edited only while it is not ONLINE or DELETED, then switched ONLINE, which
 * writes its cache entries; switching it OFFLINE removes them. At startup, init fills the cache
 * from the database. Each cached config has three entries: the config itself under an interface or
 * service key, and its override and parameter lists under keys built from service and config id.
 * Online and offline changes update the database and the cache, and restore both if the cache step
 * throws.
 */
package com.evnorex.yddgateway.biz.impl;

import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.ServiceErrorCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.CacheManager;
import com.evnorex.yddgateway.biz.InvokeConfigManager;
import com.evnorex.yddgateway.biz.bo.InvokeConfigBO;
import com.evnorex.yddgateway.biz.enums.InvokeConfigStatus;
import com.evnorex.yddgateway.biz.enums.ParameterType;
import com.evnorex.yddgateway.biz.utils.CacheUtil;
import com.evnorex.yddgateway.core.enums.AgentChannel;
import com.evnorex.yddgateway.core.enums.InvokeType;
import com.evnorex.yddgateway.dal.mapper.InvokeConfigMapper;
import com.evnorex.yddgateway.dal.mapper.InvokeOverrideMapper;
import com.evnorex.yddgateway.dal.mapper.InvokeParameterMapper;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeConfigDO;
import com.evnorex.yddgateway.dal.model.AdaptorInvokeParameterDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigDO;
import com.evnorex.yddgateway.dal.model.InvokeConfigParamDO;
import com.evnorex.yddgateway.dal.model.InvokeOverrideDO;
import com.evnorex.yddgateway.dal.model.InvokeParameterDO;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 调用配置管理实现
 */
@Service
public class InvokeConfigManagerImpl implements InvokeConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvokeConfigManagerImpl.class);

    /**
     * Shared cache written by setConfig2Cache and removeConfigFromCache and read by
     * getConfigInCache, listOverrideByConfigId and listParametersByConfigId; lookups never query
     * the database.
     */
    @Autowired
    private CacheManager cacheManager;

    /**
     * Source of config rows: status changes, branch numbers, online lookups and the startup load
     * all go through it.
     */
    @Autowired
    private InvokeConfigMapper invokeConfigMapper;

    /**
     * Override rows are read here when a config goes online, and are cached as one list per
     * config.
     */
    @Autowired
    private InvokeOverrideMapper invokeOverrideMapper;

    /**
     * Parameter rows are read here when a config goes online, and are cached as one list per
     * config.
     */
    @Autowired
    private InvokeParameterMapper invokeParameterMapper;


    /**
     * 初始化，加载缓存
     */
    @PostConstruct
    public void init() {
        /**
         * 加载基于接口名称的缓存
         */
        List<AdaptorInvokeConfigDO> invokeConfigByInterface = invokeConfigMapper.listOnlineWithInterface();
        // Rows without an apiId or with a blank service are skipped, because service is part of
        // the override and parameter cache keys that setConfig2Cache writes.
        if(!CollectionUtils.isEmpty(invokeConfigByInterface)) {
            invokeConfigByInterface.stream().filter(adaptorInvokeConfigDO -> adaptorInvokeConfigDO.getApiId() != null && StringUtils.isNotBlank(adaptorInvokeConfigDO.getService())).forEach(this::setConfig2Cache);
        }

        /**
         * 加载基于服务名称的缓存
         */
        List<AdaptorInvokeConfigDO> invokeConfigByService = invokeConfigMapper.listOnlineWithService();
        // Same filter as the interface list; these rows have a blank interface name, so
        // getConfigCacheKey files them under the service prefix.
        if(!CollectionUtils.isEmpty(invokeConfigByService)) {
            invokeConfigByService.stream().filter(adaptorInvokeConfigDO -> adaptorInvokeConfigDO.getApiId() != null && StringUtils.isNotBlank(adaptorInvokeConfigDO.getService())).forEach(this::setConfig2Cache);
        }
    }


    /**
     * The transaction covers the config insert and both batch inserts, so a duplicate name or
     * validation failure in the overrides or parameters rolls the new config row back as well.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public InvokeConfigBO createConfig(InvokeConfigBO invokeConfigBO){

        // BeanUtils copies matching properties, so fields that exist only on the BO, such as the
        // override and parameter lists, are not carried into the row.
        InvokeConfigDO invokeConfigDO = convert2InvokeConfigDO(invokeConfigBO);

        // Validation also sets router to "default" when blank, and status to OFFLINE, so every new
        // config starts offline and can still be edited.
        configValidate(invokeConfigDO);

        /**
         * 查询配置当前最大分支版本号
         */
        Integer branch = invokeConfigMapper.getMaxBranchOfConfigByApiIdAndService(invokeConfigBO.getApiId(), invokeConfigBO.getService());
        // Branches count up per apiId and service pair: with existing branches 0, 1 and 2 the max
        // is 2 and the new row gets 3; with none the query returns null and the row gets 0.
        invokeConfigDO.setBranch(branch == null ? 0 : branch + 1);

        // After the insert the row's id is read as the owning config id for the overrides and
        // parameters, so those batches are created only after this line.
        invokeConfigMapper.insert(invokeConfigDO);

        // Empty lists are returned when the BO carries no overrides or parameters;
        // convert2InvokeConfigBO then leaves the BO's own lists unchanged.
        List<InvokeOverrideDO> invokeOverrideDOList = Lists.newArrayList();
        if(!CollectionUtils.isEmpty(invokeConfigBO.getInvokeOverrides())) {
            invokeOverrideDOList = createOverrides(invokeConfigDO.getId(), invokeConfigBO.getInvokeOverrides());
        }

        List<AdaptorInvokeParameterDO> adaptorInvokeParameterDOList = Lists.newArrayList();
        if(!CollectionUtils.isEmpty(invokeConfigBO.getInvokeParameters())) {
            adaptorInvokeParameterDOList = createParameters(invokeConfigDO.getId(), invokeConfigBO.getInvokeParameters());
        }

        // Copies the stored row back onto the caller's BO so the result carries the new id, branch
        // and OFFLINE status.
        return convert2InvokeConfigBO(invokeConfigBO, invokeConfigDO, invokeOverrideDOList, adaptorInvokeParameterDOList);
    }


    @Override
    public void updateConfig(InvokeConfigDO invokeConfigDO) {

        configValidate(invokeConfigDO);

        // An ONLINE or DELETED config cannot be edited. Because configValidate has already set the
        // status to OFFLINE on the object, the update writes OFFLINE.
        configStatusValidate(invokeConfigDO.getId());

        // The update writes whatever router, branch and status configValidate left on the object.
        invokeConfigMapper.update(invokeConfigDO);
    }


    /**
     * Only an OFFLINE config can go online. Whichever config is currently online for the same
     * apiId and service is taken offline first, so at most one stays online per pair. Calling this
     * on an ONLINE config only logs a warning; DELETED and any other status are refused.
     */
    @Override
    public void onlineConfig(Long configId, String lastModifiedBy) {
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "调用配置上线操作异常，参数不能为空");
        }

        AdaptorInvokeConfigDO adaptorInvokeConfigDO = invokeConfigMapper.getAdaptorInvokeConfigById(configId);
        if(adaptorInvokeConfigDO == null) {
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("调用配置上线操作异常，调用配置 %d 不存在", configId));
        }

        if(InvokeConfigStatus.ONLINE.name().equals(adaptorInvokeConfigDO.getStatus())) {
            LOGGER.warn("调用配置id {} 当前状态为已上线，无需进行上线操作", configId);
            return;
        }

        if(!InvokeConfigStatus.OFFLINE.name().equals(adaptorInvokeConfigDO.getStatus())) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("调用配置上线操作异常，调用配置 %d 的状态不允许进行上线操作", configId));
        }

        // The current online config for the same apiId and service is looked up before any write,
        // so the rollback below knows which config to restore.
        AdaptorInvokeConfigDO onlineConfig = invokeConfigMapper.getOnlineAdaptorInvokeConfigByApiIdAndService(adaptorInvokeConfigDO.getApiId(), adaptorInvokeConfigDO.getService());
        if (onlineConfig != null){
            // The old config is marked OFFLINE before the try, so a failure in this update throws
            // before any cache entry or the new config's status has changed.
            invokeConfigMapper.updateStatus(onlineConfig.getId(), InvokeConfigStatus.OFFLINE.name(), lastModifiedBy);
        }
        try {
            if(onlineConfig != null) {
                // Removing the old config's entries first means that, when both configs build the
                // same cache key, the new entry set next is the one left in place.
                removeConfigFromCache(onlineConfig);
            }
            invokeConfigMapper.updateStatus(configId, InvokeConfigStatus.ONLINE.name(), lastModifiedBy);
            // Also reads the override and parameter rows from the database and caches them under
            // keys built from this config's service and id.
            setConfig2Cache(adaptorInvokeConfigDO);
        } catch (Exception e) {
            /**
             * 操作数据库和缓存出现异常时，回滚数据库状态和缓存
             */
            if(onlineConfig != null) {
                // Compensation: the old config is set back to ONLINE and re-cached, then the new
                // one is set to OFFLINE and its entries removed, so database and cache match the
                // state before the call; any exception thrown here replaces the original one.
                invokeConfigMapper.updateStatus(onlineConfig.getId(), InvokeConfigStatus.ONLINE.name(), lastModifiedBy);
                setConfig2Cache(onlineConfig);
            }
            invokeConfigMapper.updateStatus(configId, InvokeConfigStatus.OFFLINE.name(), lastModifiedBy);
            removeConfigFromCache(adaptorInvokeConfigDO);
            // The original exception is kept as the cause; its message is also put into the error
            // text.
            throw new StoreBizException(ServiceErrorCode.REMOTE_SERVICE_ERROR, String.format("调用配置 %s 加载redis缓存出现异常: %s", configId, e.getMessage()), e);
        }
    }


    /**
     * Mirror of onlineConfig: only an ONLINE config can go offline, a config already OFFLINE only
     * logs a warning, and any other status is refused.
     */
    @Override
    public void offlineConfig(Long configId, String lastModifiedBy) {
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "调用配置下线操作异常，参数不能为空");
        }

        AdaptorInvokeConfigDO adaptorInvokeConfigDO = invokeConfigMapper.getAdaptorInvokeConfigById(configId);
        if(adaptorInvokeConfigDO == null) {
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("调用配置下线操作异常，调用配置 %d 不存在", configId));
        }

        if(InvokeConfigStatus.OFFLINE.name().equals(adaptorInvokeConfigDO.getStatus())) {
            LOGGER.warn("调用配置id {} 当前状态为已下线，无需进行下线操作", configId);
            return;
        }

        if(!InvokeConfigStatus.ONLINE.name().equals(adaptorInvokeConfigDO.getStatus())) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("调用配置下线操作异常，调用配置 %d 的状态不允许进行下线操作", configId));
        }

        // The database change comes first; if the cache removal then throws, the catch below
        // restores ONLINE and re-caches the config, so both stay in step.
        invokeConfigMapper.updateStatus(configId, InvokeConfigStatus.OFFLINE.name(), lastModifiedBy);
        try {
            removeConfigFromCache(adaptorInvokeConfigDO);
        } catch (Exception e) {
            invokeConfigMapper.updateStatus(configId, InvokeConfigStatus.ONLINE.name(), lastModifiedBy);
            setConfig2Cache(adaptorInvokeConfigDO);

            throw new StoreBizException(ServiceErrorCode.REMOTE_SERVICE_ERROR, String.format("调用配置 %s 清除redis缓存出现异常: %s", configId, e.getMessage()), e);
        }
    }


    /**
     * Deletion is a status change: only OFFLINE configs become DELETED, and the row stays in the
     * table. No cache entry is touched, because offline configs have already had their entries
     * removed by offlineConfig or onlineConfig.
     */
    @Override
    public void removeConfig(Long configId, String lastModifiedBy) {
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "调用配置删除操作异常，参数不能为空");
        }

        InvokeConfigDO invokeConfigDO = invokeConfigMapper.getById(configId);
        if(invokeConfigDO == null) {
            throw new StoreBizException(ResultCode.QUERY_RESULT_IS_NULL, String.format("调用配置删除操作异常，调用配置 %d 不存在", configId));
        }

        if(InvokeConfigStatus.DELETED.name().equals(invokeConfigDO.getStatus())) {
            LOGGER.warn("调用配置id {} 当前状态为已删除，无需进行删除操作", configId);
            return;
        }

        // An ONLINE config must be taken offline first; any status other than OFFLINE or DELETED
        // is refused too.
        if(!(InvokeConfigStatus.OFFLINE.name().equals(invokeConfigDO.getStatus()))) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("调用配置删除操作异常，调用配置 %d 的状态不允许进行删除操作", configId));
        }

        invokeConfigMapper.updateStatus(configId, InvokeConfigStatus.DELETED.name(), lastModifiedBy);
    }


    /**
     * Reads the database row directly, whatever its status; returns null when no row exists.
     */
    @Override
    public InvokeConfigDO getConfigById(Long configId) {
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "查询调用配置异常，参数不能为空");
        }
        return invokeConfigMapper.getById(configId);
    }


    /**
     * Both arguments are required; a blank service name throws instead of running the query.
     */
    @Override
    public InvokeConfigDO getOnlineConfigByApiIdAndService(Long apiId, String name) {
        if(apiId == null || StringUtils.isBlank(name)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        return invokeConfigMapper.getOnlineByApiIdAndService(apiId, name);
    }


    /**
     * 生成赋值到缓存中的调用配置key
     * @param adaptorInvokeConfigDO
     * @return
     */
    private String getConfigCacheKey(AdaptorInvokeConfigDO adaptorInvokeConfigDO) {
        // Returning null lets callers pass a missing config; getConfigInCache treats a blank key
        // as a parameter error.
        if(adaptorInvokeConfigDO == null) {
            return null;
        }
        // Rows with a blank interface name go under the service prefix with provider, product and
        // service; the rest go under the interface prefix with provider, product, interfaceName
        // and method. getConfigByService and getConfigByInterface build these same keys, so any
        // change here must be made there too.
        return StringUtils.isBlank(adaptorInvokeConfigDO.getInterfaceName()) ? CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.INVOKE_CONFIG_SERVICE_PREFIX, adaptorInvokeConfigDO.getProvider(), adaptorInvokeConfigDO.getProduct(), adaptorInvokeConfigDO.getService())
                :  CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.INVOKE_CONFIG_INTERFACE_PREFIX, adaptorInvokeConfigDO.getProvider(), adaptorInvokeConfigDO.getProduct(), adaptorInvokeConfigDO.getInterfaceName(), adaptorInvokeConfigDO.getMethod());
    }


    /**
     * 加载调用配置到缓存
     * @param adaptorInvokeConfigDO
     */
    private void setConfig2Cache(AdaptorInvokeConfigDO adaptorInvokeConfigDO) {

        // The config entry is written before the override and parameter lists; if a later write
        // throws, callers such as onlineConfig undo the whole set through removeConfigFromCache.
        cacheManager.set(getConfigCacheKey(adaptorInvokeConfigDO), adaptorInvokeConfigDO);
        setOverrideCache(adaptorInvokeConfigDO.getService(), adaptorInvokeConfigDO.getId());
        setParameterCache(adaptorInvokeConfigDO.getService(), adaptorInvokeConfigDO.getId());
        LOGGER.info("调用配置 {} 已加入缓存", adaptorInvokeConfigDO.getService());
    }


    /**
     * 将调用配置从缓存移除
     * @param adaptorInvokeConfigDO
     */
    private void removeConfigFromCache(AdaptorInvokeConfigDO adaptorInvokeConfigDO) {
        // Deletes all three entries whether or not they were written; setOverrideCache and
        // setParameterCache skip empty lists, so some keys may not exist.
        cacheManager.delete(getConfigCacheKey(adaptorInvokeConfigDO));
        removeOverrideCache(adaptorInvokeConfigDO.getService(), adaptorInvokeConfigDO.getId());
        removeParameterCache(adaptorInvokeConfigDO.getService(), adaptorInvokeConfigDO.getId());
        LOGGER.info("调用配置 {} 已移除缓存", adaptorInvokeConfigDO.getService());
    }


    /**
     * Reads only the cache: a config that is not online or was never loaded returns null, even
     * when a database row exists.
     */
    @Override
    public InvokeConfigBO getConfigByInterface(String provider, String product, String interfaceName, String method) {
        String cacheKey = CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.INVOKE_CONFIG_INTERFACE_PREFIX, provider, product, interfaceName, method);
        return getConfigInCache(cacheKey);
    }


    /**
     * 查询缓存中的调用配置信息
     * @param cacheKey
     * @return
     */
    private InvokeConfigBO getConfigInCache(String cacheKey) {
        // A blank key means the caller built no usable key, which is reported as a parameter error
        // rather than a cache miss.
        if(StringUtils.isBlank(cacheKey)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }
        // The cache holds the adapter row as stored by setConfig2Cache; a miss returns null
        // instead of a half-filled BO.
        AdaptorInvokeConfigDO adaptorInvokeConfigDO = cacheManager.get(cacheKey, AdaptorInvokeConfigDO.class);
        if(adaptorInvokeConfigDO == null) {
            return null;
        }

        InvokeConfigBO invokeConfigBO = new InvokeConfigBO();
        // Copies properties with matching names and types; the charset, type and channel fields
        // are set by hand below because the cached row holds them as strings.
        BeanUtils.copyProperties(adaptorInvokeConfigDO, invokeConfigBO);

        // Charset.forName throws when the stored name is null, malformed or not supported by the
        // JVM, so every cached config needs a valid charset name.
        invokeConfigBO.setDataCharset(Charset.forName(adaptorInvokeConfigDO.getDataCharset()));
        invokeConfigBO.setType(InvokeType.getByName(adaptorInvokeConfigDO.getType()));
        invokeConfigBO.setAgentChannel(AgentChannel.getByName(adaptorInvokeConfigDO.getAgentChannel()));

        // The override and parameter lists are fetched by the same service and id that
        // setConfig2Cache used; empty results leave the BO's lists unset.
        List<InvokeOverrideDO> invokeOverrideDOList = listOverrideByConfigId(adaptorInvokeConfigDO.getService(), adaptorInvokeConfigDO.getId());
        if(!CollectionUtils.isEmpty(invokeOverrideDOList)) {
            invokeConfigBO.setInvokeOverrides(invokeOverrideDOList);
        }
        List<AdaptorInvokeParameterDO> parameterDOList = listParametersByConfigId(adaptorInvokeConfigDO.getService(), adaptorInvokeConfigDO.getId());
        if(!CollectionUtils.isEmpty(parameterDOList)) {
            invokeConfigBO.setInvokeParameters(parameterDOList);
        }
        return invokeConfigBO;
    }


    /**
     * Service-keyed counterpart of getConfigByInterface, for configs whose interface name is
     * blank.
     */
    @Override
    public InvokeConfigBO getConfigByService(String provider, String product, String service) {
        String cacheKey = CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.INVOKE_CONFIG_SERVICE_PREFIX, provider, product, service);
        return getConfigInCache(cacheKey);
    }


    /**
     * 对象转换
     *
     * @param invokeConfigBO
     * @return
     */
    private InvokeConfigDO convert2InvokeConfigDO(InvokeConfigBO invokeConfigBO) {
        InvokeConfigDO invokeConfigDO = new InvokeConfigDO();
        // Properties are copied by matching name and type only.
        BeanUtils.copyProperties(invokeConfigBO, invokeConfigDO);
        return invokeConfigDO;
    }


    /**
     * 对象转换
     *
     * @param invokeConfigBO
     * @param invokeConfigDO
     * @param invokeOverrideDOList
     * @param adaptorInvokeParameterDOList
     * @return
     */
    private InvokeConfigBO convert2InvokeConfigBO(InvokeConfigBO invokeConfigBO, InvokeConfigDO invokeConfigDO, List<InvokeOverrideDO> invokeOverrideDOList, List<AdaptorInvokeParameterDO> adaptorInvokeParameterDOList) {
        // Copies the database-filled values, including the generated id and branch, onto the
        // caller's own BO, which is then returned.
        BeanUtils.copyProperties(invokeConfigDO, invokeConfigBO);
        if(!CollectionUtils.isEmpty(invokeOverrideDOList)) {
            invokeConfigBO.setInvokeOverrides(invokeOverrideDOList);
        }
        if(!CollectionUtils.isEmpty(adaptorInvokeParameterDOList)) {
            invokeConfigBO.setInvokeParameters(adaptorInvokeParameterDOList);
        }
        return invokeConfigBO;
    }


    /**
     * 调用配置数据校验
     *
     * @param invokeConfigDO
     */
    private void configValidate(InvokeConfigDO invokeConfigDO) {
        // Shared by createConfig and updateConfig: it checks the required fields and also sets
        // defaults and status on the object, so it has to run before the row is written.
        if(invokeConfigDO == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用配置异常，参数不能为空");
        }
        if(invokeConfigDO.getApiId() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用配置异常，未绑定调用服务接口");
        }
        if(StringUtils.isBlank(invokeConfigDO.getService())
                || StringUtils.isBlank(invokeConfigDO.getEndpoint())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用配置异常，调用配置名称和调用终端地址不能为空");
        }

        //设置默认值：路由器默认为default
        if(StringUtils.isBlank(invokeConfigDO.getRouter())) {
            // A blank router is stored as "default"; a router the caller supplies is kept.
            invokeConfigDO.setRouter("default");
        }
        //设置默认值：分支版本号默认为0
        invokeConfigDO.setBranch(0);
        // Forcing OFFLINE means a config is written only in an editable state; going online is
        // done by onlineConfig alone.
        invokeConfigDO.setStatus(InvokeConfigStatus.OFFLINE.name());
    }


    /**
     * Checks run in order: field checks, then owning-config status, then name uniqueness; the
     * insert runs only if all pass.
     */
    @Override
    public InvokeOverrideDO createOverride(InvokeOverrideDO invokeOverrideDO) {
        overrideValidate(invokeOverrideDO);

        // Override changes are refused while the owning config is ONLINE or DELETED, so the cached
        // override list stays the same as the database rows until the next online switch.
        configStatusValidate(invokeOverrideDO.getConfigId());

        // The new override has no id yet, so any existing row with the same config id and
        // parameter name counts as a duplicate.
        overrideUniqueValidate(invokeOverrideDO);

        invokeOverrideMapper.insert(invokeOverrideDO);

        return invokeOverrideDO;
    }


    /**
     * 批量创建 - 调用重载参数
     *
     * @param invokeOverrideDOList
     * @return
     */
    private List<InvokeOverrideDO> createOverrides(Long configId, List<InvokeOverrideDO> invokeOverrideDOList) {
        // Called only from createConfig inside its transaction, with the id of the config just
        // inserted as OFFLINE, so no separate status check is needed.
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "批量创建调用重载参数异常，绑定调用配置不能为空");
        }

        if(CollectionUtils.isEmpty(invokeOverrideDOList)) {
            return Lists.newArrayList();
        }

        /**
         * 遍历校验的参数名称是否存在重复的
         */
        Set<String> nameSet = Sets.newHashSet();
        // Each element gets the config id before overrideValidate runs, because that check
        // requires it. Names are checked only within this batch: given names "a", "b", "a", the
        // third element throws UNIQUE_ERROR and the transaction undoes the whole create.
        invokeOverrideDOList = invokeOverrideDOList.stream().peek(invokeOverrideDO -> {
            invokeOverrideDO.setConfigId(configId);
            overrideValidate(invokeOverrideDO);
            if(nameSet.contains(invokeOverrideDO.getParamName())) {
                throw new StoreBizException(ResultCode.UNIQUE_ERROR, "创建调用重载参数异常，相同调用配置的同名参数已存在");
            }
            nameSet.add(invokeOverrideDO.getParamName());
        }).collect(Collectors.toList());

        // One batch insert after all elements are validated, so a failure inside the stream
        // inserts nothing.
        invokeOverrideMapper.batchInsert(invokeOverrideDOList);

        return invokeOverrideDOList;
    }


    /**
     * Same check order as createOverride; the uniqueness check skips the row with the same id, so
     * an unchanged name passes.
     */
    @Override
    public void updateOverride(InvokeOverrideDO invokeOverrideDO) {
        overrideValidate(invokeOverrideDO);

        configStatusValidate(invokeOverrideDO.getConfigId());

        overrideUniqueValidate(invokeOverrideDO);

        invokeOverrideMapper.update(invokeOverrideDO);
    }


    @Override
    public InvokeOverrideDO getOverrideById(Long invokeOverrideId) {
        if(invokeOverrideId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "查询调用重载参数异常，参数不能为空");
        }
        return invokeOverrideMapper.getById(invokeOverrideId);
    }


    /**
     * An unknown id returns without error; an existing override is deleted only while its config
     * can be edited.
     */
    @Override
    public void deleteOverrideById(Long invokeOverrideId, String lastModifiedBy) {
        if(invokeOverrideId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "删除调用重载参数异常，参数不能为空");
        }

        InvokeOverrideDO invokeOverrideDO = invokeOverrideMapper.getById(invokeOverrideId);
        if(invokeOverrideDO == null) {
            return;
        }

        configStatusValidate(invokeOverrideDO.getConfigId());

        invokeOverrideMapper.deleteById(invokeOverrideId, lastModifiedBy);
    }


    /**
     * 根据调用配置id查询所有调用重载参数
     *
     * @param configId
     * @return
     */
    private List<InvokeOverrideDO> listOverrideByConfigId(String service, Long configId){
        // Reads only the cache; since setOverrideCache writes nothing for an empty list, a miss
        // and a config without overrides look the same.
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "查询调用重载参数异常，参数不能为空");
        }

        String cacheKey = generateOverrideCacheKey(service, configId);

        List<InvokeOverrideDO> invokeOverrideDOList = cacheManager.get(cacheKey, new TypeReference<List<InvokeOverrideDO>>(){});

        // Never returns null; a miss or empty entry becomes a new empty list.
        return CollectionUtils.isEmpty(invokeOverrideDOList) ? Lists.<InvokeOverrideDO>newArrayList() : invokeOverrideDOList;
    }


    /**
     * 调用配置状态校验
     *
     * @param configId 调用配置id
     */
    private void configStatusValidate(Long configId) {
        // Used by every edit of a config, override or parameter. Any status other than DELETED or
        // ONLINE passes, so OFFLINE configs are editable.
        InvokeConfigDO invokeConfigDO = invokeConfigMapper.getById(configId);
        if(invokeConfigDO == null) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "调用配置不存在，无法进行相关变更操作");
        }

        if(InvokeConfigStatus.DELETED.name().equals(invokeConfigDO.getStatus())) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "调用配置已删除，无法进行相关变更操作");
        }

        if(InvokeConfigStatus.ONLINE.name().equals(invokeConfigDO.getStatus())) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "变更参数异常，所属调用配置的状态为【已上线】，当前参数变更被禁止");
        }
    }


    /**
     * 调用重载参数数据校验
     *
     * @param invokeOverrideDO
     */
    private void overrideValidate(InvokeOverrideDO invokeOverrideDO) {
        if(invokeOverrideDO == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用重载参数异常，参数不能为空");
        }

        if(invokeOverrideDO.getConfigId() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用重载参数异常，绑定调用配置不能为空");
        }

        // A missing config passes here and is refused by configStatusValidate.
        InvokeConfigDO invokeConfigDO = invokeConfigMapper.getById(invokeOverrideDO.getConfigId());
        // Fails early with an override-specific message when the config is ONLINE; the
        // configStatusValidate call that follows repeats the check for callers that go through it.
        if(invokeConfigDO != null && InvokeConfigStatus.ONLINE.name().equals(invokeConfigDO.getStatus())) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "变更调用重载参数异常，所属调用配置的状态为【已上线】，当前重载参数变更被禁止");
        }

        // The name is required because it is the key for uniqueness, both in the database check
        // and in batch creation.
        if(StringUtils.isBlank(invokeOverrideDO.getParamName())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用重载参数异常，重载参数名称不能为空");
        }
    }


    /**
     * 调用重载参数唯一性校验
     *
     * @param invokeOverrideDO
     */
    private void overrideUniqueValidate(InvokeOverrideDO invokeOverrideDO) {
        // Match is by config id and parameter name; a hit that is the same row, by id, is the
        // record being updated and is allowed.
        InvokeOverrideDO invokeOverride = invokeOverrideMapper.getByConfigIdAndParamName(invokeOverrideDO.getConfigId(), invokeOverrideDO.getParamName());
        // On create the incoming id is null, so equals returns false and any existing match
        // throws.
        if(invokeOverride != null && !invokeOverride.getId().equals(invokeOverrideDO.getId())) {
            throw new StoreBizException(ResultCode.UNIQUE_ERROR, "变更调用重载参数异常，相同调用配置的同名参数已存在");
        }
    }


    /**
     * 设置调用重载参数到缓存
     *
     * @param service
     * @param configId
     */
    private void setOverrideCache(String service, Long configId) {
        // Called from setConfig2Cache for each config going online and for each row loaded at
        // startup.
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "无法加载调用重载参数到缓存，参数为空");
        }

        List<InvokeOverrideDO> overrideList = invokeOverrideMapper.listByConfigId(configId);
        // An empty override list is not cached; listOverrideByConfigId turns the resulting miss
        // into an empty list.
        if(!CollectionUtils.isEmpty(overrideList)){
            cacheManager.set(generateOverrideCacheKey(service, configId), overrideList);
        }
    }


    /**
     * 调用重载参数从缓存移除
     *
     * @param service
     * @param configId
     */
    private void removeOverrideCache(String service, Long configId) {
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "无法清除缓存中的调用重载参数，参数为空");
        }

        // Deletes the key even if no list was cached for this config.
        cacheManager.delete(generateOverrideCacheKey(service, configId));
        LOGGER.info("调用配置id {} 的调用重载参数已从缓存删除", configId);
    }


    /**
     * 生成调用重载参数在缓存中的 key
     *
     * @param service
     * @param configId
     * @return
     */
    private String generateOverrideCacheKey(String service, Long configId) {
        // Keys use service and config id, so two configs with the same service keep separate
        // override lists.
        return CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.INVOKE_OVERRIDE_PREFIX, service, String.valueOf(configId));
    }


    /**
     * Same order as createOverride: field checks, owning-config status, then uniqueness, then the
     * insert.
     */
    @Override
    public InvokeParameterDO createParameter(InvokeParameterDO invokeParameterDO) {
        parameterValidate(invokeParameterDO);

        configStatusValidate(invokeParameterDO.getConfigId());

        parameterUniqueValidate(invokeParameterDO);

        invokeParameterMapper.insert(invokeParameterDO);
        return invokeParameterDO;
    }


    /**
     * 批量创建调用参数
     *
     * @param configId 调用配置id
     * @param adaptorInvokeParameterDOList
     * @return
     */
    private List<AdaptorInvokeParameterDO> createParameters(Long configId, List<AdaptorInvokeParameterDO> adaptorInvokeParameterDOList) {
        // Called only from createConfig within its transaction, for a config just inserted as
        // OFFLINE.
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "批量创建调用参数异常，绑定调用配置不能为空");
        }

        if(CollectionUtils.isEmpty(adaptorInvokeParameterDOList)) {
            return Lists.newArrayList();
        }

        /**
         * 遍历校验的参数名称是否存在重复的
         */
        Set<String> nameSet = Sets.newHashSet();
        // Each adapter row is copied into a new parameter row for insertion; names are checked
        // only within this batch, and a repeated name throws and rolls back the enclosing create.
        List<InvokeParameterDO> invokeParameterDOList = adaptorInvokeParameterDOList.stream().map(adaptorInvokeParameterDO -> {
            InvokeParameterDO invokeParameterDO = new InvokeParameterDO();
            BeanUtils.copyProperties(adaptorInvokeParameterDO, invokeParameterDO);
            invokeParameterDO.setConfigId(configId);
            // The config id is also set on the caller's row, so the returned list shows which
            // config each parameter belongs to.
            adaptorInvokeParameterDO.setConfigId(configId);
            // Validation may change the escape flag, but only on the copy that is inserted.
            parameterValidate(invokeParameterDO);
            if(nameSet.contains(invokeParameterDO.getParamName())) {
                throw new StoreBizException(ResultCode.UNIQUE_ERROR, "创建调用参数异常，相同调用配置的同名参数已存在");
            }
            nameSet.add(invokeParameterDO.getParamName());
            return invokeParameterDO;
        }).collect(Collectors.toList());

        // One batch insert after every element has passed validation and the duplicate check.
        invokeParameterMapper.batchInsert(invokeParameterDOList);
        // Returns the caller's adapter rows rather than the inserted copies.
        return adaptorInvokeParameterDOList;
    }


    /**
     * Same checks as createParameter; the uniqueness check skips the row with the same id, so an
     * unchanged name passes.
     */
    @Override
    public void updateParameter(InvokeParameterDO invokeParameterDO) {
        parameterValidate(invokeParameterDO);

        configStatusValidate(invokeParameterDO.getConfigId());

        parameterUniqueValidate(invokeParameterDO);

        invokeParameterMapper.update(invokeParameterDO);
    }


    @Override
    public InvokeParameterDO getParameterById(Long invokeParameterId) {
        if(invokeParameterId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据调用参数id查询异常，参数不能为空");
        }
        return invokeParameterMapper.getById(invokeParameterId);
    }


    /**
     * An unknown id returns without error; an existing parameter is deleted only while its config
     * can be edited.
     */
    @Override
    public void deleteParameterById(Long invokeParameterId, String lastModifiedBy) {
        if(invokeParameterId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据调用参数id删除异常，参数不能为空");
        }

        InvokeParameterDO invokeParameterDO = invokeParameterMapper.getById(invokeParameterId);
        if(invokeParameterDO == null) {
            return;
        }

        configStatusValidate(invokeParameterDO.getConfigId());

        invokeParameterMapper.deleteById(invokeParameterId, lastModifiedBy);
    }


    /**
     * 根据调用接口id查询调用配置和参数
     *
     * @param apiId 调用接口id
     *
     * @return
     */
    @Override
    public List<InvokeConfigParamDO> listInvokeConfigParamByApiId(Long apiId) {
        // Returns config and parameter rows for one apiId straight from the database, whatever
        // their status.
        if (apiId == null){
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据调用服务接口id查询异常，参数不能为空");
        }
        return invokeConfigMapper.listByApiId(apiId);
    }


    /**
     * 根据调用配置id查询所有调用参数
     *
     * @param configId 调用配置id
     * @return
     */
    private List<AdaptorInvokeParameterDO> listParametersByConfigId(String service, Long configId) {
        // Reads only the cache, and unlike listOverrideByConfigId may return null on a miss;
        // getConfigInCache checks for empty before using it.
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据调用配置id查询异常，参数不能为空");
        }

        String cacheKey = generateParameterCacheKey(service, configId);

        return cacheManager.get(cacheKey, new TypeReference<List<AdaptorInvokeParameterDO>>(){});
    }


    /**
     * 调用参数数据校验
     *
     * @param invokeParameterDO
     */
    private void parameterValidate(InvokeParameterDO invokeParameterDO) {
        // Used for single and batch writes; besides checking fields, it changes the escape flag on
        // the object passed in.
        if(invokeParameterDO == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用参数异常，参数不能为空");
        }
        if(invokeParameterDO.getConfigId() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用参数异常，未绑定调用配置");
        }

        if(StringUtils.isBlank(invokeParameterDO.getParamName())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "变更调用参数异常，调用参数名称不能为空");
        }
        // A blank type is allowed; a non-blank type must match a ParameterType code. The escape
        // flag is then forced: it stays true only when the type is the STRING code and escape was
        // already true, so a null escape or any other type gives false.
        if(StringUtils.isNotBlank(invokeParameterDO.getParamType()) && ParameterType.getByCode(invokeParameterDO.getParamType()) == null) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("变更调用参数异常，调用参数类型不支持 %s", invokeParameterDO.getParamType()));
        }

        //默认仅当参数类型为string时进行内容转编码
        invokeParameterDO.setEscape(ParameterType.STRING.getCode().equals(invokeParameterDO.getParamType()) && invokeParameterDO.getEscape() != null && invokeParameterDO.getEscape());
    }


    /**
     * 调用参数唯一性校验
     *
     * @param invokeParameterDO
     */
    private void parameterUniqueValidate(InvokeParameterDO invokeParameterDO) {
        // Uniqueness covers config id, parameterId and name together, so the same name under a
        // different parameterId passes.
        InvokeParameterDO invokeParameter = invokeParameterMapper.getByConfigIdAndParameterIdAndParamName(
                invokeParameterDO.getConfigId(),
                invokeParameterDO.getParameterId(),
                invokeParameterDO.getParamName());
        if(invokeParameter != null && !invokeParameter.getId().equals(invokeParameterDO.getId())) {
            // This duplicate is reported as NOT_ALLOWED, while override duplicates use
            // UNIQUE_ERROR.
            throw new StoreBizException(ResultCode.NOT_ALLOWED, String.format("变更调用参数异常，相同调用配置 %s 调用参数 %s 已存在",
                    invokeParameterDO.getConfigId(),
                    invokeParameterDO.getParamName()));
        }
    }


    /**
     * 设置调用参数入缓存
     *
     * @param configId
     */
    private void setParameterCache(String service, Long configId) {
        // Called from setConfig2Cache alongside setOverrideCache, with the same service and config
        // id.
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "无法加载调用参数入缓存，参数不能为空");
        }

        List<AdaptorInvokeParameterDO> adaptorInvokeParameterDOList = invokeParameterMapper.listByConfigId(configId);
        // An empty list writes nothing, so listParametersByConfigId will return null for this
        // config.
        if(CollectionUtils.isEmpty(adaptorInvokeParameterDOList)) {
            return;
        }

        cacheManager.set(generateParameterCacheKey(service, configId), adaptorInvokeParameterDOList);
    }


    /**
     * 调用参数从缓存移除
     *
     * @param service
     * @param configId
     */
    private void removeParameterCache(String service, Long configId) {
        if(configId == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "无法清除缓存中的调用参数，参数不能为空");
        }

        // Deletes the key even if no list was cached for this config.
        cacheManager.delete(generateParameterCacheKey(service, configId));
    }


    /**
     * 生成调用参数在缓存中的 key
     *
     * @param service
     * @param configId
     * @return
     */
    private String generateParameterCacheKey(String service, Long configId) {
        // Same service and config id layout as the override key, but under the parameter prefix,
        // so the two lists never share a key.
        return CacheUtil.generateCacheKey(CacheUtil.CachePrefixEnum.INVOKE_PARAMETER_PREFIX, service, String.valueOf(configId));
    }

}
