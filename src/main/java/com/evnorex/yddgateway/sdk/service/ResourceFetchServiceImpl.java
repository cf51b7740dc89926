/*
 * Exposes vCenter inventory queries and management operations as a Spring service. Each public
 * method builds its own VsphereClient from the request's URL, user name and password, does its
 * work, and calls logout in a finally block, so no session outlives a call. Most read methods
 * resolve the datacenters named by the request's datacenter ids and loop over them, setting the
 * client's root entity to each one before listing hosts, clusters, VMs, templates or disks. They
 * then map the vim25 managed objects into the service's model types. Write methods power VMs,
 * create and delete distributed switches, and create and delete port groups. createDvs and
 * createNetwork both go through the private port-group builder, which reuses the caller's
 * logged-in client and datacenter.
 */
package com.evnorex.yddgateway.sdk.service;

import com.google.common.collect.Lists;
import com.evnorex.common.core.biz.BizCoreException;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.sdk.client.VsphereClient;
import com.evnorex.yddgateway.sdk.service.model.Address;
import com.evnorex.yddgateway.sdk.service.model.Cbs;
import com.evnorex.yddgateway.sdk.service.model.Cluster;
import com.evnorex.yddgateway.sdk.service.model.DataCenter;
import com.evnorex.yddgateway.sdk.service.model.DataCenterFolder;
import com.evnorex.yddgateway.sdk.service.model.DataCenterSensor;
import com.evnorex.yddgateway.sdk.service.model.DataStore;
import com.evnorex.yddgateway.sdk.service.model.Host;
import com.evnorex.yddgateway.sdk.service.model.HostDataStoreRef;
import com.evnorex.yddgateway.sdk.service.model.HostStrorageSensor;
import com.evnorex.yddgateway.sdk.service.model.Image;
import com.evnorex.yddgateway.sdk.service.model.NetworkSensor;
import com.evnorex.yddgateway.sdk.service.model.VCenter;
import com.evnorex.yddgateway.sdk.service.model.VcDataCenterSensor;
import com.evnorex.yddgateway.sdk.service.model.VcFolder;
import com.evnorex.yddgateway.sdk.service.model.VcNetwork;
import com.evnorex.yddgateway.sdk.service.model.VirtualInstacnce;
import com.evnorex.yddgateway.sdk.service.model.VirtualSwitch;
import com.evnorex.yddgateway.sdk.service.request.CommonRequest;
import com.evnorex.yddgateway.sdk.service.request.DvsRequest;
import com.evnorex.yddgateway.sdk.service.request.NetworkRequest;
import com.vmware.vim25.ComputeResourceSummary;
import com.vmware.vim25.DVPortgroupConfigSpec;
import com.vmware.vim25.DVSConfigSpec;
import com.vmware.vim25.DVSCreateSpec;
import com.vmware.vim25.DVSNameArrayUplinkPortPolicy;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.HostCpuInfo;
import com.vmware.vim25.HostNetworkPolicy;
import com.vmware.vim25.HostPortGroupSpec;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemIdentificationInfo;
import com.vmware.vim25.HostSystemIdentificationInfoIdentifier;
import com.vmware.vim25.HostVirtualNicSpec;
import com.vmware.vim25.NotFound;
import com.vmware.vim25.NumericRange;
import com.vmware.vim25.VMwareDVSPortSetting;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VmwareDistributedVirtualSwitchTrunkVlanSpec;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanIdSpec;
import com.vmware.vim25.VmwareDistributedVirtualSwitchVlanSpec;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostNetworkSystem;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class ResourceFetchServiceImpl implements ResourceFetchService {

    /**
     * This logger is the only field, so the service keeps no connection state between calls; that
     * is why every method opens and logs out its own client.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceFetchServiceImpl.class);


    /**
     * Returns the datacenters the client lists, filtered by managed object id when the request
     * carries a non-empty id list; a null or empty id list keeps every datacenter. The result is
     * wrapped together with a vCenter descriptor.
     */
    @Override
    public DataCenterSensor vCenterDatacenters(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCenters();
            List<DataCenter> dataCenterList = new ArrayList<>();
            DataCenterSensor dataCenterSensor = new DataCenterSensor();
            // A null list from the client yields an empty sensor with neither datacenters nor the
            // vCenter descriptor set. An empty list still reaches the code below and gets the
            // descriptor with no datacenters.
            if (datacenters == null) {
                return new DataCenterSensor();
            }
            List<String> dataCenterMorIds = commonRequest.getDataCenterIds();
            if (dataCenterMorIds != null && dataCenterMorIds.size() > 0) {
                for (Datacenter datacenter : datacenters) {
                    if (dataCenterMorIds.contains(datacenter.getMOR().getVal())) {
                        DataCenter dc = VmwareConvert.getDataCenter(datacenter);
                        dataCenterList.add(dc);
                    }
                }
            } else {
                for (Datacenter datacenter : datacenters) {
                    DataCenter dc = VmwareConvert.getDataCenter(datacenter);
                    dataCenterList.add(dc);
                }
            }
            dataCenterSensor.setVmwareDatacenters(dataCenterList);
            VCenter vCenter = new VCenter();
            // The vCenter itself is reported with the fixed id and type ServiceInstance, the root
            // managed object of a vSphere API session, plus the URL it was reached at.
            vCenter.setMorid("ServiceInstance");
            vCenter.setType("ServiceInstance");
            vCenter.setUrl(commonRequest.getUrl());
            dataCenterSensor.setVcenter(vCenter);
            return dataCenterSensor;
        } finally {
            client.logout();
        }
    }

    /**
     * Builds a deeper datacenter view. For each datacenter it gathers host and resource-pool ids
     * into flat lists shared across all datacenters, and records the host, datastore, VM and
     * network root folders, with their children filled in by client.walkFolder.
     */
    public VcDataCenterSensor vCenterDatacentersOld(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            if (datacenters == null) {
                return new VcDataCenterSensor();
            }
            VcDataCenterSensor vcDataCenterSensor = new VcDataCenterSensor();
            VCenter vCenter = new VCenter();
            vCenter.setMorid("ServiceInstance");
            vCenter.setType("ServiceInstance");
            vCenter.setUrl(commonRequest.getUrl());
            vcDataCenterSensor.setVcenter(vCenter);
            List<String> pools = new ArrayList<>();
            List<String> hosts = new ArrayList<>();
            List<DataCenter> dataCenters = datacenters.stream().map(item -> {
                // listHosts and listResourcePool take no datacenter argument, so this root change
                // must come before them in each map step for the ids gathered here to follow the
                // current datacenter.
                client.updateRootEntity(item.getMOR().getVal());
                DataCenter dataCenter = new DataCenter();
                DataCenterFolder folders = new DataCenterFolder();
                List<String> dcHosts = client.listHosts().stream().map(host -> host.getMOR().getVal()).collect(Collectors.toList());
                hosts.addAll(dcHosts);
                List<String> dcPools = client.listResourcePool().stream().map(pool -> pool.getMOR().getVal()).collect(Collectors.toList());
                pools.addAll(dcPools);
                // Each of the four folder blocks does the same thing: copy the folder's type, id
                // and name into a VcFolder, then let walkFolder fill it from the folder's child
                // entities.
                try {
                    //处理 folder
                    Folder hostFolder = item.getHostFolder(); //主机文件夹
                    VcFolder vcHostFolder = new VcFolder();
                    vcHostFolder.setType(hostFolder.getMOR().getType());
                    vcHostFolder.setMorid(hostFolder.getMOR().getVal());
                    vcHostFolder.setName(hostFolder.getName());
                    client.walkFolder(hostFolder.getChildEntity(), vcHostFolder);

                    Folder datastoreFolder = item.getDatastoreFolder(); //存储文件夹
                    VcFolder vcDataStoreFolder = new VcFolder();
                    vcDataStoreFolder.setType(datastoreFolder.getMOR().getType());
                    vcDataStoreFolder.setMorid(datastoreFolder.getMOR().getVal());
                    vcDataStoreFolder.setName(datastoreFolder.getName());
                    client.walkFolder(datastoreFolder.getChildEntity(), vcDataStoreFolder);

                    Folder vmFolder = item.getVmFolder(); //虚拟机文件夹
                    VcFolder vcVmFolder = new VcFolder();
                    vcVmFolder.setType(vmFolder.getMOR().getType());
                    vcVmFolder.setMorid(vmFolder.getMOR().getVal());
                    vcVmFolder.setName(vmFolder.getName());
                    client.walkFolder(vmFolder.getChildEntity(), vcVmFolder);

                    Folder networkFolder = item.getNetworkFolder(); //网络文件夹
                    VcFolder vcNetworkFolder = new VcFolder();
                    vcNetworkFolder.setType(networkFolder.getMOR().getType());
                    vcNetworkFolder.setMorid(networkFolder.getMOR().getVal());
                    vcNetworkFolder.setName(networkFolder.getName());
                    client.walkFolder(networkFolder.getChildEntity(), vcNetworkFolder);

                    folders.setHostFolder(vcHostFolder);
                    folders.setVmFolder(vcVmFolder);
                    folders.setDatastoreFolder(vcDataStoreFolder);
                    folders.setNetworkFolder(vcNetworkFolder);

                } catch (RemoteException e) {
                    // A RemoteException from any folder read aborts the stream, so nothing partial
                    // is returned. The caller gets StoreBizException with UNKNOWN_EXCEPTION, and
                    // logout still runs.
                    throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e);
                }
                dataCenter.setFolders(folders);
                dataCenter.setMorid(item.getMOR().getVal());
                dataCenter.setName(item.getName());
                dataCenter.setType(item.getMOR().getType());

                return dataCenter;
            }).collect(Collectors.toList());
            // The shared host and pool lists are filled as a side effect of the map step. They are
            // complete only here, after collect has run that step for every datacenter.
            vcDataCenterSensor.setHosts(hosts);
            vcDataCenterSensor.setPools(pools);
            vcDataCenterSensor.setCmdbCiVcenterDatacenter(dataCenters);
            return vcDataCenterSensor;
        } finally {
            client.logout();
        }
    }

    /**
     * Maps every host of each requested datacenter to a Host with name, states, cluster id,
     * memory, CPU figures, service tag and virtual NIC addresses. Results from all datacenters are
     * appended to one list in datacenter order.
     */
    @Override
    public List<Host> vCenterESXHosts(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());

            List<Host> hosts = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                client.updateRootEntity(datacenter.getMOR().getVal());
                List<HostSystem> hostList = client.listHosts();
                List<Host> dcHost = hostList.stream().map(item -> {
                    Host host = new Host();
                    host.setName(item.getName());
                    host.setMorid(item.getMOR().getVal());
                    host.setConnectionState(item.getRuntime().getConnectionState().name());
                    host.setPowerState(item.getRuntime().getPowerState().name());
                    ManagedEntity parent = item.getParent();
                    // Only a host whose direct parent is a cluster gets a cluster id. A standalone
                    // host sits under a plain compute resource and keeps the id unset.
                    if (parent instanceof ClusterComputeResource) {
                        host.setClusterId(parent.getMOR().getVal());
                    }
                    // Shifting the byte count right by 20 divides it by 1,048,576, giving MiB. For
                    // example, 68,719,476,736 bytes becomes 65,536, which intValue then narrows to
                    // int.
                    Long mem = item.getSummary().getHardware().getMemorySize() >> 20;
                    host.setMemory(mem.intValue());
                    Integer overallMemoryUsage = item.getSummary().getQuickStats().getOverallMemoryUsage();
                    // Quick stats may lack a usage value; a missing one is reported as 0 rather
                    // than left null.
                    host.setOverallMemoryUsage(overallMemoryUsage == null ? 0 : overallMemoryUsage);
                    host.setCpu(item.getSummary().getHardware().getNumCpuCores());
                    HostCpuInfo cpuInfo = item.getHardware().getCpuInfo();
                    Integer overallCpuUsage = item.getSummary().getQuickStats().getOverallCpuUsage();
                    // Usage arrives in MHz, is divided by 1000 to get GHz, then rounded half-up to
                    // two places. For example, 2346 MHz becomes 2.346 and then 2.35; a null usage
                    // gives 0.
                    host.setOverallCpuUsage(
                        overallCpuUsage != null
                            ? BigDecimal.valueOf(overallCpuUsage / 1000f).setScale(2, RoundingMode.HALF_UP).floatValue()
                            : 0f);
                    // Capacity is cores times per-core clock in Hz, computed in long arithmetic,
                    // then divided by 1000 three times to get GHz and rounded to two places. For
                    // example, 16 cores at 2,400,000,000 Hz give 38,400,000,000 Hz, reported as
                    // 38.40.
                    host.setCpuCapacity(
                        BigDecimal.valueOf(cpuInfo.getNumCpuCores() * cpuInfo.getHz() / 1000f / 1000f / 1000f).setScale(2,
                                RoundingMode.HALF_UP)
                            .floatValue());
                    HostSystemIdentificationInfo[] otherIdentifyingInfos = item.getSummary().getHardware()
                        .getOtherIdentifyingInfo();
                    // The serial number comes from the identifier whose type key is ServiceTag. If
                    // several match, the last one in the array wins; with no match, sn stays
                    // unset.
                    if (otherIdentifyingInfos != null && otherIdentifyingInfos.length > 0) {
                        for (HostSystemIdentificationInfo info : otherIdentifyingInfos) {
                            if (HostSystemIdentificationInfoIdentifier.ServiceTag.name()
                                .equals(info.getIdentifierType().getKey())) {
                                host.setSn(info.getIdentifierValue());
                            }
                        }
                    }

                    // The guards are evaluated in order, so a disconnected host, or a missing
                    // network system, network info or vnic array, leaves addresses unset instead
                    // of failing. The network system is fetched again for each check.
                    try {
                        // 宿主机断开连接时调用网络接口会异常
                        if (!item.getRuntime().getConnectionState().equals(HostSystemConnectionState.disconnected)
                            && item.getHostNetworkSystem() != null
                            && item.getHostNetworkSystem().getNetworkInfo() != null
                            && item.getHostNetworkSystem().getNetworkInfo().getVnic() != null) {
                            // Produces one Address per host virtual NIC, taking the MAC and IP
                            // from the NIC spec and using the NIC's port group name as the
                            // network.
                            List<Address> addresses = Arrays.stream(item.getHostNetworkSystem().getNetworkInfo().getVnic())
                                .map(vnic -> {
                                    Address address = new Address();
                                    HostVirtualNicSpec spec = vnic.getSpec();
                                    String mac = spec.getMac();
                                    String ipAddress = spec.getIp().getIpAddress();
                                    String network = vnic.getPortgroup();
                                    address.setIp(ipAddress);
                                    address.setMac(mac);
                                    address.setNetwork(network);
                                    return address;
                                })
                                .collect(Collectors.toList());
                            host.setAddresses(addresses);
                        }

                    } catch (RemoteException e) {
                        // A RemoteException while reading networking only drops the addresses; the
                        // host is still returned with every other field filled.
                        LOGGER.warn("查询宿主机网络发生异常", e);
                    }

                    return host;
                }).collect(Collectors.toList());
                hosts.addAll(dcHost);
            }
            return hosts;
        } finally {
            client.logout();
        }
    }

    /**
     * Collects every datastore of each requested datacenter into a flat list, plus a parallel list
     * linking each datastore id to the ids of the hosts that mount it. Both lists get exactly one
     * entry per datastore, in the same order.
     */
    @Override
    public HostStrorageSensor vCenterESXHostsStorage(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            HostStrorageSensor hostStrorageSensor = new HostStrorageSensor();
            List<DataStore> dataStoresList = new ArrayList<>();
            List<HostDataStoreRef> hostDataStoreRefs = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                client.updateRootEntity(datacenter.getMOR().getVal());

                // Datastores are read straight from the Datacenter object rather than through the
                // client's list calls.
                Datastore[] datastores = datacenter.getDatastores();
                Arrays.stream(datastores).forEach(item -> {
                    DataStore ds = new DataStore();
                    ds.setName(item.getName());
                    ds.setMorid(item.getMOR().getVal());
                    DatastoreSummary summary = item.getSummary();
                    ds.setCapacity(summary.getCapacity());
                    ds.setFreespace(summary.getFreeSpace());
                    ds.setType(summary.getType());
                    ds.setAccessible(summary.isAccessible());
                    ds.setMultipleHostAccess(summary.getMultipleHostAccess());
                    dataStoresList.add(ds);

                    HostDataStoreRef ref = new HostDataStoreRef();
                    ref.setStorageId(item.getMOR().getVal());
                    // A datastore with no host mounts gets a reference whose hosts stay null
                    // rather than an empty list. Otherwise the ids are the keys of the mount
                    // entries.
                    if (item.getHost() != null) {
                        List<String> hostIds = Arrays.stream(item.getHost()).map(host -> host.getKey().getVal()).collect(Collectors.toList());
                        ref.setHosts(hostIds);
                    }
                    hostDataStoreRefs.add(ref);
                });
            }
            hostStrorageSensor.setStorage(dataStoresList);
            hostStrorageSensor.setStorageHostRef(hostDataStoreRefs);
            return hostStrorageSensor;
        } finally {
            client.logout();
        }
    }

    /**
     * Copies the summary figures of every cluster in each requested datacenter, keeping effective
     * and total CPU and memory side by side, along with the host counts.
     */
    @Override
    public List<Cluster> vCenterClusters(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            List<Cluster> clusters = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                client.updateRootEntity(datacenter.getMOR().getVal());
                List<ClusterComputeResource> clusterComputeResources = client.listClusters();
                clusterComputeResources.stream().forEach(item -> {
                    Cluster cluster = new Cluster();
                    cluster.setMorid(item.getMOR().getVal());
                    cluster.setName(item.getName());
                    ComputeResourceSummary summary = item.getSummary();
                    cluster.setEffectiveCpu(summary.getEffectiveCpu());
                    cluster.setNumCpuCores(summary.getNumCpuCores());
                    cluster.setNumCpuThreads(summary.getNumCpuThreads());
                    cluster.setEffectiveMemory(summary.getEffectiveMemory());
                    cluster.setNumEffectiveHosts(summary.getNumEffectiveHosts());
                    cluster.setNumHosts(summary.getNumHosts());
                    cluster.setTotalCpu(summary.getTotalCpu());
                    cluster.setTotalMemory(summary.getTotalMemory());
                    clusters.add(cluster);
                });
            }
            return clusters;
        } finally {
            client.logout();
        }
    }

    /**
     * With an instance id, the method looks up that one VM directly, ignores the datacenter ids,
     * and returns an empty list when no VM is found. Otherwise it converts every VM of each
     * requested datacenter. The boolean passed to getVirtualInstance is true only on the single-VM
     * path.
     */
    @Override
    public List<VirtualInstacnce> vCenterVMs(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            if (commonRequest.getInstanceId() != null) {
                VirtualMachine virtualMachine = client.getVirtualMachine(commonRequest.getInstanceId());
                if (virtualMachine == null) {
                    return new ArrayList<>();
                }
                VirtualInstacnce virtualInstance = VmwareConvert.getVirtualInstance(virtualMachine, true);
                return Lists.newArrayList(virtualInstance);
            }

            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            List<VirtualInstacnce> vmList = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                client.updateRootEntity(datacenter.getMOR().getVal());
                List<VirtualMachine> virtualMachines = client.listVirtualMachines();
                List<VirtualInstacnce> instanceList = virtualMachines.stream()
                    .map(item -> VmwareConvert.getVirtualInstance(item, false))
                    .collect(Collectors.toList());
                vmList.addAll(instanceList);
            }
            return vmList;
        } finally {
            client.logout();
        }
    }

    /**
     * Lists the templates of each requested datacenter as images, with minimum memory taken from
     * the configured memory size in MB and a minimum disk size in whole GB.
     */
    @Override
    public List<Image> vCenterImages(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            List<Image> imageList = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                client.updateRootEntity(datacenter.getMOR().getVal());
                List<Image> dcImages = client.listTemplates().stream().map(item -> {
                    Image image = new Image();
                    image.setName(item.getName());
                    image.setMorid(item.getMOR().getVal());
                    image.setMinMemory(item.getSummary().getConfig().getMemorySizeMB());
                    List<VirtualDisk> virtualDisk = client.getVirtualDisk(item);
                    // Disk capacity is summed over the template's virtual disks in KB and divided
                    // by 1024 twice, with longValue truncating any fraction. For example, disks of
                    // 41,943,040 KB and 10,485,760 KB sum to 52,428,800 KB, giving 50; 1,572,864
                    // KB gives 1.5, truncated to 1.
                    long sum = virtualDisk.stream().mapToLong(VirtualDisk::getCapacityInKB).sum();
                    if (sum != 0) {
                        image.setMinDisk(BigDecimal.valueOf(sum / 1024f / 1024f).longValue());
                    } else {
                        // When the disks sum to zero, the committed storage in bytes is divided by
                        // 1024 three times instead. For example, 10,737,418,240 bytes gives 10,
                        // and values under one GB give 0.
                        image.setMinDisk(
                            BigDecimal.valueOf(item.getSummary().getStorage().getCommitted() / 1024f / 1024f / 1024f)
                                .longValue());
                    }
                    return image;
                }).collect(Collectors.toList());
                imageList.addAll(dcImages);
            }
            return imageList;
        } finally {
            client.logout();
        }
    }

    /**
     * Emits one Cbs per virtual disk of every VM in each requested datacenter. A VM with three
     * disks yields three entries, and a VM with none yields none.
     */
    @Override
    public List<Cbs> vCenterCbs(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            List<Cbs> cbsList = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                client.updateRootEntity(datacenter.getMOR().getVal());
                List<VirtualMachine> virtualMachines = client.listVirtualMachines();
                for (VirtualMachine virtualMachine : virtualMachines) {
                    List<VirtualDisk> virtualDiskList = client.getVirtualDisk(virtualMachine);
                    for (VirtualDisk disk : virtualDiskList) {
                        Cbs cbs = VmwareConvert.getCbs(disk, virtualMachine);
                        cbsList.add(cbs);
                    }
                }
            }
            return cbsList;
        } finally {
            client.logout();
        }
    }

    /**
     * Reports every network of each requested datacenter as a port group entry, and every
     * distributed switch that sits directly in the datacenter's network folder, together with the
     * ids of that switch's port groups. Switches inside subfolders are not reached, because only
     * the folder's direct children are filtered. This method does not change the client's root
     * entity.
     */
    @Override
    public NetworkSensor vCenterNetworks(CommonRequest commonRequest) {
        VsphereClient client = new VsphereClient(commonRequest.getUrl(), commonRequest.getUserName(), commonRequest.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(commonRequest.getDataCenterIds());
            NetworkSensor networkSensor = new NetworkSensor();
            List<VcNetwork> networkList = new ArrayList<>();
            List<VirtualSwitch> virtualSwitchList = new ArrayList<>();
            for (Datacenter datacenter : datacenters) {
                try {
                    // getNetworks returns standard networks and distributed port groups alike, so
                    // both land in the port group list, told apart only by their managed object
                    // type.
                    Network[] networks = datacenter.getNetworks();
                    List<VcNetwork> vcNetworks = Arrays.stream(networks).map(item -> {
                        VcNetwork network = new VcNetwork();
                        network.setType(item.getMOR().getType());
                        network.setMorid(item.getMOR().getVal());
                        network.setName(item.getName());
                        return network;
                    }).collect(Collectors.toList());
                    networkList.addAll(vcNetworks);
                    List<VirtualSwitch> dcDsList = Arrays.stream(datacenter.getNetworkFolder().getChildEntity()).filter(item -> {
                        return item instanceof DistributedVirtualSwitch;
                    }).map(net -> {
                        DistributedVirtualSwitch distributedVirtualSwitch = (DistributedVirtualSwitch) net;
                        VirtualSwitch virtualSwitch = new VirtualSwitch();
                        virtualSwitch.setName(distributedVirtualSwitch.getName());
                        virtualSwitch.setMorid(distributedVirtualSwitch.getMOR().getVal());
                        virtualSwitch.setType(distributedVirtualSwitch.getMOR().getType());
                        List<String> portgroupList = new ArrayList<>();
                        for (DistributedVirtualPortgroup portgroup : distributedVirtualSwitch.getPortgroup()) {
                            portgroupList.add(portgroup.getMOR().getVal());
                        }
                        virtualSwitch.setPortGroup(portgroupList);
                        return virtualSwitch;
                    }).collect(Collectors.toList());
                    virtualSwitchList.addAll(dcDsList);
                } catch (RemoteException e) {
                    // A failure for one datacenter is logged with its message and the loop moves
                    // on. The result then lacks that datacenter's networks and switches, while the
                    // others are kept.
                    LOGGER.error("获取网络及交换机信息出现异常 {}", e.getMessage());
                }
            }
            networkSensor.setVs(virtualSwitchList);
            networkSensor.setPortGroup(networkList);
            return networkSensor;
        } finally {
            client.logout();
        }
    }

    /**
     * Start, stop, restart and delete each hand the request's instance id and folder to a single
     * client call and return nothing. Any error reaches the caller only as an exception from that
     * call.
     */
    @Override
    public void startInstance(CommonRequest request) {
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            client.startVm(request.getInstanceId(), request.getFolder());
        } finally {
            client.logout();
        }
    }

    @Override
    public void stopInstance(CommonRequest request) {
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            client.powerOff(request.getInstanceId(), request.getFolder());
        } finally {
            client.logout();
        }
    }

    @Override
    public void restartInstance(CommonRequest request) {
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            client.restartVm(request.getInstanceId(), request.getFolder());
        } finally {
            client.logout();
        }
    }

    @Override
    public void deleteInstance(CommonRequest request) {
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            client.terminateVm(request.getInstanceId(), request.getFolder());
        } finally {
            client.logout();
        }
    }

    /**
     * Creates a distributed switch, optionally with numbered uplinks and a default port group,
     * then looks the switch up by name to return its id.
     */
    @Override
    public VirtualSwitch createDvs(CommonRequest request) {
        VirtualSwitch virtualSwitch = new VirtualSwitch();
        DvsRequest createDvsRequest = request.getCreateDvsRequest();
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(request.getDataCenterIds());
            // Only the first datacenter resolved from the ids is used, and the request must
            // resolve at least one, because get(0) on an empty list throws.
            Datacenter datacenter = datacenters.get(0);
            //创建dvs
            DVSCreateSpec dvsCreateSpec = new DVSCreateSpec();
            DVSConfigSpec dvsConfigSpec = new DVSConfigSpec();
            dvsConfigSpec.setName(createDvsRequest.getName());
            // Uplink names are numbered from 1, so three uplinks give Uplink1, Uplink2 and
            // Uplink3. A null or non-positive count leaves the uplink policy unset.
            if (createDvsRequest.getUpLinkNums() != null && createDvsRequest.getUpLinkNums() > 0) {
                Integer uplinkNums = createDvsRequest.getUpLinkNums();
                DVSNameArrayUplinkPortPolicy portPolicy = new DVSNameArrayUplinkPortPolicy();
                List<String> uplinks = new ArrayList<>();
                for (int i = 1; i <= uplinkNums; i++) {
                    String uplink = "Uplink" + i;
                    uplinks.add(uplink);
                }
                String[] upLinkArr = new String[uplinkNums];
                portPolicy.setUplinkPortName(uplinks.toArray(upLinkArr));
                dvsConfigSpec.setUplinkPortPolicy(portPolicy);
            }
            dvsCreateSpec.setConfigSpec(dvsConfigSpec);
            try {
                // The switch is created in the datacenter's network folder, which is the same
                // folder the port group builder scans to find a switch by name.
                Task dvsTask = datacenter.getNetworkFolder().createDVS_Task(dvsCreateSpec);
                // waitForTask blocks until the task ends and returns its state name. Anything
                // other than success becomes an error built from the task's fault message.
                String status = dvsTask.waitForTask();
                if (!"success".equalsIgnoreCase(status)) {
                    throw new BizCoreException("创建分布式交换机失败：" + dvsTask.getTaskInfo().getError().getLocalizedMessage());
                }
                // 自动创建端口组
                if (createDvsRequest.getCreatePortGroup() != null && createDvsRequest.getCreatePortGroup()) {
                    // The default port group is named after the switch plus the suffix portGroup,
                    // so a switch named dvs01 gets dvs01portGroup. It has 8 auto-expanding
                    // early-binding ports on VLAN 0. If this step fails, the outer catch runs
                    // after the switch already exists.
                    NetworkRequest networkRequest = new NetworkRequest();
                    networkRequest.setName(createDvsRequest.getName() + "portGroup");
                    networkRequest.setVsName(createDvsRequest.getName());
                    networkRequest.setNumPorts(8);
                    networkRequest.setAutoExpand(true);
                    networkRequest.setPortGroupType("earlyBinding");
                    networkRequest.setVlanType("vlan");
                    networkRequest.setVlanId(0);
                    createNetWorkByDSwitch(client, datacenter, networkRequest);
                }

                // The new switch is found again by name through the client, because the task
                // result is not read for its reference.
                DistributedVirtualSwitch distributedVirtualSwitch = client.getResource(DistributedVirtualSwitch.class,
                    createDvsRequest.getName());
                LOGGER.info("create dvs {}", status);
                String morId = distributedVirtualSwitch.getMOR().getVal();
                virtualSwitch.setMorid(morId);
            } catch (Exception e) {
                LOGGER.error("创建分布式交换机出错 {}", e.getMessage());
                throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "创建分布式交换机出错：" + e.getMessage());
            }
            return virtualSwitch;
        } finally {
            client.logout();
        }
    }

    /**
     * Finds the switch by the name in the request's DvsRequest within the first resolved
     * datacenter, destroys it and waits for the task. A failed task surfaces as StoreBizException
     * through the same catch-all wrapping that createDvs uses.
     */
    @Override
    public void deleteDvs(CommonRequest request) {
        DvsRequest createDvsRequest = request.getCreateDvsRequest();
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(request.getDataCenterIds());
            Datacenter datacenter = datacenters.get(0);
            client.updateRootEntity(datacenter.getMOR().getVal());
            DistributedVirtualSwitch dvs = client.getResource(DistributedVirtualSwitch.class, createDvsRequest.getName());
            try {
                Task task = dvs.destroy_Task();
                String status = task.waitForTask();
                LOGGER.info("delete dvs {}", status);
                if (!"success".equalsIgnoreCase(status)) {
                    throw new BizCoreException("删除分布式交换机失败：" + task.getTaskInfo().getError().getLocalizedMessage());
                }
            } catch (Exception e) {
                LOGGER.error("删除分布式交换机出错 {}", e.getMessage());
                throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "删除分布式交换机出错：" + e.getMessage());
            }
        } finally {
            client.logout();
        }
    }

    /**
     * Creates a distributed port group from the request's network settings on the switch named by
     * vsName in the first resolved datacenter. It returns a VcNetwork that carries only the new
     * port group's id.
     */
    @Override
    public VcNetwork createNetwork(CommonRequest request) {
        NetworkRequest networkRequest = request.getNetworkRequest();
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(request.getDataCenterIds());
            Datacenter datacenter = datacenters.get(0);
            client.updateRootEntity(datacenter.getMOR().getVal());
            return createNetWorkByDSwitch(client, datacenter, networkRequest);
        } finally {
            client.logout();
        }
    }

    /**
     * Adds a port group with the given name and an empty network policy to the standard vSwitch
     * named vsName on the host named hostName. A missing host fails the Assert with
     * IllegalArgumentException. NotFound and other remote errors become RuntimeException carrying
     * the network name.
     */
    private void createNetworkByVswitch(VsphereClient client, NetworkRequest networkRequest){
        try {
            HostSystem host = client.getResource(HostSystem.class, networkRequest.getHostName());
            Assert.notNull(host, "找不到目标宿主机:" + networkRequest.getHostName());

            HostNetworkSystem hostNetworkSystem = host.getHostNetworkSystem();
            HostPortGroupSpec hostPortGroupSpec = new HostPortGroupSpec();
            hostPortGroupSpec.setName(networkRequest.getName());
            hostPortGroupSpec.setVswitchName(networkRequest.getVsName());
            hostPortGroupSpec.setPolicy(new HostNetworkPolicy());
            hostNetworkSystem.addPortGroup(hostPortGroupSpec);
        } catch (NotFound e) {
            throw new RuntimeException("Failed creating : " + networkRequest.getName());
        } catch (RemoteException e) {
            throw new RuntimeException("网络创建失败：" + networkRequest.getName());
        }
    }

    // 在指定的分布式交换机上创建端口组
    private VcNetwork createNetWorkByDSwitch(VsphereClient client, Datacenter datacenter,
                                             NetworkRequest networkRequest) {
        // The scan below keeps the last distributed switch in the network folder's direct children
        // whose name equals vsName. The switch must exist there before the port group is added.
        // The four strings are the vlanType and port group type values this method recognises.
        VcNetwork vcNetwork = new VcNetwork();
        String typeEmpty = "none";
        String typeVlan = "vlan";
        String typeTrunkVlan = "vlan_trunking";
        String earlyBinding = "earlyBinding";
        DistributedVirtualSwitch distributedVirtualSwitch = null;

        try {
            for (ManagedEntity net : datacenter.getNetworkFolder().getChildEntity()) {
                if (net instanceof DistributedVirtualSwitch) {
                    if (net.getName().equals(networkRequest.getVsName())) {
                        distributedVirtualSwitch = (DistributedVirtualSwitch) net;
                    }
                }
            }
            try {
                // Create an instance of DVPortgroupConfigSpec
                DVPortgroupConfigSpec dvPortgroupConfigSpec = new DVPortgroupConfigSpec();
                // Set properties for the new port group
                dvPortgroupConfigSpec.setName(networkRequest.getName());
                // The port group type is passed through as given. Only earlyBinding also receives
                // the requested port count and auto-expand flag; other types get neither.
                dvPortgroupConfigSpec.setType(networkRequest.getPortGroupType());
                // earlyBinding portgroup 必须配置端口数量
                if (earlyBinding.equals(networkRequest.getPortGroupType())) {
                    dvPortgroupConfigSpec.setAutoExpand(networkRequest.getAutoExpand());
                    dvPortgroupConfigSpec.setNumPorts(networkRequest.getNumPorts());
                }
                //配置 vlan 信息
                VMwareDVSPortSetting vport = new VMwareDVSPortSetting();
                // A vlanType of none installs a bare VLAN spec, vlan sets one non-inherited id,
                // and vlan_trunking sets one id range. Any other value leaves the VLAN unset on
                // the default port setting.
                if (typeEmpty.equals(networkRequest.getVlanType())) {
                    VmwareDistributedVirtualSwitchVlanSpec vlanSpec = new VmwareDistributedVirtualSwitchVlanSpec();
                    vport.setVlan(vlanSpec);
                } else if (typeVlan.equals(networkRequest.getVlanType())) {
                    // vlan
                    VmwareDistributedVirtualSwitchVlanIdSpec vlan =
                        new VmwareDistributedVirtualSwitchVlanIdSpec();
                    vlan.setInherited(false);
                    vlan.setVlanId(networkRequest.getVlanId());
                    vport.setVlan(vlan);
                } else if (typeTrunkVlan.equals(networkRequest.getVlanType())) {
                    //vlan_trunking
                    VmwareDistributedVirtualSwitchTrunkVlanSpec trunkVlanSpec =
                        new VmwareDistributedVirtualSwitchTrunkVlanSpec();
                    NumericRange numericRange = new NumericRange();
                    String vlanRange = networkRequest.getVlanRange();
                    // vlanRange must be two integers joined by a hyphen, so 100-200 yields the
                    // range 100 to 200. A value without the second part throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException; neither is caught here.
                    String[] rangeBounds = vlanRange.split("-");
                    numericRange.setStart(Integer.parseInt(rangeBounds[0]));
                    numericRange.setEnd(Integer.parseInt(rangeBounds[1]));
                    NumericRange[] numericRanges = new NumericRange[1];
                    numericRanges[0] = numericRange;
                    trunkVlanSpec.setVlanId(numericRanges);
                    vport.setVlan(trunkVlanSpec);
                    // todo vlan 为 promiscuous 时需要设置private_vlan
                }
                dvPortgroupConfigSpec.setDefaultPortConfig(vport);

                // Add the new port group to the DVS
                Task task =
                    distributedVirtualSwitch.addDVPortgroup_Task(new DVPortgroupConfigSpec[]{dvPortgroupConfigSpec});
                // On success the new port group is looked up by name through the client to get its
                // managed object id, because the task result itself is not used.
                String status = task.waitForTask();
                if ("success".equalsIgnoreCase(status)) {
                    DistributedVirtualPortgroup portgroup = client.getResource(DistributedVirtualPortgroup.class,
                        networkRequest.getName());
                    String morId = portgroup.getMOR().getVal();
                    vcNetwork.setMorid(morId);
                    LOGGER.info("A new DVS port group has been created successfully.");
                } else {
                    LOGGER.error("Failed to create a new DVS.");
                    throw new BizCoreException("创建分布式端口组失败：" + task.getTaskInfo().getError().getLocalizedMessage());
                }
            } catch (InterruptedException e) {
                LOGGER.error("创建分布式端口组异常");
                // Restoring the interrupt flag lets callers further up see that the thread was
                // interrupted while waiting on the task.
                Thread.currentThread().interrupt();
                throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "创建分布式端口组异常", e);
            }
        } catch (RemoteException e) {
            // Remote failures, including the switch and folder reads, are rethrown with the
            // message of the underlying cause when there is one, otherwise with the exception's
            // own message.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, (e.getCause() != null ? e.getCause() : e).getMessage());
        }
        return vcNetwork;
    }

    /**
     * Deletes a port group by name. When hostName is given, it is treated as a standard port group
     * and removed from that host's network system; otherwise it is treated as a distributed port
     * group found through the client.
     */
    @Override
    public void deleteNetwork(CommonRequest request) {
        NetworkRequest networkRequest = request.getNetworkRequest();
        VsphereClient client = new VsphereClient(request.getUrl(), request.getUserName(), request.getPassword());
        try {
            List<Datacenter> datacenters = client.listDataCentersByIds(request.getDataCenterIds());
            Datacenter datacenter = datacenters.get(0);
            client.updateRootEntity(datacenter.getMOR().getVal());
            if (networkRequest.getHostName() != null) {
                LOGGER.info("开始删除标准端口组");
                // todo 如果是标准端口组 要先进入host 删除 port，然后才能删除 服务器
                HostSystem host = client.getResource(HostSystem.class, networkRequest.getHostName());
                // A host that cannot be found fails this Assert with IllegalArgumentException
                // before anything is removed.
                Assert.notNull(host, "找不到宿主机：" + networkRequest.getHostName());
                try {
                    HostNetworkSystem hostNetworkSystem = host.getHostNetworkSystem();
                    hostNetworkSystem.removePortGroup(networkRequest.getName());
                } catch (RemoteException e) {
                    throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, "删除标准端口组异常：" + e.getMessage());
                }

            } else {
                DistributedVirtualPortgroup distributedVirtualPortgroup = client.getResource(DistributedVirtualPortgroup.class,
                    networkRequest.getName());
                try {
                    // The destroy task is only started, not awaited. The method returns before
                    // vSphere finishes the deletion, and the task's outcome is not checked.
                    distributedVirtualPortgroup.destroy_Task();
                } catch (RemoteException e) {
                    throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION,
                        "删除分布式端口组异常：" + (e.getCause() != null ? e.getCause() : e).getMessage());
                }
            }
        } finally {
            client.logout();
        }
    }
}
