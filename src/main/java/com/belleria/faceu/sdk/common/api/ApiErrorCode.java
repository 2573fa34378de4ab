package com.belleria.faceu.sdk.common.api;

/** Error codes of the vendor's server calls; the first two are raised on this side. */
public enum ApiErrorCode {
    NET_ERROR("-1001", "网络异常"),
    SERVER_EXCEPTION("-1002", "服务器异常"),
    EXPIRED_ORDER_ID("1104", "订单已过期"),
    OCR_TIMES_OUT("1105", "身份证扫描次数超限"),
    UNKNOWN_ERROR("9999", "未知错误");

    private final String code;
    private final String errMessage;

    ApiErrorCode(String code, String errMessage) {
        this.code = code;
        this.errMessage = errMessage;
    }

    public String getCode() {
        return code;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
