/*
 * Results of the card steps, reported per side and per stage (detect, then recognise, which passes
 * the read fields as an info object). Each success has a matching failure carrying the order id,
 * an error code and a message.
 */
package com.belleria.faceu.sdk.common.api;

import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

public interface IdCardOcrCallback {

    void notifyDetectFrontSuccess(String orderId);

    void notifyRecognizeFrontSuccess(String orderId, IDCardFrontInfo info);

    void notifyDetectBackSuccess(String orderId);

    void notifyRecognizeBackSuccess(String orderId, IDCardBackInfo info);

    void notifyDetectFrontFail(String orderId, String errorCode, String message);

    void notifyRecognizeFrontFail(String orderId, String errorCode, String message);

    void notifyDetectBackFail(String orderId, String errorCode, String message);

    void notifyRecognizeBackFail(String orderId, String errorCode, String message);
}
