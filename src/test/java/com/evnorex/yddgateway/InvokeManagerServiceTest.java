/*
 * Checks the three query methods of invokeManagerService against rows written straight into the
 * tables or built with InvokeFixture. Those queries are adaptor interface listing, invoke config
 * listing and product name lookup. Two rules of the managers that write those rows are checked
 * too: a deleted config can't be updated, and a pack naming an unknown adaptor interface fails
 * without creating its API. Each test calls the service and compares names, nested lists and
 * result codes, including PARAM_NULL for blank or missing arguments.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.PackRecordManager;
import com.evnorex.yddgateway.dal.model.InvokeConfigDO;
import com.evnorex.yddgateway.dal.model.PackRecordDO;
import com.evnorex.yddgateway.service.dto.AdaptorInterfaceDTO;
import com.evnorex.yddgateway.service.dto.InvokeApiDTO;
import com.evnorex.yddgateway.service.dto.InvokeConfigParamDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * invokeManagerService's three queries over Dubbo, against rows in the tables, and the config and
 * pack rules that keep those rows.
 */
class InvokeManagerServiceTest extends GatewayTestBase {

    /**
     * Used only in the last test, to create a pack record directly.
     */
    @Autowired
    private PackRecordManager packRecordManager;

    @Test
    void listAdaptorInterfaceGivesMatchingInterfacesWithMethodsAndParameters() {
        // insert returns the new row's id, which chains the method and parameter rows to this
        // interface.
        long storage = insert("INSERT INTO adaptor_interface (name, `desc`) VALUES ('StorageVolume', 'volumes')");
        long method = insert("INSERT INTO adaptor_method (interface_id, name, res_structure) VALUES (?, 'attach', '{}')", storage);
        insert("INSERT INTO adaptor_parameter (method_id, name, type) VALUES (?, 'volumeId', 'String')", method);
        insert("INSERT INTO adaptor_parameter (method_id, name, type) VALUES (?, 'hostId', 'String')", method);
        insert("INSERT INTO adaptor_interface (name) VALUES ('StorageBucket')");
        insert("INSERT INTO adaptor_interface (name) VALUES ('NetworkPort')");

        // The filter "Storage" is expected to match StorageVolume and StorageBucket and leave out
        // NetworkPort.
        CommonResult<List<AdaptorInterfaceDTO>> result = invokeManagerService().listAdaptorInterface("Storage");

        assertTrue(result.isSuccess(), result.toString());
        // The expected order matches insertion order, and the parameters below keep theirs too:
        // volumeId before hostId.
        assertEquals(List.of("StorageVolume", "StorageBucket"),
                result.getData().stream().map(AdaptorInterfaceDTO::getName).collect(Collectors.toList()));
        AdaptorInterfaceDTO volume = result.getData().get(0);
        assertEquals("volumes", volume.getDesc());
        assertEquals("attach", volume.getAdaptorMethodParamDTOList().get(0).getName());
        assertEquals(List.of("volumeId", "hostId"), volume.getAdaptorMethodParamDTOList().get(0).getAdaptorParameters()
                .stream().map(p -> p.getName()).collect(Collectors.toList()));
        // StorageBucket has no methods, so it comes back with an empty method list rather than
        // being left out.
        assertTrue(result.getData().get(1).getAdaptorMethodParamDTOList().isEmpty());

        // A filter holding only a space is refused with PARAM_NULL.
        assertEquals(ResultCode.PARAM_NULL.getCode(), invokeManagerService().listAdaptorInterface(" ").getCode());
    }

