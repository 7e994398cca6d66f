/*
 * Plain int constants for request outcomes. Negatives mark local failure or cancellation, the
 * middle values follow HTTP status numbers, and 1000 and above are app-specific. Unlike ErrorCode,
 * these carry no message or lookup. Note that -2 means cancelled here but CLIENT_EXCEPTION in
 * ErrorCode.
 */
package com.cynolio.service.response;

public class ResponseCode {
    public static final int failure = -1; //请求失败
    public static final int cancelled = -2; //请求取消

    public static final int ok = 200;  //请求成功
    public static final int badRequest = 400; //错误的请求
    public static final int unauthorized = 401; //未经授权
    public static final int paymentRequired = 402;    // 需要付款
    public static final int forbidden = 403;    // 禁止
    public static final int notFound = 404;    // 找不到
    public static final int conflict = 409;    // 冲突
    public static final int preconditionFailed = 412;    // 条件不满足
    public static final int serverError = 500; //服务器异常

    public static final int ossTokenError = 1000;  //ossToken错误
    public static final int appErrorNext = 1001;  // 本地定义错误

}
