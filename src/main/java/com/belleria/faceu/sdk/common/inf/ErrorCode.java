/*
 * Each constant pairs a numeric code with a short title and a longer detail. SUCCESS is 0 and
 * every failure lies between 1001 and 1009.
 */
package com.belleria.faceu.sdk.common.inf;

/** Result codes that the SDK reports to its caller through ZQEngineCallback. */
public enum ErrorCode {
    SUCCESS(0, "成功", "处理成功"),
    AUTH_ERROR(1001, "鉴权失败", "SDK鉴权失败"),
    PARAM_INVALID(1002, "参数错误", "传入参数无效"),
    NO_NETWORK(1003, "网络异常", "无网络连接"),
    PRO_ERROR(1004, "流程异常", "处理流程发生错误"),
    CAMERA_ERROR(1005, "相机异常", "打开相机失败"),
    USER_CANCEL(1006, "用户取消", "用户主动取消操作"),
    USER_TIMEOUT(1007, "操作超时", "用户操作超时"),
    USER_COUNTOUT(1008, "检测失败", "活体检测失败次数超过限制"),
    OCR_TIMESOUT(1009, "识别失败", "身份证扫描次数超过限制");

    /**
     * Stored boxed, so getCode returns an Integer; compare it with equals or unbox it, because ==
     * on Integers above 127 compares references.
     */
    private final Integer code;
    private final String errorDesp;
    private final String errorDetail;

    ErrorCode(int code, String errorDesp, String errorDetail) {
        this.code = code;
        this.errorDesp = errorDesp;
        this.errorDetail = errorDetail;
    }

    public Integer getCode() {
        return code;
    }

    public String getErrorDesp() {
        return errorDesp;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
