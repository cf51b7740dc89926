package com.evnorex.yddgateway.sdk.service;

import com.evnorex.yddgateway.sdk.service.model.Cbs;
import com.evnorex.yddgateway.sdk.service.model.Cluster;
import com.evnorex.yddgateway.sdk.service.model.DataCenterSensor;
import com.evnorex.yddgateway.sdk.service.model.Host;
import com.evnorex.yddgateway.sdk.service.model.HostStrorageSensor;
import com.evnorex.yddgateway.sdk.service.model.Image;
import com.evnorex.yddgateway.sdk.service.model.NetworkSensor;
import com.evnorex.yddgateway.sdk.service.model.VcNetwork;
import com.evnorex.yddgateway.sdk.service.model.VirtualInstacnce;
import com.evnorex.yddgateway.sdk.service.model.VirtualSwitch;
import com.evnorex.yddgateway.sdk.service.request.CommonRequest;

import java.util.List;

/**
 * 资源提供
 */
public interface ResourceFetchService {
    /**
     * vCenter数据中心
     * @param request 信息
     * @return DataCenterSensor
     */
    DataCenterSensor vCenterDatacenters(CommonRequest request);

    /**
     * vCenterESXHosts
     * @param request 请求信息
     * @return List<Host>
     */
    List<Host> vCenterESXHosts(CommonRequest request);

    /**
     *获取存储状态
     * @param request 请求
     * @return HostStrorageSensor
     */
    HostStrorageSensor vCenterESXHostsStorage(CommonRequest request);

    /**
     * vCenterClusters
     * @param request 请求
     * @return List<Cluster>
     */
    List<Cluster> vCenterClusters(CommonRequest request);

    /**
     * vCenterVMs
     * @param request 请求
     * @return List<VirtualInstacnce>
     */
    List<VirtualInstacnce> vCenterVMs(CommonRequest request);

    /**
     * Image
     * @param request 请求
     * @return List<Image>
     */
    List<Image> vCenterImages(CommonRequest request);

    /**
     * 获取cbs
     * @param request 请求
     * @return List<Cbs>
     */
    List<Cbs> vCenterCbs(CommonRequest request);

    /**
     *获取网络信息
     * @param request 请求
     * @return NetworkSensor
     */
    NetworkSensor vCenterNetworks(CommonRequest request);

    /**
     * 开机
     * @param commonRequest 请求
     */
    void startInstance(CommonRequest commonRequest);

    /**
     * 关机
     * @param commonRequest 请求
     */
    void stopInstance(CommonRequest commonRequest);

    /**
     * 重启
     * @param commonRequest 请求
     */
    void restartInstance(CommonRequest commonRequest);

    /**
     * 删除云主机
     * @param commonRequest 请求
     */
    void deleteInstance(CommonRequest commonRequest);

    /**
     * 创建分布式虚拟交换机
     * @param request 请求
     * @return VirtualSwitch
     */
    VirtualSwitch createDvs(CommonRequest request);
    /**
     * 删除分布式虚拟交换机
     * @param request 请求
     */
    void deleteDvs(CommonRequest request);
    /**
     * 创建虚拟网络
     * @param request 请求
     * @return VcNetwork
     */
    VcNetwork createNetwork(CommonRequest request);

    /**
     * 删除虚拟网络
     * @param request 请求
     */
    void deleteNetwork(CommonRequest request);
}
