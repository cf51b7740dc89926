/*
 * Static converters that copy vijava managed objects (a VirtualMachine, its VirtualDisk devices, a
 * Datacenter) into the gateway's plain model objects. getVirtualInstance reads the VM's summary,
 * runtime host, guest info, parent and networks, and calls getCbs for each disk only when disks
 * are requested. It aborts with BizCoreException when the VM's host cannot be resolved. A failed
 * network lookup is only logged, and the instance is still returned without network ids.
 */
package com.evnorex.yddgateway.sdk.service;

import com.evnorex.common.core.biz.BizCoreException;
import com.evnorex.yddgateway.sdk.service.model.Cbs;
import com.evnorex.yddgateway.sdk.service.model.DataCenter;
import com.evnorex.yddgateway.sdk.service.model.VirtualInstacnce;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigSummary;
import com.vmware.vim25.VirtualMachineGuestSummary;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineSummary;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.mox.VirtualMachineDeviceManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 转换接口
 */
public class VmwareConvert {

    /**
     * Used only to log the RemoteException from the network lookup in getVirtualInstance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(VmwareConvert.class);

    /**
     * 转换为虚拟实例
     * @param vm Vm
     * @param isNeedDisk 是否需要磁盘
     * @return VirtualInstacnce
     */
    public static VirtualInstacnce getVirtualInstance(VirtualMachine vm, Boolean isNeedDisk) {
        // isNeedDisk is unboxed in the disk check, so callers must pass a non-null value.
        VirtualInstacnce virtualInstacnce = new VirtualInstacnce();
        // The VM's managed object reference value serves as its morid; getCbs stamps the same
        // value on each disk as instanceEntityId.
        virtualInstacnce.setMorid(vm.getMOR().getVal());
        virtualInstacnce.setName(vm.getName());
        // One summary is read and reused for runtime, config and guest data; runtime and config
        // are used without null checks, so the summary must carry both.
        VirtualMachineSummary summary = vm.getSummary();
            VirtualMachineRuntimeInfo runtime = summary.getRuntime();
            // A null power state leaves runStatus unset; otherwise the enum's string form is
            // stored.
            if (runtime.getPowerState() != null) {
                virtualInstacnce.setRunStatus(runtime.getPowerState().toString());
            }
            VirtualMachineConfigSummary summaryConfig = summary.getConfig();
            virtualInstacnce.setGuestFullName(summaryConfig.getGuestFullName());
            virtualInstacnce.setGuestId(summaryConfig.getGuestId());
            virtualInstacnce.setMemorySizeMB(summaryConfig.getMemorySizeMB());
            virtualInstacnce.setNumCpu(summaryConfig.getNumCpu());
            virtualInstacnce.setNumEthernetCards(summaryConfig.getNumEthernetCards());
            virtualInstacnce.setNumVirtualDisks(summaryConfig.getNumVirtualDisks());
            virtualInstacnce.setVmPathName(summaryConfig.getVmPathName());
            // The host comes from the VM's own runtime rather than from the summary read above; if
            // no HostSystem is resolved the whole conversion throws, so callers never receive a
            // partial instance.
            HostSystem host = (HostSystem) MorUtil.createExactManagedEntity(vm.getServerConnection(),vm.getRuntime().getHost());
            if (host != null) {
                virtualInstacnce.setHostId(host.getMOR().getVal());
            } else {
                throw new BizCoreException("虚机状态未就绪");
            }
            VirtualMachineGuestSummary summaryGuest = summary.getGuest();
            // 工具信息获取
            GuestInfo guestInfo = vm.getGuest();
            // Tools data comes from the VM's guest info, separate from the summary guest used for
            // IP and host name; each may be absent independently.
            if (guestInfo != null) {
                // A null tools status leaves the field unset; otherwise the enum constant's name
                // is stored.
                Optional.ofNullable(guestInfo.getToolsStatus()).ifPresent(status -> virtualInstacnce.setToolsStatus(status.name()));
                virtualInstacnce.setToolsVersionStatus(guestInfo.getToolsVersionStatus());
                virtualInstacnce.setToolSVersion(guestInfo.getToolsVersion());
            }
            if (summaryGuest != null) {
                virtualInstacnce.setIp(summaryGuest.getIpAddress());
                virtualInstacnce.setHostName(summaryGuest.getHostName());
            }

            // A VM in a vApp has no parent folder and keeps a null folder; only the name is kept,
            // not its identifier.
            Optional.ofNullable(vm.getParent()).ifPresent(parent -> virtualInstacnce.setFolder(parent.getName()));
            // Disk conversion runs only when requested, which skips the device manager and the
            // per-disk work for list-style calls.
            if (isNeedDisk) {
                // 磁盘信息
                VirtualMachineDeviceManager virtualMachineDeviceManager = new VirtualMachineDeviceManager(vm);
                // With no device list, cbsList stays unset (null); with devices but no disks it
                // becomes an empty list.
                if (virtualMachineDeviceManager.getAllVirtualDevices() != null) {
                    List<VirtualDisk> virtualDisks = virtualMachineDeviceManager.getVirtualDevicesOfType(VirtualDisk.class);
                    List<Cbs> cbsList = new ArrayList<>();
                    for (VirtualDisk disk : virtualDisks) {
                        Cbs cbs = VmwareConvert.getCbs(disk,vm);
                        cbsList.add(cbs);
                    }
                    virtualInstacnce.setCbsList(cbsList);
                }
            }
        // The network lookup runs last and apart from the rest, so a RemoteException here loses
        // only networkMorIds.
        try {
            Network[] vmNetworks = vm.getNetworks();
            // Each network is reduced to its reference value, in the order the server returns
            // them.
            List<String> networkMorIds = Arrays.stream(vmNetworks).map(item -> item.getMOR().getVal()).collect(Collectors.toList());
            virtualInstacnce.setNetworkMorIds(networkMorIds);
        } catch (RemoteException e) {
            LOGGER.error("虚机 {} 获取端口组异常 {}", vm.getName(), e.getMessage());
        }
        return virtualInstacnce;
    }

    /**
     * 转换cbs
     * @param disk VirtualDisk
     * @param vm vm
     * @return cbs
     */
    public static Cbs getCbs(VirtualDisk disk, VirtualMachine vm) {
        Cbs cbs = new Cbs();
        cbs.setDiskObjectId(disk.getDiskObjectId());
        // The device label becomes the name and the device summary the description; deviceInfo is
        // read without a null check.
        cbs.setName(disk.getDeviceInfo().getLabel());
        cbs.setDescription(disk.getDeviceInfo().getSummary());
        // 容量（KB）
        cbs.setSize(disk.getCapacityInKB());
        cbs.setInstanceEntityId(vm.getMOR().getVal());
        // Status is set only when the disk has connectable info; otherwise it stays null.
        Optional.ofNullable(disk.getConnectable()).ifPresent(connectInfo-> cbs.setStatus(connectInfo.getStatus()));
        return cbs;
    }

    /**
     * 数据中心接口转换
     * @param datacenter Datacenter
     * @return DataCenter
     */
    public static DataCenter getDataCenter(Datacenter datacenter) {
        // Only type, name and morid are filled; folders is left null. The type is the reference's
        // type string, and morid is its value.
        DataCenter dc = new DataCenter();
        dc.setType(datacenter.getMOR().getType());
        dc.setName(datacenter.getName());
        dc.setMorid(datacenter.getMOR().getVal());
        return dc;
    }

}
