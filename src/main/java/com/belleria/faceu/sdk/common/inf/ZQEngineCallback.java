/*
 * Lets the host app receive results; the SDK's services call it with a code, a message, a detail,
 * the order id and a result object.
 */
package com.belleria.faceu.sdk.common.inf;

import com.belleria.faceu.sdk.common.model.NewIDCardInFo;

/** Receives the SDK's results: engine errors, both card sides, the user's edits and liveness. */
public interface ZQEngineCallback {

    void notifyEngineError(int code, String errorMsg, String errorDetail);

    /**
     * BaseIDCardService calls this and the back-side method only on success, with
     * ErrorCode.SUCCESS.
     */
    void notifyIDCardFrontResult(int code, String errorMsg, String errorDetail, String zqOrderId, IDCardFrontInfo idCardFrontInfo);

    void notifyIDCardBackResult(int code, String errorMsg, String errorDetail, String zqOrderId, IDCardBackInfo idCardBackInfo);

    void notifyIDCardModifyResult(int code, String errorMsg, String errorDetail, String zqOrderId, NewIDCardInFo newIDCardInFo);

    /**
     * Called with ErrorCode.SUCCESS, or on failure with ErrorCode.PRO_ERROR and an empty
     * LivenessCompareInfo.
     */
    void notifyLivenessCompareResult(int code, String errorMsg, String errorDetail, String zqOrderId, LivenessCompareInfo livenessCompareInfo);
}
