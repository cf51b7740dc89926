/*
 * Wraps one vSphere connection, made through the vijava ServiceInstance, to list inventory objects
 * and to find, start, stop, reset and delete virtual machines. The constructor logs in and sets
 * the search root to the server's root folder, and updateRootEntity can narrow that root to one
 * datacenter. Every inventory search in the class starts from an InventoryNavigator built on that
 * current root. The power and delete operations submit a vSphere task, block in waitForTask and
 * turn failures into BizCoreException or StoreBizException. Callers are expected to call logout
 * when finished.
 */
package com.evnorex.yddgateway.sdk.client;

import com.google.common.collect.Lists;
import com.evnorex.common.core.biz.BizCoreException;
import com.evnorex.common.core.util.ListUtil;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.sdk.service.model.VcFolder;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualMachineToolsStatus;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mox.VirtualMachineDeviceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Vsphere客户端,用于操作Vsphere中的虚拟机等资源
 */
public class VsphereClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(VsphereClient.class);
    /**
     * Compared with the state string returned by Task.waitForTask. Some callers also accept an
     * empty string, while restartVm and terminateVm accept only this value.
     */
    private static final String RESULT_SUCCESS = "success";

    /**
     * Root of every listResources and getResource search. It starts as the root folder and is
     * swapped for a Datacenter by updateRootEntity, so results depend on whether and how that
     * method was called.
     */
    private ManagedEntity mainEntity;
    private ServiceInstance si;
    private String dataCenterId;

    /**
     * 连接超时时间、读超时时间，默认设置为10分钟
     */
    private int connectTimeoutMs = 10 * 60 * 1000;
    /**
     * Field initializers run before the constructor body, so the ten-minute values (600000 ms) are
     * already set when the ServiceInstance is created.
     */
    private int readTimeoutMs = 10 * 60 * 1000;

    /**
     * 构造 VsphereClient
     *
     * @param serviceUrl vsphere服务地址
     * @param userName   用户名
     * @param password   密码
     */
    public VsphereClient(String serviceUrl, String userName, String password) {
        try {
            // Logs in during construction, so a client that constructs successfully already holds
            // an authenticated session.
            si = new ServiceInstance(new URL(serviceUrl), userName, password,true, connectTimeoutMs, readTimeoutMs);
            this.mainEntity = si.getRootFolder();
        } catch (RemoteException | MalformedURLException e) {
            // A bad URL and a login or transport failure both surface as UNKNOWN_EXCEPTION, so
            // callers cannot tell them apart by result code.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * 更新root节点
     *
     * @param dataCenterId 数据中心ID
     */
    public void updateRootEntity(String dataCenterId) {
        //将根目录更新成数据中心
        if (dataCenterId != null && dataCenterId.trim().length() > 0) {
            // Searches under the current root, and the id is matched against each datacenter's
            // managed object value after trimming. If nothing matches, or the id is blank, both
            // the root and dataCenterId stay unchanged and no error is raised.
            List<Datacenter> dcList = listDataCenters();
            for (Datacenter dc : dcList) {
                if (dc.getMOR().getVal().equals(dataCenterId.trim())) {
                    mainEntity = dc;
                    this.dataCenterId = dataCenterId.trim();
                    break;
                }
            }
        }
    }

    /**
     * 通过 ID 列表获取数据中心
     *
     * @param dataCenterIds 数据中心 ID 列表
     * @return 数据中心列表
     */
    public List<Datacenter> listDataCentersByIds(List<String> dataCenterIds) {
        List<Datacenter> datacenters = listDataCenters();
        // Keeps the order of listDataCenters and compares ids exactly, without trimming. A
        // datacenter absent from the current root is dropped even if its id is listed.
        datacenters = datacenters.stream().filter(item -> dataCenterIds.contains(item.getMOR().getVal())).collect(Collectors.toList());
        return datacenters;
    }

    /**
     * 获取所有数据中心列表
     *
     * @return 数据中心列表
     */
    public List<Datacenter> listDataCenters() {
        return listResources(Datacenter.class);
    }

    /**
     * 获取所有主机列表
     *
     * @return 主机列表
     */
    public List<HostSystem> listHosts() {
        return listResources(HostSystem.class);
    }

    /**
     * 获取群集
     *
     * @return 群集列表
     */
    public List<ClusterComputeResource> listClusters() {
        return listResources(ClusterComputeResource.class);
    }


    /**
     * 获取所有虚拟机列表
     *
     * @return 虚拟机列表
     */
    public List<VirtualMachine> listVirtualMachines() {
        // Both this method and listTemplates fetch the same VirtualMachine set and split it on
        // config.isTemplate().
        List<VirtualMachine> list = listResources(VirtualMachine.class);
        List<VirtualMachine> vmList = new ArrayList<>();
        for (VirtualMachine vm : list) {
            VirtualMachineConfigInfo cfg = vm.getConfig();
            // A VM whose config is null cannot be classified, so it is kept here and excluded from
            // listTemplates. For example, VMs {normal, template, null-config} give two VMs here
            // and one template there.
            if (cfg != null) {
                if (cfg.isTemplate()) {
                    continue;
                }
            }
            vmList.add(vm);
        }
        return vmList;
    }

    /**
     * 获取 VCenter 服务器上的模板列表
     *
     * @return 模板列表
     */
    public List<VirtualMachine> listTemplates() {
        List<VirtualMachine> list = listResources(VirtualMachine.class);
        List<VirtualMachine> tlist = new ArrayList<>();
        for (VirtualMachine tpl : list) {
            VirtualMachineConfigInfo cfg = tpl.getConfig();
            if (cfg != null) {
                if (cfg.isTemplate()) {
                    tlist.add(tpl);
                }
            }
        }
        return tlist;
    }

    /**
     * 获取资源池信息
     *
     * @return 资源池列表
     */
    public List<ResourcePool> listResourcePool() {
        return listResources(ResourcePool.class);
    }

    /**
     * 列出节点
     *
     * @param resClass Vsphere 资源类型
     * @param <T>      传递具体的泛类型
     * @return 指定 resClass 在当前根节点下的资源实例列表
     */
    private <T extends ManagedEntity> List<T> listResources(Class<T> resClass) {
        return listResources(resClass, this.mainEntity);
    }

    /**
     * 列出节点
     *
     * @param resClass   Vsphere 资源类型
     * @param rootEntity 根节点
     * @param <T>        传递具体的泛类型
     * @return 指定 resClass 在指定 rootEntity 下的资源实例列表
     */
    @SuppressWarnings("unchecked")
    private <T extends ManagedEntity> List<T> listResources(Class<T> resClass, ManagedEntity rootEntity) {
        // Raw list so ManagedEntity elements can be added. The unchecked return cast relies on the
        // search returning only entities of the type named by resClass.
        List list = new ArrayList<>();
        try {
            InventoryNavigator inventoryNavigator = new InventoryNavigator(rootEntity);
            // The vSphere type name comes from the Java simple class name, for example
            // "HostSystem" or "ClusterComputeResource". A null result yields an empty list rather
            // than null.
            ManagedEntity[] mes = inventoryNavigator.searchManagedEntities(resClass.getSimpleName());
            if (mes != null) {
                for (ManagedEntity m : mes) {
                    list.add(m);
                }
            }
        } catch (Exception e) {
            // Any failure, remote or otherwise, becomes UNKNOWN_EXCEPTION with the original as
            // cause.
            throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, e);
        }
        return list;
    }

    /**
     * 获取虚拟机磁盘列表
     *
     * @param vm 虚拟机对象
     * @return 虚拟磁盘列表
     */
    public List<VirtualDisk> getVirtualDisk(VirtualMachine vm) {
        VirtualMachineDeviceManager virtualMachineDeviceManager = new VirtualMachineDeviceManager(vm);
        // When the VM reports no device list at all, an empty list is returned instead of calling
        // the type filter.
        if (virtualMachineDeviceManager.getAllVirtualDevices() != null) {
            return virtualMachineDeviceManager.getVirtualDevicesOfType(VirtualDisk.class);
        }

        return Collections.emptyList();
    }

    /**
     * Vcenter文件夹树递归
     *
     * @param managedEntities 当前层级的实体
     * @param folder          用于挂载子节点的文件夹
     */
    public void walkFolder(ManagedEntity[] managedEntities, VcFolder folder) {
        // Builds a VcFolder tree depth-first. Each entity becomes a child node with name, morid
        // and type, and only entities of type "Folder" are descended into.
        List<VcFolder> childFolders = new ArrayList<>();
        // An empty level returns before setChildEntity, so that node's children are left as they
        // were, not set to an empty list.
        if (managedEntities.length < 1) {
            return;
        }
        for (ManagedEntity entity : managedEntities) {
            VcFolder childFolder = new VcFolder();
            childFolder.setName(entity.getName());
            childFolder.setMorid(entity.getMOR().getVal());
            childFolder.setType(entity.getMOR().getType());
            if ("Folder".equals(entity.getMOR().getType())) {
                Folder folderEntity = (Folder) entity;
                ManagedEntity[] childEntities = null;
                try {
                    // A remote error while reading children aborts the whole walk. Only the
                    // message is kept in the BizCoreException.
                    childEntities = folderEntity.getChildEntity();
                } catch (RemoteException e) {
                    throw new BizCoreException(e.getMessage());
                }
                walkFolder(childEntities, childFolder);
            }
            childFolders.add(childFolder);
        }
        folder.setChildEntity(childFolders);
    }

    /**
     * 停止虚拟机
     *
     * @param vmName 虚拟机名称
     * @param folder 虚拟机所在文件夹
     * @return true-成功
     */
    public boolean powerOff(String vmName, String folder) {
        VirtualMachine vm = null;
        // The folder path is tried first. If the folder or the VM in it is missing, the search
        // falls back to a name search under the whole current root.
        if (StringUtils.isNotBlank(folder)) {
            vm = getVirtualMachine(vmName, folder);
        }

        if (vm == null) {
            vm = getVirtualMachine(vmName);
        }
        // Spring Assert throws IllegalArgumentException when no VM was found.
        Assert.notNull(vm, "找不到要操作的虚机");
        return powerOff(vm);
    }

    /**
     * 关闭虚拟机
     *
     * @param vm 虚拟机对象
     * @return 操作结果
     */
    public boolean powerOff(VirtualMachine vm) {
        try {
            VirtualMachineRuntimeInfo runtime = vm.getRuntime();
            Assert.notNull(runtime, "虚机状态不正确,请联系Vmware管理员");
            VirtualMachinePowerState state = runtime.getPowerState();
            // An already powered-off VM counts as success without submitting a task.
            if (state == VirtualMachinePowerState.poweredOff) {
                return true;
            }

            LOGGER.info("begin to stop vm : " + vm.getName());
            Task task = vm.powerOffVM_Task();
            String status = task.waitForTask();
            // An empty state string is treated like success. Any other non-success state throws
            // with the task's error message.
            if (!"".equals(status) && !RESULT_SUCCESS.equals(status)) {
                LOGGER.error("failed to stop vm : " + vm.getName() + ", errorMsg : " + task.getTaskInfo().getError().getLocalizedMessage());
                throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, task.getTaskInfo().getError().getLocalizedMessage());
            }

            LOGGER.info("success to stop vm : " + vm.getName());
            return true;
        } catch (Exception e) {
            LOGGER.error("关闭虚拟机电源出错!", e);
            // Every failure in the try block, including the Assert and the StoreBizException
            // above, is rethrown as BizCoreException, so the method either returns true or throws.
            throw new BizCoreException("停止虚机出错!" + e.getLocalizedMessage(), e);
        }
    }


    /**
     * 重启虚拟机
     *
     * @param vmName Vsphere 虚拟机名称
     * @param folder 虚拟机存放的文件夹名称
     * @return true-成功
     */
    public boolean restartVm(String vmName, String folder) {
        VirtualMachine virtualMachine = null;
        if (StringUtils.isNotBlank(folder)) {
            virtualMachine = getVirtualMachine(vmName, folder);
        }

        if (virtualMachine == null) {
            virtualMachine = getVirtualMachine(vmName);
        }

        Assert.notNull(virtualMachine, "找不到对应的虚拟机");
        try {
            // The reset is only attempted when VMware Tools is installed and in the toolsOk or
            // toolsOld state. Otherwise the BizCoreException thrown here is caught below and
            // wrapped again.
            if (!isToolsInstalled(virtualMachine) || !isToolsRunning(virtualMachine)) {
                throw new BizCoreException("VmTools没有安装或者不是运行状态,重启失败!");
            }

            Task task = virtualMachine.resetVM_Task();
            if (!RESULT_SUCCESS.equals(task.waitForTask())) {
                throw new RuntimeException(task.getTaskInfo().getError().getLocalizedMessage());
            }
            LOGGER.info(String.format("虚机%s重启成功", vmName));
            return true;
        } catch (Exception e) {
            throw new BizCoreException("重启虚机失败!" + e.getMessage(), e);
        }
    }

    /**
     * 获取虚拟机所在的物理机
     *
     * @param vm 虚拟机对象
     * @return 返回虚拟机所在的物理机对象
     */
    public HostSystem getHost(VirtualMachine vm) {
        if (vm == null) {
            return null;
        }
        // The host reference from the VM runtime is matched by managed object value against hosts
        // under the current root. A host outside the selected datacenter therefore yields null.
        ManagedObjectReference hostMor = vm.getRuntime().getHost();
        List<HostSystem> hosts = listHosts();
        for (HostSystem host : hosts) {
            if (hostMor.getVal().equals(host.getMOR().getVal())) {
                return host;
            }
        }
        return null;
    }

    /**
     * 开启虚拟机
     *
     * @param vmName 要启动的虚拟机名称
     * @param folder 要启动的虚拟机所在文件夹
     * @return true-成功
     */
    public boolean startVm(String vmName, String folder) {
        try {
            VirtualMachine vm = null;
            if (StringUtils.isNotBlank(folder)) {
                vm = getVirtualMachine(vmName, folder);
            }

            if (vm == null) {
                vm = getVirtualMachine(vmName);
            }

            Assert.notNull(vm, "找不到要操作的虚机");
            VirtualMachineRuntimeInfo runtime = vm.getRuntime();
            Assert.notNull(runtime, "虚机状态不正确,请联系Vmware管理员");
            VirtualMachinePowerState state = runtime.getPowerState();
            // Any state other than poweredOff, such as poweredOn or suspended, returns true
            // without starting anything.
            if (state != VirtualMachinePowerState.poweredOff) {
                return true;
            }

            LOGGER.info("begin to start vm : " + vmName);
            // The host found by getHost, which may be null, is passed as the target host for
            // power-on.
            Task task = vm.powerOnVM_Task(getHost(vm));
            String status = task.waitForTask();
            if (!"".equals(status) && !RESULT_SUCCESS.equals(status)) {
                LOGGER.error("failed to start vm : " + vmName + ", errorMsg : " + task.getTaskInfo().getError().getLocalizedMessage());
                throw new StoreBizException(ResultCode.UNKNOWN_EXCEPTION, task.getTaskInfo().getError().getLocalizedMessage());
            }
            LOGGER.info("success to start vm : " + vmName);
            return true;

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new BizCoreException("启动虚机出错!" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * 删除虚拟机
     *
     * @param vmName 虚拟机名称
     * @param folder 虚拟机所在文件夹
     */
    public void terminateVm(String vmName, String folder) {
        try {
            VirtualMachine vm;
            // Unlike powerOff and startVm, there is no fallback here. With a folder given, only
            // that folder's direct children are searched.
            if (StringUtils.isNotBlank(folder)) {
                vm = getVirtualMachine(vmName, folder);
            } else {
                vm = getVirtualMachine(vmName);
            }
            // A missing VM is only logged, so deleting an already removed VM completes quietly.
            if (vm == null) {
                LOGGER.warn(String.format("找不到要删除的虚拟机【%s】", vmName));
                return;
            }
            // The VM is powered off before destroy_Task. Any power-off failure throws here and
            // stops the deletion.
            boolean isPowerOff = powerOff(vm);
            if (!isPowerOff) {
                throw new BizCoreException("虚机无法关闭电源");
            }

            LOGGER.info("begin to terminate vm : " + vmName);
            Task task = vm.destroy_Task();
            String status = task.waitForTask();
            // Only the exact success state counts; an empty state string is treated as failure
            // here.
            if (!RESULT_SUCCESS.equals(status)) {
                LOGGER.info("failed to terminate vm : " + vmName + ", errorMsg : " + task.getTaskInfo().getError().getLocalizedMessage());
                throw new RuntimeException("failed to terminate vm : " + vmName + ", errorMsg : " + task.getTaskInfo().getError().getLocalizedMessage());
            }

            LOGGER.info("success to terminate vm : " + vmName);
        } catch (Exception e) {
            throw new BizCoreException("删除虚机出错!" + e.getLocalizedMessage(), e);
        }
    }


    public VirtualMachine getVirtualMachine(String vmName, String folderName) {
        // Resolves the slash-separated folder path, then looks only at that folder's direct
        // children.
        Folder templateFolder = getFolder(folderName);
        if (templateFolder == null) {
            LOGGER.info("folder is null, folderName is {}", folderName);
            return null;
        }

        LOGGER.info("find folder, folderName is {}", templateFolder.getName());
        try {
            return (VirtualMachine) Arrays.stream(templateFolder.getChildEntity())
                    .filter(item -> (item instanceof VirtualMachine && item.getName().replaceAll("%2f","/").equals(vmName)))
                    .findFirst()
                    .orElse(null);
        } catch (RemoteException e) {
            // The RemoteException is not attached as cause; only the VM name appears in the
            // message.
            throw new BizCoreException("查找设备:" + vmName + "出错!");
        }
    }

    public Folder getFolder(String name) {
        // Splits on "/" and drops blank segments. For example, "/dc/vm//prod/" becomes [dc, vm,
        // prod], and a string made only of slashes gives an empty list and null.
        List<String> paths = Lists.newArrayList(name.split("/")).stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (ListUtil.isEmpty(paths)) {
            return null;
        }

        // The first segment is found by an inventory search anywhere under the current root, not
        // only at the top level. Later segments must be direct children.
        Folder parent = getResource(Folder.class, paths.get(0));
        if (paths.size() == 1) {
            return parent;
        }

        Folder folder = parent;
        for (int i = 1; i < paths.size(); i++) {
            // 中间某一级文件夹不存在时直接返回空
            if (parent == null) {
                return null;
            }
            folder = getSubFolder(parent, paths.get(i));
            parent = folder;
        }
        return folder;
    }

    public Folder getSubFolder(Folder parent, String subFolder) {
        // These asserts only run when the JVM enables assertions.
        assert parent != null;
        assert subFolder != null;

        try {
            for (ManagedEntity child : parent.getChildEntity()) {
                // Returns the first child Folder whose name matches exactly and case-sensitively.
                // Non-folder children with the same name are skipped.
                if (child instanceof Folder && subFolder.equals(child.getName())) {
                    return (Folder) child;
                }
            }
        } catch (RemoteException e) {
            throw new BizCoreException("获取子文件夹发生异常", e);
        }

        return null;
    }

    public VirtualMachine getVirtualMachine(String name) {
        // Escapes "/" as "%2f" so the name matches the escaped form that the folder lookup
        // decodes. replaceAll treats "/" literally here.
        name = name.replaceAll("/","%2f");
        return getResource(VirtualMachine.class, name);
    }

    public <T extends ManagedEntity> T getResource(Class<T> resClass, String resName) {
        return getResource(resClass, resName, mainEntity);
    }

    @SuppressWarnings("unchecked")
    private <T extends ManagedEntity> T getResource(Class<T> resClass, String resName, ManagedEntity rootEntity) {
        try {
            InventoryNavigator inventoryNavigator = new InventoryNavigator(rootEntity);
            // Looks up an entity by vSphere type name and exact name under rootEntity and returns
            // the first match, or null when none exists.
            ManagedEntity entity = inventoryNavigator.searchManagedEntity(resClass.getSimpleName(), resName);
            if (entity == null) {
                return null;
            } else {
                return (T) entity;
            }
        } catch (Throwable e) {
            LOGGER.error("find resource `{}` get a error.", resClass.getSimpleName(), e);
            throw new BizCoreException("获取资源出错!" + e.getLocalizedMessage(), e);
        }
    }

    public ServiceInstance getSi() {
        return si;
    }

    /**
     * 注销登陆
     */
    public void logout() {
        try {
            // Logout failures are logged at info level and swallowed, so this never throws.
            this.getSi().getServerConnection().logout();
        } catch (Exception e) {
            LOGGER.info(e.getMessage(), e);
        }
    }

    public static boolean isToolsInstalled(VirtualMachine vm) {
        // A null tools status counts as not installed. Any status other than toolsNotInstalled,
        // including toolsNotRunning, counts as installed.
        if (vm.getSummary().getGuest().getToolsStatus() == null) {
            return false;
        }
        return !VirtualMachineToolsStatus.toolsNotInstalled.equals(vm.getSummary().getGuest().getToolsStatus());
    }

    public static boolean isToolsRunning(VirtualMachine vm) {
        // A null status counts as not running. Only toolsOk and toolsOld count as running, while
        // toolsNotRunning and toolsNotInstalled do not.
        if (vm.getSummary().getGuest().getToolsStatus() == null) {
            return false;
        }
        return VirtualMachineToolsStatus.toolsOk.equals(vm.getSummary().getGuest().getToolsStatus()) ||
                VirtualMachineToolsStatus.toolsOld.equals(vm.getSummary().getGuest().getToolsStatus());
    }

}
