package com.evnorex.yddgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evnorex.ydd.common.entity.CommonResult;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * At start the online configs and the routes are loaded into Redis and both Dubbo services answer.
 */
class StartupTest extends GatewayTestBase {

    @Test
    void startLoadsConfigsAndRoutesAndExportsDubbo() {
        String config = redisTemplate.opsForValue().get("ICS_seedcloud_ecs_describeSeed");
        assertNotNull(config);
        assertTrue(config.contains("http://127.0.0.1:1/seed"));

        Object route = redisTemplate.opsForHash().get("GW:ROUTES", "seed-route");
        assertNotNull(route);
        // The route is compared by its string form, so the check holds whatever object type the
        // hash serializer gives back.
        assertTrue(route.toString().contains("/seed/**"), route.toString());

        CommonResult<List<com.evnorex.yddgateway.service.dto.InvokeApiDTO>> result =
                invokeManagerService().listInvokeConfig("seed", "seedcloud", "ecs");
        // The result's text is the assertion message, so a failure shows its code and message.
        assertTrue(result.isSuccess(), result.toString());
        assertEquals(1, result.getData().size());
        assertFalse(result.getData().get(0).getInvokeConfigParamDTOList().isEmpty());
    }
}
