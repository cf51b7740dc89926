/*
 * Runs terraform-provider invocations end to end. Each test registers an API and a config through
 * InvokeFixture, puts it online, then calls serviceInvoke and checks the returned text. It also
 * checks that the work directory for that call is gone afterwards. One test covers a successful
 * apply whose template substitutes $name; the other uses a template without resources, which must
 * come back as STATUS_ERROR carrying terraform's error text.
 */
package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnorex.ydd.common.entity.CommonResult;
import com.evnorex.ydd.common.exception.ResultCode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A terraform config runs init and apply in its own work directory, through the terraform
 * stand-in under stubs/.
 */
class TerraformInvokeTest extends GatewayTestBase {

    /**
     * The tests expect each call's directory at WORK/<config name>/<expanded second config
     * argument>, for example TfVm/ns-web.
     */
    private static final String WORK = "/tmp/yddgateway-terraform-work";

    @Test
    void applyReturnsTheOutputAndRemovesTheWorkDirectory() {
        // Both ns-$name and the template use $name, so the parameter name=web gives directory
        // ns-web, resource null_resource.web and output vm_name = "web".
        new InvokeFixture(this).api("acme", "tf", null, "vm", "terraform", "text/plain", null, null)
                .config("TfVm", "ns-$name", null,
                        "resource \"null_resource\" \"$name\" {\n}\noutput \"vm_name\" {\n  value = \"$name\"\n}\n", null, null)
                .parameter("name", null, "String", null, true, false)
                .online();

        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(InvokeTest.serviceCall("acme", "tf", "TfVm",
                null, null, InvokeTest.map("name", "web")));

        assertTrue(result.isSuccess(), result.toString());
        String output = (String) result.getData().get("result");
        assertTrue(output.contains("null_resource.web: Creation complete"), output);
        assertTrue(output.contains("Apply complete! Resources: 1 added, 0 changed, 0 destroyed."), output);
        assertTrue(output.contains("vm_name = \"web\""), output);
        // No ESC followed by '[' may appear, so colour escape codes must not reach the returned
        // text.
        assertFalse(output.contains("\u001B["), output);
        // The directory must be removed after a successful apply.
        assertFalse(Files.exists(Paths.get(WORK, "TfVm", "ns-web")));
    }

    @Test
    void failedApplyGivesStatusErrorWithTheErrorOutput() {
        new InvokeFixture(this).api("acme", "tf", null, "broken", "terraform", "text/plain", null, null)
                .config("TfBroken", "ns-broken", null, "variable \"x\" {\n}\n", null, null)
                .online();

        CommonResult<Map<String, Object>> result = invokeService().serviceInvoke(InvokeTest.serviceCall("acme", "tf", "TfBroken",
                null, null, InvokeTest.map("unused", "1")));

        assertEquals(ResultCode.STATUS_ERROR.getCode(), result.getCode());
        assertTrue(result.getMessage().contains("No resources are declared"), result.getMessage());
        // Removal must happen on the failure path too.
        assertFalse(Files.exists(Paths.get(WORK, "TfBroken", "ns-broken")));
    }
}
