/*
 * Reads the status and msg fields of an API JSON reply, turning parse failures into fallback
 * values instead of exceptions.
 */
package com.alvavia.cointrade.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取接口返回的status和msg，status为200表示成功
 */
public class ResponseUtil {

    /** 返回json中的status，json无法解析时返回-1 */
    public static int handleStatus(Context context, String json) {
        // A missing or non-numeric status field also throws JSONException and so returns -1.
        try {
            return new JSONObject(json).getInt("status");
        } catch (JSONException e) {
            return -1;
        }
    }

    public static String getErrorMessage(String json) {
        try {
            return new JSONObject(json).getString("msg");
        } catch (JSONException e) {
            return "数据解析失败";
        }
    }
}
