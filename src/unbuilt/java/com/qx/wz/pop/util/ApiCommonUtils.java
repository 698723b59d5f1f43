package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.dto.Entity;
import com.qx.wz.pop.rpc.dto.EntityPoint;
import com.qx.wz.pop.rpc.dto.GLocationConfig;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;
import java.util.Map;

/**
 * 接口响应工具类.
 */
public class ApiCommonUtils {

    /**
     * 将结果字符串转换成Map.
     * 说明：如果转换出现错误抛出JSONException
     *
     * @param result 结果
     * @return Map
     */
    public static Map<String, Object> getAttributesFromResult(Result result) {
        // All helpers here call toString on getData and parse that as JSON text. A null result
        // throws NullPointerException, and null data returns null rather than an empty value.
        if (result.getData() != null) {
            return JSON.parseObject(result.getData().toString(), Map.class);
        }
        return null;
    }

    /**
     * 将结果字符串转换成boJo.
     * 说明：如果转换出现错误抛出JSONException
     *
     * @param result 结果
     * @return 位置配置
     */
    public static GLocationConfig getConfigFromResult(Result result) {
        if (result.getData() != null) {
            // Fastjson exceptions from malformed text reach the caller. Fields in the text with no
            // matching field in GLocationConfig do not stop the parse.
            return JSON.parseObject(result.getData().toString(), GLocationConfig.class);
        }
        return null;
    }

    /**
     * 将结果字符串转换成boJo.
     * 说明：如果转换出现错误抛出JSONException
     *
     * @param result 结果
     * @return 实体
     */
    public static Entity getEnityFromResult(Result result) {
        if (result.getData() != null) {
            return JSON.parseObject(result.getData().toString(), Entity.class);
        }
        return null;
    }

    /**
     * 将结果字符串转换成boJo列表.
     * 说明：如果转换出现错误抛出JSONException
     *
     * @param result 结果
     * @return 实体列表
     */
    public static List<Entity> getEntitiesFromResult(Result result) {
        if (result.getData() != null) {
            // Expects a JSON array. A JSON object as the text makes the parse fail.
            return JSON.parseArray(result.getData().toString(), Entity.class);
        }
        return null;
    }

    /**
     * 将结果字符串转换成boJo列表.
     * 说明：如果转换出现错误抛出JSONException
     *
     * @param result 结果
     * @return 实体点列表
     */
    public static List<EntityPoint> getEntityPointsFromResult(Result result) {
        if (result.getData() != null) {
            return JSON.parseArray(result.getData().toString(), EntityPoint.class);
        }
        return null;
    }

    /**
     * 从结果字符串中取出id.
     * 说明：如果转换出现错误抛出JSONException
     *
     * @param result 结果
     * @return 结果中的id
     */
    public static Long getIdFromResult(Result result) {
        if (result.getData() != null) {
            // Throws NullPointerException when the object has no "id" key and
            // NumberFormatException when its value is not a whole number. A value of 42 or "42"
            // both give 42L.
            return Long.parseLong(JSON.parseObject(result.getData().toString(), Map.class).get("id").toString());
        }
        return null;
    }

    /**
     * 校验参数，如果为null将抛出异常，只支持object对象
     *
     * @param param 参数对象
     * @param name  参数名称
     * @throws WzException 参数异常
     */
    public static void validateParams(Object param, String name) throws WzException {
        if (null == param) {
            // The caller's name goes into the message, so a name of "appKey" gives "appKey can't
            // be null.".
            throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), name + " can't be null.");
        }
    }
}