    @Test
    void listInvokeConfigGivesMatchingApisWithConfigsParametersAndOverrides() {
        // All three listcloud APIs share one provider row and one product row, because
        // InvokeFixture.provider looks them up by name.
        new InvokeFixture(this).api("listcloud", "net", null, "vpc", "http", "application/json", null, null)
                .config("CreateVpc", "http://127.0.0.1:1/vpc", "POST", "{}", null, null)
                .parameter("cidr", null, "String", "10.0.0.0/16", true, false)
                .override("AK");
        InvokeFixture peer = new InvokeFixture(this).api("listcloud", "net", null, "vpcPeer", "http", "application/json", null, null)
                .config("PeerVpc", "http://127.0.0.1:1/peer", "POST", "{}", null, null);
        // Only the peer API is switched to GBK, so the charset checks below prove it is read per
        // API row.
        jdbcTemplate.update("UPDATE invoke_api SET data_charset = 'GBK' WHERE id = ?", peer.apiId);
        new InvokeFixture(this).api("listcloud", "net", null, "subnet", "http", "application/json", null, null)
                .config("CreateSubnet", "http://127.0.0.1:1/subnet", "POST", "{}", null, null);
        // Same API name and product, but under othercloud, which the provider argument must
        // exclude.
        new InvokeFixture(this).api("othercloud", "net", null, "vpc", "http", "application/json", null, null)
                .config("CreateVpc", "http://127.0.0.1:1/vpc", "POST", "{}", null, null);

        // "vpc" must match api-vpc and api-vpcPeer but not api-subnet, and only within
        // listcloud/net.
        CommonResult<List<InvokeApiDTO>> result = invokeManagerService().listInvokeConfig("vpc", "listcloud", "net");

        assertTrue(result.isSuccess(), result.toString());
        assertEquals(List.of("api-vpc", "api-vpcPeer"),
                result.getData().stream().map(InvokeApiDTO::getName).collect(Collectors.toList()));
        InvokeApiDTO vpc = result.getData().get(0);
        assertEquals("UTF-8", vpc.getDataCharset());
        assertEquals("GBK", result.getData().get(1).getDataCharset());
        assertEquals("listcloud", vpc.getProvider());
        // The first config carries the parameter default and the override that the fixture added.
        InvokeConfigParamDTO config = vpc.getInvokeConfigParamDTOList().get(0);
        assertEquals("CreateVpc", config.getService());
        assertEquals("10.0.0.0/16", config.getInvokeParameterDTOList().get(0).getDefaultValue());
        assertEquals("AK", config.getInvokeOverrideDTOList().get(0).getParamName());
    }

    @Test
    void productNameIsFoundForAdaptorAndServiceCalls() {
        // One adaptor API under compute and one service API under storage, both online, for the
        // same provider.
        new InvokeFixture(this).api("prodcloud", "compute", "ProdServer", "start", "http", "application/json", null, null)
                .config("StartServer", "http://127.0.0.1:1/start", "POST", "{}", null, null).online();
        new InvokeFixture(this).api("prodcloud", "storage", null, "snap", "http", "application/json", null, null)
                .config("CreateSnapshot", "http://127.0.0.1:1/snap", "POST", "{}", null, null).online();

        // With an interface name the lookup goes by interface and method; with a null interface
        // the third argument is the service name.
        assertEquals("compute", invokeManagerService().getProductNameByCondition("prodcloud", "ProdServer", "start").getData());
        assertEquals("storage", invokeManagerService().getProductNameByCondition("prodcloud", null, "CreateSnapshot").getData());
        // For another provider nothing matches, and the data is null.
        assertEquals(null, invokeManagerService().getProductNameByCondition("othercloud", null, "CreateSnapshot").getData());
        // An empty provider or a null method is refused with PARAM_NULL.
        assertEquals(ResultCode.PARAM_NULL.getCode(), invokeManagerService().getProductNameByCondition("", "ProdServer", "start").getCode());
        assertEquals(ResultCode.PARAM_NULL.getCode(), invokeManagerService().getProductNameByCondition("prodcloud", "ProdServer", null).getCode());
    }

    @Test
    void deletedConfigsStayDeletedAndPacksNeedTheirInterface() {
        InvokeFixture gone = new InvokeFixture(this).api("gonecloud", "net", null, "vpc", "http", "application/json", null, null)
                .config("DropVpc", "http://127.0.0.1:1/vpc", "POST", "{}", null, null);
        // The config was never taken online before removal.
        invokeConfigManager.removeConfig(gone.configId, "test");
        // Read back after removal and offered to updateConfig unchanged.
        InvokeConfigDO config = invokeConfigManager.getConfigById(gone.configId);
        StoreBizException refused = assertThrows(StoreBizException.class, () -> invokeConfigManager.updateConfig(config));
        // The update is refused with NOT_ALLOWED, and the next line shows the row still holds
        // DELETED.
        assertEquals(ResultCode.NOT_ALLOWED, refused.getIErrorCode());
        assertEquals("DELETED", invokeConfigManager.getConfigById(gone.configId).getStatus());

        PackRecordDO record = new PackRecordDO();
        // The pack names adaptor interface NoSuchInterface, which no row holds.
        record.setPack("{\"provider\":{\"packcloud\":\"\"},\"product\":{\"net\":\"\"},\"apiName\":\"vpc\",\"version\":\"1\","
                + "\"type\":\"http\",\"charset\":\"UTF-8\",\"adaptorInterface\":{\"NoSuchInterface\":\"\"},"
                + "\"invokeConfigs\":[{\"invokeConfig\":\"CreateVpc\",\"endpoint\":\"http://127.0.0.1:1/vpc\"}]}");
        // Creating the record reports status F for this pack.
        assertEquals("F", packRecordManager.create(record).getStatus());
        // The pack's apiName is vpc, while fixture APIs are named api-vpc. A zero count therefore
        // shows the failed pack left no invoke_api row behind.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM invoke_api WHERE name = 'vpc'", Integer.class));
    }
}
