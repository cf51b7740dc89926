/*
 * Records every pack import attempt. It parses and checks the pack JSON, hands it to PackManager,
 * and then inserts the record with status S or F and a failure message, so failed imports are
 * stored as well as successful ones. Listing and fetching records go straight to the mapper after
 * small argument checks.
 */
package com.evnorex.yddgateway.biz.impl;

import com.alibaba.fastjson.JSON;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.biz.PackManager;
import com.evnorex.yddgateway.biz.PackRecordManager;
import com.evnorex.yddgateway.biz.bo.PackBO;
import com.evnorex.yddgateway.dal.mapper.PackRecordMapper;
import com.evnorex.yddgateway.dal.model.PackRecordDO;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PackRecordManagerImpl implements PackRecordManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackRecordManagerImpl.class);

    @Autowired
    private PackManager packManager;

    @Autowired
    private PackRecordMapper packRecordMapper;

    @Override
    public PackRecordDO create(PackRecordDO packRecordDO) {
        try {
            // validate writes the provider, product, name and version onto the record before the
            // import, so a record that fails later still carries whichever of these were already
            // set.
            PackBO packBO = validate(packRecordDO);
            // Any rollback of createInvoke's transaction has already happened when the exception
            // reaches this method, so the record insert below is not undone by it.
            packManager.createInvoke(packBO, packRecordDO.getProvider(), packRecordDO.getProduct());
            packRecordDO.setStatus(RecordStatus.SUCCESS.getCode());
        } catch (StoreBizException e) {
            LOGGER.error(e.getMessage(), e);
            packRecordDO.setStatus(RecordStatus.FAIL.getCode());
            // The business message and the extra detail are joined with a comma.
            packRecordDO.setMessage(e.getMessage() + "," + e.getExtraMsg());
        } catch (Exception e) {
            // Covers failures such as JSON parse errors and charset errors, whose message may be
            // null.
            LOGGER.error(e.getMessage(), e);
            packRecordDO.setStatus(RecordStatus.FAIL.getCode());
            packRecordDO.setMessage(e.getMessage());
        }
        // Runs on both the success and failure paths; only an exception from the insert itself
        // leaves this method.
        packRecordMapper.insert(packRecordDO);
        return packRecordDO;
    }

    @Override
    public List<PackRecordDO> listByCondition(String name, Date start, Date end) {
        // The range is checked only when both bounds are given, and a null bound is passed to the
        // mapper as it is.
        if (start != null && end != null && start.after(end)) {
            throw new StoreBizException(ResultCode.NOT_ALLOWED, "查询Pack记录失败，查询起始时间不能晚于截止时间");
        }
        return packRecordMapper.listByCondition(name, start, end);
    }

    @Override
    public PackRecordDO getById(Long id) {
        if (id == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "根据pack记录id查询失败，参数不能为空");
        }
        return packRecordMapper.getById(id);
    }

    private PackBO validate(PackRecordDO packRecordDO) {
        if (packRecordDO == null || packRecordDO.getPack() == null) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "导入适配Pack失败，导入数据不能为空");
        }

        // A malformed pack throws a parse exception, which create records through its generic
        // branch.
        PackBO packBO = JSON.parseObject(packRecordDO.getPack(), PackBO.class);

        if (CollectionUtils.isEmpty(packBO.getProvider()) || CollectionUtils.isEmpty(packBO.getProduct())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "导入适配Pack失败，供应商或产品不能为空");
        }

        // The first non-blank key is the provider name, and its value later becomes the
        // description of a newly created provider.
        String provider = packBO.getProvider().keySet().stream().filter(StringUtils::isNotBlank).findFirst()
                .orElseThrow(() -> new StoreBizException(ResultCode.NOT_ALLOWED, "导入适配pack失败，供应商名称不能为空"));
        packRecordDO.setProvider(provider);
        String product = packBO.getProduct().keySet().stream().filter(StringUtils::isNotBlank).findFirst()
                .orElseThrow(() -> new StoreBizException(ResultCode.NOT_ALLOWED, String.format("导入适配pack失败，供应商 %s 产品名称不能为空", provider)));
        packRecordDO.setProduct(product);

        // This runs after provider and product are set on the record, so a record rejected here
        // still shows them.
        if (StringUtils.isBlank(packBO.getApiName()) || StringUtils.isBlank(packBO.getVersion())) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "导入适配Pack失败，名称或者版本号不能为空");
        }
        packRecordDO.setPackName(packBO.getApiName());
        packRecordDO.setPackVersion(packBO.getVersion());

        return packBO;
    }

    /**
     * The code is the value stored in the record's status field.
     */
    private enum RecordStatus {
        // 成功
        SUCCESS("S", "导入成功"),
        // 失败
        FAIL("F", "导入失败");

        private final String code;
        private final String desc;
        RecordStatus(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
