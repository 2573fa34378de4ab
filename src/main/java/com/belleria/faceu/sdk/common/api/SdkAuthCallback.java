/*
 * Outcome of SDK authorisation: the order id on success, or an error code and message.
 */
package com.belleria.faceu.sdk.common.api;

public interface SdkAuthCallback {

    void notifyAuthSuccess(String zqOrderId);

    void notifyAuthFail(String errorCode, String message);
}
