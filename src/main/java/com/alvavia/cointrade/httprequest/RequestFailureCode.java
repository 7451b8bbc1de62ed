package com.alvavia.cointrade.httprequest;

/**
 * 请求失败的原因，每个对应一条requestError_*提示
 */
public enum RequestFailureCode {
    /** 没有可用网络 */
    NETWORK_CONNECT_FAILURE,
    /** 连接不上服务器 */
    SERVICE_CONNECT_FAILURE,
    /** 服务器响应超时 */
    RESPONSE_TIMEOUT,
    /** 请求参数错误（4xx） */
    REQUEST_PARAMES_ERROR,
    /** 其他错误 */
    OTHER_ERROR
}
