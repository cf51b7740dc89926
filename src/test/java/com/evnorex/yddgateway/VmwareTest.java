/*
 * Exercises the vmware provider of serviceInvoke against a vCenter simulator at VCENTER.
 * startVcenter starts the simulator unless something already listens there, building the binary
 * with go first when it is absent; stopVcenter kills only a process this class started. Every call
 * sends url, user and password as access data, and most also send the datacenter morids that
 * datacenters() fetches first. The tests share the simulator's state, so deleteRemovesTheVm runs
 * last to keep the others' VM counts valid. Session counts taken before and after a test check
 * that the calls log out.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.yddgateway.service.dto.InvokeApiDTO;
import com.evnorex.yddgateway.service.dto.ServiceInvokeDTO;
import com.vmware.vim25.mo.ServiceInstance;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * serviceInvoke with provider vmware drives the vCenter stand-in (stubs/vcsim) through the SDK.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VmwareTest extends GatewayTestBase {

    /**
     * Can be overridden with -Dvcenter.url; the host and port of this URL are where the simulator
     * is probed and started.
     */
    private static final String VCENTER = System.getProperty("vcenter.url", "http://127.0.0.1:8989/sdk");

    /**
     * Set only when this class started the simulator; it stays null when one was already
     * listening, so stopVcenter leaves that one running.
     */
    private static Process vcsim;

    /** Starts the stand-in built by .ci/run when nothing answers at the vCenter address yet. */
    @BeforeAll
    static void startVcenter() throws Exception {
        java.net.URL url = new java.net.URL(VCENTER);
        if (listening(url)) {
            return;
        }
        File binary = new File("stubs/vcsim/vcsim");
        if (!binary.exists()) {
            // GOPATH is fixed and modules are off, so the build resolves packages from that
            // GOPATH; a non-zero exit fails the setup.
            ProcessBuilder build = new ProcessBuilder("go", "build", "-o", binary.getPath(), "./stubs/vcsim").inheritIO();
            build.environment().put("GOPATH", "/usr/share/gocode");
            build.environment().put("GO111MODULE", "off");
            assertEquals(0, build.start().waitFor());
        }
        vcsim = new ProcessBuilder(binary.getPath(), "-listen", url.getHost() + ":" + url.getPort()).inheritIO().start();
        // Polls up to 100 times at 100 ms, about 10 s in all; if the simulator is still not
        // listening, setup goes on and the first call fails instead.
        for (int i = 0; i < 100 && !listening(url); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * True once a TCP connect to the URL's host and port succeeds, and the socket is closed at
     * once. A URL without a port gives getPort -1, so the connect throws and the result is false.
     */
    private static boolean listening(java.net.URL url) {
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterAll
    static void stopVcenter() {
        if (vcsim != null) {
            vcsim.destroy();
        }
    }

    /**
     * Returns the raw result rather than asserting, so tests can check calls that must fail.
     */
    private CommonResult<Map<String, Object>> invoke(String url, String service, Map<String, Object> params) {
        Map<String, String> access = new HashMap<>();
        access.put("url", url);
        access.put("userName", "user");
        access.put("password", "pass");
        return invokeService().serviceInvoke(InvokeTest.serviceCall("vmware", null, service, access, null, params));
    }

    /**
     * Calls at VCENTER like invoke, but fails the test unless the call succeeds, and returns only
     * the data map.
     */
    private Map<String, Object> call(String service, Map<String, Object> params) {
        CommonResult<Map<String, Object>> result = invoke(VCENTER, service, params);
        assertTrue(result.isSuccess(), service + " " + result);
        return result.getData();
    }

    /** The sessions open on the stand-in, this one included. */
    private static int sessions() throws Exception {
        // Logs in directly through the vSphere SDK, bypassing the gateway; the true flag ignores
        // the certificate. Logging out in finally keeps this probe from adding to later counts.
        ServiceInstance si = new ServiceInstance(new java.net.URL(VCENTER), "user", "pass", true);
        try {
            return si.getSessionManager().getSessionList().length;
        } finally {
            si.getServerConnection().logout();
        }
    }

    private List<String> datacenters() {
        // Sends an empty dataCenterId list and maps each vmwareDatacenters entry to its morid.
        JSONObject sensor = new JSONObject(call("vCenterDatacenters", InvokeTest.map("dataCenterId", new ArrayList<>())));
        return sensor.getJSONArray("vmwareDatacenters").stream().map(dc -> ((JSONObject) JSON.toJSON(dc)).getString("morid"))
                .collect(Collectors.toList());
    }

    /**
     * Fetches the datacenters again on every call, so each query here costs one extra
     * vCenterDatacenters call.
     */
    private Map<String, Object> inDatacenters(Object... more) {
        Map<String, Object> params = InvokeTest.map(more);
        params.put("dataCenterId", new ArrayList<>(datacenters()));
        return params;
    }

    private static JSONArray list(Map<String, Object> data) {
        // The result value goes through fastjson's JSON.toJSON and a cast, so a result that is not
        // a list throws ClassCastException.
        return (JSONArray) JSON.toJSON(data.get("result"));
    }

    @Test
    void queriesReturnWhatTheSimulatorHolds() throws Exception {
        // Taken first, so the check at the end shows that the queries left no session open.
        int sessions = sessions();
        List<String> datacenters = datacenters();
        assertEquals(1, datacenters.size());
        JSONObject old = new JSONObject(call("vCenterDatacentersOld", inDatacenters()));
        assertFalse(old.getJSONArray("hosts").isEmpty());

        JSONArray hosts = list(call("vCenterESXHosts", inDatacenters()));
        // These counts fix the inventory the simulator must hold: 4 hosts, one cluster of 3 hosts,
        // and 5 VMs of which 2 have no folder.
        assertEquals(4, hosts.size());
        JSONObject storage = new JSONObject(call("vCenterESXHostsStorage", inDatacenters()));
        assertFalse(storage.getJSONArray("storage").isEmpty());
        JSONArray clusters = list(call("vCenterClusters", inDatacenters()));
        assertEquals(1, clusters.size());
        assertEquals(3, clusters.getJSONObject(0).getIntValue("numHosts"));
        JSONArray vms = list(call("vCenterVMs", inDatacenters()));
        assertEquals(5, vms.size());
        assertEquals(2, vms.stream().filter(vm -> ((JSONObject) JSON.toJSON(vm)).getString("folder") == null).count());
        assertFalse(list(call("vCenterCbs", inDatacenters())).isEmpty());
        JSONObject networks = new JSONObject(call("vCenterNetworks", inDatacenters()));
        assertFalse(networks.getJSONArray("portGroup").isEmpty());
        assertEquals(1, networks.getJSONArray("vs").size());
        assertEquals(sessions, sessions());

        // An address without the /sdk path gets it.
        assertTrue(invoke(VCENTER.replace("/sdk", ""), "vCenterClusters", inDatacenters()).isSuccess());
    }

    private List<JSONObject> vms() {
        // Queries afresh each time, so power states read after an operation reflect it.
        return list(call("vCenterVMs", inDatacenters())).stream().map(v -> (JSONObject) JSON.toJSON(v))
                .collect(Collectors.toList());
    }

    private String powerState(String vm) {
        // orElseThrow fails with NoSuchElementException when no VM has that name; runStatus holds
        // power-state strings such as poweredOn.
        return vms().stream().filter(v -> vm.equals(v.getString("name"))).findFirst().orElseThrow().getString("runStatus");
    }

    @Test
    void imagesListTheTemplate() {
        JSONArray images = list(call("vCenterImages", inDatacenters()));
        assertEquals(1, images.size());
        JSONObject image = images.getJSONObject(0);
        assertEquals("DC0_C0_RP0_VM1", image.getString("name"));
        assertEquals(2048, image.getIntValue("minMemory"));
        assertEquals(20, image.getLongValue("minDisk"));
    }

    @Test
    void restartKeepsARunningVmPoweredOn() {
        String vm = "DC0_H0_VM1";
        call("restartInstance", inDatacenters("instanceId", vm, "folder", "vm"));
        // A restart must leave a VM that was on still poweredOn.
        assertEquals("poweredOn", powerState(vm));
    }

    /** Runs last: the other tests count the VMs. */
    @Test
    @Order(Integer.MAX_VALUE)
    void deleteRemovesTheVm() {
        String vm = "DC0_C0_RP0_VM0";
        // Checked first, so the deletion is seen acting on a running VM.
        assertEquals("poweredOn", powerState(vm));
        call("deleteInstance", inDatacenters("instanceId", vm, "folder", "vm"));
        // The VM must be gone from a fresh listing, which is why this test runs after the counting
        // ones.
        assertTrue(vms().stream().noneMatch(v -> vm.equals(v.getString("name"))));
    }

    @Test
    void stopThenStartChangesThePowerState() {
        // Uses a VM other than the restart and delete tests use, so their power checks do not
        // interfere.
        String vm = "DC0_H0_VM0";
        assertEquals("poweredOn", powerState(vm));
        call("stopInstance", inDatacenters("instanceId", vm, "folder", "vm"));
        assertEquals("poweredOff", powerState(vm));
        call("startInstance", inDatacenters("instanceId", vm, "folder", "vm"));
        assertEquals("poweredOn", powerState(vm));
    }

    @Test
    void switchAndNetworkAreCreatedAndDeleted() throws Exception {
        int sessions = sessions();
        // The switch count is read rather than assumed, so the +1 and the return to before hold
        // whatever the simulator already has.
        int before = new JSONObject(call("vCenterNetworks", inDatacenters())).getJSONArray("vs").size();
        call("createDvs", inDatacenters("switch", InvokeTest.map("name", "dvs-test", "upLinkNums", 2)));
        // A second createDvs with the same name must fail.
        assertFalse(invoke(VCENTER, "createDvs", inDatacenters("switch", InvokeTest.map("name", "dvs-test"))).isSuccess());
        call("createNetwork", inDatacenters("network", InvokeTest.map("name", "pg-test", "vsName", "dvs-test",
                "switchType", "distributed", "portGroupType", "earlyBinding", "numPorts", 8, "autoExpand", true,
                "vlanType", "vlan", "vlanId", 10)));
        JSONObject networks = new JSONObject(call("vCenterNetworks", inDatacenters()));
        assertEquals(before + 1, networks.getJSONArray("vs").size());
        assertTrue(networks.toJSONString().contains("pg-test"));
        call("deleteNetwork", inDatacenters("network", InvokeTest.map("name", "pg-test", "vsName", "dvs-test",
                "switchType", "distributed")));
        call("deleteDvs", inDatacenters("switch", InvokeTest.map("name", "dvs-test")));
        assertEquals(before, new JSONObject(call("vCenterNetworks", inDatacenters())).getJSONArray("vs").size());
        // Deleting the switch again must fail too, which shows the first delete really removed it.
        assertFalse(invoke(VCENTER, "deleteDvs", inDatacenters("switch", InvokeTest.map("name", "dvs-test"))).isSuccess());
        assertEquals(sessions, sessions());
    }

    @Test
    void unknownServiceAndServiceListing() {
        // Map.of is copied into a HashMap so the access map stays mutable; an unknown service must
        // give QUERY_RESULT_IS_NULL.
        ServiceInvokeDTO dto = InvokeTest.serviceCall("vmware", null, "noSuchService", new HashMap<>(Map.of("url", VCENTER)), null, null);
        assertEquals(ResultCode.QUERY_RESULT_IS_NULL.getCode(), invokeService().serviceInvoke(dto).getCode());

        CommonResult<List<InvokeApiDTO>> listed = invokeManagerService().listInvokeConfig("Instance", "vmware", null);
        assertTrue(listed.isSuccess(), listed.toString());
        // The names are sorted so the comparison does not depend on listing order. Only the four
        // instance operations may be listed, not the query or network services this class calls.
        List<String> services = listed.getData().get(0).getInvokeConfigParamDTOList().stream()
                .map(config -> config.getService()).sorted().collect(Collectors.toList());
        assertEquals(List.of("deleteInstance", "restartInstance", "startInstance", "stopInstance"), services);
    }
}
