/*
 * Results of the face step: four success overloads, with or without comparison and with or without
 * a real-name check, and one failure carrying an error code and message.
 */
package com.belleria.faceu.sdk.common.api;

/**
 * The int parameter of the liveness-only overload only keeps its signature apart from the
 * comparison one, which otherwise has the same four String parameters.
 */
public interface LivenessCallback {

    /** Liveness with comparison. */
    void notifyLivenessSuccess(String orderId, String score, String similarity, String feature);

    /** Liveness only. */
    void notifyLivenessSuccess(String orderId, String score, String feature, int unused);

    /** Real-name check with comparison. */
    void notifyLivenessSuccess(String orderId, String score, String similarity, String verifyStatus, String reason,
                               String reasonCode, String realAuthSimilarity, String feature);

    /** Real-name check without comparison. */
    void notifyLivenessSuccess(String orderId, String score, String verifyStatus, String reason,
                               String reasonCode, String realAuthSimilarity, String feature);

    void notifyLivenessFail(String orderId, String errorCode, String message);
}
