/*
 * Carries everything one vCenter call may need: the SDK address and login, the data centers to
 * cover, a VM name and folder, and nested DvsRequest and NetworkRequest parts for creating a
 * switch or a port group. All fields are plain mutable state with no validation, so which ones
 * must be set is decided by the code that reads them.
 */
package com.evnorex.yddgateway.sdk.service.request;

import java.util.List;

/**
 * vCenter调用请求
 */
public class CommonRequest {

    /**
     * vCenter sdk地址
     */
    private String url;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 密码
     */
    private String password;

    /**
     * 数据中心morid，为空时取全部
     */
    private List<String> dataCenterIds;

    /**
     * 虚机名称
     */
    private String instanceId;

    /**
     * 虚机所在文件夹
     */
    private String folder;

    /**
     * 分布式交换机
     */
    private DvsRequest createDvsRequest;

    /**
     * 网络
     */
    private NetworkRequest networkRequest;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the list as stored. Both null and an empty list fall under the take-all case that
     * the field describes.
     */
    public List<String> getDataCenterIds() {
        return dataCenterIds;
    }

    public void setDataCenterIds(List<String> dataCenterIds) {
        this.dataCenterIds = dataCenterIds;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * The accessor names keep the createDvs prefix while the type is DvsRequest, so bean mappers
     * see a property called createDvsRequest.
     */
    public DvsRequest getCreateDvsRequest() {
        return createDvsRequest;
    }

    public void setCreateDvsRequest(DvsRequest createDvsRequest) {
        this.createDvsRequest = createDvsRequest;
    }

    public NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public void setNetworkRequest(NetworkRequest networkRequest) {
        this.networkRequest = networkRequest;
    }
}
