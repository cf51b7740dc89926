/*
 * Keeps gateway routes in the database and mirrors them into RedisRouteDefinitionRepository,
 * publishing a RefreshRoutesEvent after each cache change so the gateway re-reads its routes. At
 * startup, init clears the cache and reloads every stored row. create, update and deleteById write
 * the database inside a transaction, then touch the cache. If the cache step throws, they restore
 * the previous cache state and rethrow a StoreBizException, which rollbackFor=Exception turns into
 * a database rollback. Data moves from BO to DO, with predicates and filters held as JSON arrays
 * of strings, and from DO to RouteDefinition.
 */
package com.evnorex.yddgateway.biz.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.RouteConfigManager;
import com.evnorex.yddgateway.biz.bo.RouteConfigBO;
import com.evnorex.yddgateway.dal.mapper.RouteConfigMapper;
import com.evnorex.yddgateway.dal.model.RouteConfigDO;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.event.RefreshRoutesEvent;
import org.springframework.cloud.gateway.filter.FilterDefinition;
import org.springframework.cloud.gateway.handler.predicate.PredicateDefinition;
import org.springframework.cloud.gateway.route.RouteDefinition;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

/**
 * 路由规则业务实现类
 *
 */
@Service
public class RouteConfigManagerImpl implements RouteConfigManager, ApplicationEventPublisherAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(RouteConfigManagerImpl.class);

    /**
     * 协议前缀
     */
    private static final String PROTOCOL_PREFIX = "http";

    /**
     * 协议分隔符
     */
    private static final String PROTOCOL_SEPARATE = "://";

    @Autowired
    private RouteConfigMapper routeConfigMapper;

    @Autowired
    private ApplicationEventPublisher publisher;

    @Autowired
    private RedisRouteDefinitionRepository routeDefinitionRepository;

    /**
     * 加载所有路由信息到redis中
     */
    @PostConstruct
    public void init() {
        // Runs once after injection. clear must come before the saves so that routes removed from
        // the database while the application was down do not stay in the cache.
        LOGGER.info("开始加载路由规则");
        List<RouteConfigDO> routeConfigDOList = routeConfigMapper.listAll();

        //首先清空缓存中路由配置信息
        routeDefinitionRepository.clear();
        LOGGER.info("缓存中路由规则数据已初始化");

        //路由规则保存至缓存
        if (!CollectionUtils.isEmpty(routeConfigDOList)) {
            // Each save is subscribed at once, because an unsubscribed Mono from the repository
            // writes nothing.
            routeConfigDOList.forEach(routeConfigDO -> routeDefinitionRepository.save(convert2RouteDefinition(routeConfigDO)).subscribe());
        }

        //发送更新路由事件
        publisher.publishEvent(new RefreshRoutesEvent(this));
        LOGGER.info("{} 条路由规则已生效", routeConfigDOList.size());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public RouteConfigBO create(RouteConfigBO routeConfigBO) {
        //非空校验
        validate(routeConfigBO);

        RouteConfigDO routeConfigDO = convert2RouteConfigDO(routeConfigBO);

        //写入DB数据库
        routeConfigMapper.insert(routeConfigDO);

        // Copies the id from the DO after the insert, so the returned BO carries whatever id the
        // insert assigned.
        routeConfigBO.setId(routeConfigDO.getId());

        //写入缓存
        try {
            routeDefinitionRepository.save(convert2RouteDefinition(routeConfigDO)).subscribe();

            //更新路由缓存成功，发送更新路由事件
            publisher.publishEvent(new RefreshRoutesEvent(this));
        } catch (Exception e) {
            //抛出异常，回滚
            routeDefinitionRepository.delete(Mono.just(routeConfigDO.getRouteCode())).subscribe();
            // The exception leaves the transactional method, so the insert is rolled back as well;
            // the cache delete just above undoes the cache side.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }

        return routeConfigBO;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void update(RouteConfigBO routeConfigBO) {
        //非空校验
        this.validate(routeConfigBO);

        RouteConfigDO routeConfigDO = convert2RouteConfigDO(routeConfigBO);

        // The stored row is loaded before it is overwritten so that the catch block can put the
        // old definition back into the cache.
        RouteConfigDO routeConfig = routeConfigMapper.getById(routeConfigDO.getId());

        //修改DB路由规则信息
        routeConfigMapper.update(routeConfigDO);

        //修改redis中的路由规则
        try {
            routeDefinitionRepository.save(convert2RouteDefinition(routeConfigDO)).subscribe();

            //更新路由缓存成功，发送更新路由事件
            publisher.publishEvent(new RefreshRoutesEvent(this));
        } catch (Exception e) {
            //更新缓存失败，回滚更新
            routeDefinitionRepository.save(convert2RouteDefinition(routeConfig)).subscribe();
            // Rethrowing after restoring the old cache entry also rolls back the database update.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
    }

    @Override
    public RouteConfigBO getByRouteCode(String routeCode) {
        if (StringUtils.isBlank(routeCode)) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        // Returns null when no row matches, because convert2RouteConfigBO maps null to null.
        return convert2RouteConfigBO(routeConfigMapper.getByRouteCode(routeCode));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public void deleteById(Long id, String lastModifiedBy) {
        RouteConfigDO routeConfig = routeConfigMapper.getById(id);
        if(routeConfig == null) {
            // An unknown id is a silent no-op: nothing is deleted and no refresh event is
            // published.
            return;
        }

        routeConfigMapper.deleteById(id, lastModifiedBy);

        //删除缓存中的路由规则
        try {
            // The cache entry is removed by route code taken from the loaded row, because
            // definitions are keyed by route code, not by database id.
            routeDefinitionRepository.delete(Mono.just(routeConfig.getRouteCode())).subscribe();

            //更新路由缓存成功，发送更新路由事件
            publisher.publishEvent(new RefreshRoutesEvent(this));
        } catch (Exception e) {
            //更新缓存失败，回滚删除
            routeDefinitionRepository.save(convert2RouteDefinition(routeConfig)).subscribe();
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e.getMessage(), e);
        }
    }

    private RouteConfigDO convert2RouteConfigDO(RouteConfigBO routeConfigBO) {
        if (routeConfigBO == null) {
            return null;
        }

        RouteConfigDO routeConfigDO = new RouteConfigDO();

        BeanUtils.copyProperties(routeConfigBO, routeConfigDO);

        routeConfigDO.setPredicates(JSON.parseArray(JSON.toJSONString(routeConfigBO.getPredicates())));
        // Null filters become an empty array, since the route-definition and BO converters call
        // stream on them.
        routeConfigDO.setFilters(routeConfigBO.getFilters() != null ? JSON.parseArray(JSON.toJSONString(routeConfigBO.getFilters())) : new JSONArray());

        return routeConfigDO;
    }

    private RouteConfigBO convert2RouteConfigBO(RouteConfigDO routeConfigDO) {
        if (routeConfigDO == null) {
            return null;
        }

        RouteConfigBO routeConfigBO = new RouteConfigBO();
        BeanUtils.copyProperties(routeConfigDO, routeConfigBO);

        // Each element is cast to String, which matches the string arrays that
        // convert2RouteConfigDO writes.
        routeConfigBO.setPredicates(routeConfigDO.getPredicates().stream()
                .map(predicate -> (String) predicate)
                .collect(Collectors.toList()));

        routeConfigBO.setFilters(routeConfigDO.getFilters().stream()
                .map(filter -> (String) filter)
                .collect(Collectors.toList()));

        return routeConfigBO;
    }

    private Mono<RouteDefinition> convert2RouteDefinition(RouteConfigDO routeConfigDO) {
        if (routeConfigDO == null) {
            // A null row gives an empty Mono, so a save built from it stores nothing.
            return Mono.empty();
        }

        RouteDefinition routeDefinition = new RouteDefinition();
        // The route code becomes the definition id, which is also the cache hash field, so save
        // and delete by route code reach the same entry.
        routeDefinition.setId(routeConfigDO.getRouteCode());
        // fromHttpUrl needs an http or https scheme, so a URI with no scheme, which validation
        // accepts, is taken as http.
        String address = routeConfigDO.getUri().contains(PROTOCOL_SEPARATE) ? routeConfigDO.getUri() : PROTOCOL_PREFIX + PROTOCOL_SEPARATE + routeConfigDO.getUri();
        URI uri = UriComponentsBuilder.fromHttpUrl(address).build().toUri();
        routeDefinition.setUri(uri);
        routeDefinition.setOrder(routeConfigDO.getOrder());

        routeDefinition.setPredicates(routeConfigDO.getPredicates().stream()
                .map(predicate -> new PredicateDefinition((String) predicate)).collect(Collectors.toList()));

        routeDefinition.setFilters(routeConfigDO.getFilters().stream()
                .map(filter -> new FilterDefinition((String) filter)).collect(Collectors.toList()));

        return Mono.just(routeDefinition);
    }

    //非空唯一性校验
    private void validate(RouteConfigBO routeConfigBO) {

        if (routeConfigBO == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL);
        }

        if (StringUtils.isBlank(routeConfigBO.getRouteCode())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "路由规则编码不能为空");
        }

        if (StringUtils.isBlank(routeConfigBO.getUri())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "路由地址不能为空");
        }

        //uri包含协议
        if (routeConfigBO.getUri().contains(PROTOCOL_SEPARATE)) {
            //非http协议
            if (!routeConfigBO.getUri().toLowerCase().startsWith(PROTOCOL_PREFIX)) {
                throw new StoreBizException(ResultCode.PARAM_ERROR, "路由地址只支持http协议");
            }
        }

        if (routeConfigBO.getOrder() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "路由规则顺序不能为空");
        }

        if (CollectionUtils.isEmpty(routeConfigBO.getPredicates())) {
            // This check is why convert2RouteConfigDO can skip the empty-array default for
            // predicates that it applies to filters.
            throw new StoreBizException(ResultCode.PARAM_NULL, "路由匹配规则不能为空");
        }

        // 设置版本号
        if (routeConfigBO.getVersion() == null) {
            Integer maxVersion = routeConfigMapper.getMaxVersionByRouteCode(routeConfigBO.getRouteCode());
            // validate also changes the BO: a missing version becomes the highest stored version
            // for this route code plus one, or 0 when none exists. For example, stored versions 0
            // and 1 give 2. update runs validate too, so an update sent without a version also
            // gets the next number.
            routeConfigBO.setVersion(maxVersion == null ? 0 : maxVersion + 1);
        }
    }

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        // Spring calls this because the class is ApplicationEventPublisherAware; it replaces the
        // field-injected publisher with the context's publisher.
        this.publisher = applicationEventPublisher;
    }
}
