/*
 * Static helpers that share one application Context set by init: package metadata, a phone number
 * check, the network check run before requests, and the toast for a RequestFailureCode. Every
 * method except isPhoneNumber reads context, so init must run first, as AppApplication.onCreate
 * does.
 */
package com.alvavia.cointrade.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.httprequest.RequestFailureCode;

/**
 * 应用信息、网络状态和请求错误提示
 */
public class AppUtil {

    /** 接口地址：默认指向本机上的接口替身（stubs/api），测试和启动时改为其端口 */
    public static String baseUrl = "http://localhost:8088";

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    /** 渠道名，读取manifest中的UMENG_CHANNEL */
    public static String getChannel() {
        // A missing metaData bundle throws, and the catch turns that into an empty string. A
        // bundle without the key returns null instead.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 11位大陆手机号码：1开头，第二位3-9 */
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit: 13800000006 passes, 12800000006 fails on its
        // second digit, and a 12-digit number fails on length.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Null means there is no active network; isConnected also rules out a network that is
        // still connecting.
        return info != null && info.isConnected();
    }

    public static void showRequestError(RequestFailureCode code) {
        int message;
        switch (code) {
            case NETWORK_CONNECT_FAILURE:
                message = R.string.requestError_NETWORK_CONNECT_FAILURE;
                break;
            case SERVICE_CONNECT_FAILURE:
                message = R.string.requestError_SERVICE_CONNECT_FAILURE;
                break;
            case RESPONSE_TIMEOUT:
                message = R.string.requestError_RESPONSE_TIMEOUT;
                break;
            case REQUEST_PARAMES_ERROR:
                message = R.string.requestError_REQUEST_PARAMES_ERROR;
                break;
            // Covers OTHER_ERROR and any value not listed above.
            default:
                message = R.string.requestError_OTHER_ERROR;
                break;
        }
        ToastUtil.show(context.getString(message));
    }
}
