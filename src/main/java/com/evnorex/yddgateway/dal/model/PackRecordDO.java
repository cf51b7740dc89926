/*
 * Logs one pack import: the full pack JSON, its name and version, the provider and product it
 * belongs to, and the import's status and message. Name, version, provider and product are
 * separate copies beside the JSON. The importer fills them, and nothing here checks that they
 * match the JSON's contents.
 */
package com.evnorex.yddgateway.dal.model;

import com.evnorex.ydd.common.datasource.BaseDO;

/**
 * pack导入记录
 */
public class PackRecordDO extends BaseDO {

    private static final long serialVersionUID = -8075841921500688142L;

    /**
     * pack内容JSON
     */
    private String pack;

    /**
     * pack名称，即调用服务接口名称
     */
    private String packName;

    /**
     * pack版本号
     */
    private String packVersion;

    /**
     * 供应商名称
     */
    private String provider;

    /**
     * 产品名称
     */
    private String product;

    /**
     * 导入状态
     */
    private String status;

    /**
     * 导入信息
     */
    private String message;

    /**
     * The whole pack is held as unparsed JSON text, so reading any value from it needs a parse
     * step outside this class.
     */
    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackVersion() {
        return packVersion;
    }

    /**
     * The version stays text, so it keeps whatever format the pack uses, such as dotted parts.
     */
    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The status is free text, not limited to any set of values by this class.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Includes the entire pack JSON, so one log line can be as long as the pack itself.
        return "PackRecordDO{" +
                super.toString() +
                "pack='" + pack + '\'' +
                ", packName='" + packName + '\'' +
                ", packVersion='" + packVersion + '\'' +
                ", provider='" + provider + '\'' +
                ", product='" + product + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
