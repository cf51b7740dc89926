/*
 * Maps parameter type codes to a display label and to the Java class each one stands for; every
 * code equals the simple name of its class.
 */
package com.evnorex.yddgateway.biz.enums;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public enum ParameterType {

    STRING("String", "字符串", String.class),
    INTEGER("Integer", "整型", Integer.class),
    LONG("Long", "长整型", Long.class),
    DATE("Date", "时间", Date.class),
    BOOLEAN("Boolean", "布尔值", Boolean.class),
    FLOAT("Float", "单精度浮点类型", Float.class),
    DOUBLE("Double", "双精度浮点类型", Double.class),
    JSON_OBJECT("JSONObject", "JSON对象", JSONObject.class),
    JSON_ARRAY("JSONArray", "JSON数组", JSONArray.class),
        ;

    private String code;
    private String desc;
    private Class clazz;


    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Class getClazz() {
        return clazz;
    }

    ParameterType(String code, String desc, Class clazz) {
        this.code = code;
        this.desc = desc;
        this.clazz = clazz;
    }

    /**
     * Compares the argument with each code while ignoring case, in declaration order, so
     * jsonobject gives JSON_OBJECT and LONG gives LONG. A blank argument, or a code no constant
     * has, returns null, and callers must handle the missing type.
     */
    public static ParameterType getByCode(String paramType) {
        if (StringUtils.isNotBlank(paramType)) {
            return Arrays.stream(ParameterType.values()).filter(parameterType -> paramType.equalsIgnoreCase(parameterType.getCode())).findFirst()
                    .orElse(null);
        }
        return null;
    }

}
