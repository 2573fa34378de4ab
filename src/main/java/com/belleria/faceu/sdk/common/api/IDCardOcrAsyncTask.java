/*
 * Sends one identity-card step (detect or recognize, front or back) to the face-ID service as a
 * signed multipart POST and routes the JSON reply to an IdCardOcrCallback. The constructor stores
 * the credentials and the IdCardOcrRequest. getUrl picks the endpoint from mApiEnv, and getParam
 * signs the request fields and builds the parts. processResultObject maps the reply to one of
 * eight callback methods, using the type parsed from the request's commands. When no secret key is
 * given, the token is sent as a field and also used as the signing key.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.mc.mcpartner.util.Constants;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:
 *              身份证检测与识别
 */
public class IDCardOcrAsyncTask extends ApiServiceAsyncTask {
	/**
	 * Each endpoint template has one %s, which getUrl fills with the app key.
	 */
	public static final String TEST_OCR_URL = "http://203.0.113.113:8095/sdk/faceid/3.0/%s/sdk_id_card_ocr";
	public static final String PRE_OCR_URL = "https://api-pre.example/sdk/faceid/3.0/%s/sdk_id_card_ocr";
	/**
	 * The production template is prefixed with Constants.host and is chosen for every mApiEnv
	 * other than 1, 2 and 4.
	 */
	public static final String PRO_OCR_URL = Constants.host + "/sdk/faceid/3.0/%s/sdk_id_card_ocr";
	public static final String DEVELOP_OCR_URL = "http://203.0.113.130:8095/sdk/faceid/3.0/%s/sdk_id_card_ocr";
	private static final String OCR_URL_CONTEXT ="/sdk/faceid/3.0/%s/sdk_id_card_ocr";
	
	/**
	 * Receives the outcome; when it is null, processResultObject reports nothing.
	 */
	protected IdCardOcrCallback mCallback = null;
	protected IdCardOcrRequest mIdCardOcrRequest = null;

	/**
	 * idCardOcrRequest must be non-null, because its toString is logged here; the other arguments
	 * go into fields inherited from the base task.
	 */
	public IDCardOcrAsyncTask(Context context, int apiEnv, String appkey, String secretKey, String token, IdCardOcrRequest idCardOcrRequest,
			IdCardOcrCallback callback) {
		mContext = context;
		mAppKey = appkey;
		mToken = token;
		mSecretKey = secretKey;
		mApiEnv = apiEnv;
		mIdCardOcrRequest = idCardOcrRequest;
		ZQLog.d("IDCardOcrAsyncTask", mIdCardOcrRequest.toString());
		mCallback = callback;
	}

	@Override
	String getUrl() {
		// Example: an mApiEnv of 0 or 3 falls to the last branch and yields the production URL,
		// with mAppKey in place of %s.
		String url;
		// 1: 测试, 2: 预发布, 4: 开发, 其他: 生产
		if (1 == mApiEnv) {
			url = String.format(TEST_OCR_URL, mAppKey);
		} else if (2 == mApiEnv) {
			url = String.format(PRE_OCR_URL, mAppKey);
		} else if (4 == mApiEnv) {
            url = String.format(DEVELOP_OCR_URL, mAppKey);
        } else {
			url = String.format(PRO_OCR_URL, mAppKey);
		}
		return url;
	}

	@Override
	Part[] getParam() {
		// Returns null when no request is set, or when a JSON or encoding exception is caught and
		// logged.
		try {
			if (mIdCardOcrRequest != null) {
				// filterObj holds exactly the fields that are signed. The parts below resend the
				// same values, and the nonce is read back from it so that the sent nonce is the
				// one that was signed.
				JSONObject filterObj = new JSONObject();
				filterObj.put("signature_nonce", getSignatureNonce());
				filterObj.put("order_id", mIdCardOcrRequest.orderId);
				filterObj.put("command", mIdCardOcrRequest.commands);
				filterObj.put("is_last_step", mIdCardOcrRequest.isLastStep? "1":"0");
				
				// Without a secret key, the token joins the signed fields and is also sent as its
				// own part.
				if (TextUtils.isEmpty(mSecretKey)) {
					filterObj.put("token", mToken);
				}
				String stringToSign = HmacSHA1Signer.composeStringToSign(filterObj, "POST");
				// The signing key is the secret key when one is present, otherwise the token.
				String sign = HmacSHA1Signer.signString(stringToSign, 
						TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);
				
				// Front requests upload the card image and the face image, and back requests
				// upload only the back image. No image is among the signed fields.
				if (mIdCardOcrRequest.isFront) {
					if (TextUtils.isEmpty(mSecretKey)) {
						// Each file part is named from the current time in milliseconds plus .jpg,
						// so two parts built in the same millisecond share a name; their field
						// names tell them apart.
						Part[] parts = { 
								new StringPart("order_id", mIdCardOcrRequest.orderId),
								new StringPart("signature", sign),
								new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
								new StringPart("command", mIdCardOcrRequest.commands),
								new StringPart("is_last_step", mIdCardOcrRequest.isLastStep? "1":"0"),
								new StringPart("token", mToken, "utf-8"),
								new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", 
										getBytesByBitmap(mIdCardOcrRequest.frontImage))),
								new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", 
												getBytesByBitmap(mIdCardOcrRequest.faceImage))),
								};
						return parts;
					} else {
						// Same parts as the branch above but without the token part, since the
						// secret key signs the request.
						Part[] parts = { 
								new StringPart("order_id", mIdCardOcrRequest.orderId),
								new StringPart("signature", sign),
								new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
								new StringPart("command", mIdCardOcrRequest.commands),
								new StringPart("is_last_step", mIdCardOcrRequest.isLastStep? "1":"0"),
								new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", 
										getBytesByBitmap(mIdCardOcrRequest.frontImage))),
								new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", 
												getBytesByBitmap(mIdCardOcrRequest.faceImage))),
								};
						return parts;
					}
				} else {
					if (TextUtils.isEmpty(mSecretKey)) {
						Part[] parts = { 
								new StringPart("order_id", mIdCardOcrRequest.orderId),
								new StringPart("signature", sign),
								new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
								new StringPart("command", mIdCardOcrRequest.commands),
								new StringPart("is_last_step", mIdCardOcrRequest.isLastStep? "1":"0"),
								new StringPart("token", mToken, "utf-8"),
								new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", 
										getBytesByBitmap(mIdCardOcrRequest.backImage))), };
						return parts;
					} else {
						Part[] parts = { 
								new StringPart("order_id", mIdCardOcrRequest.orderId),
								new StringPart("signature", sign),
								new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
								new StringPart("command", mIdCardOcrRequest.commands),
								new StringPart("is_last_step", mIdCardOcrRequest.isLastStep? "1":"0"),
								new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", 
										getBytesByBitmap(mIdCardOcrRequest.backImage))), };
						return parts;
					}
					
				}
			}
		} catch (JSONException e) {
			ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
		}
		return null;
	}

	@Override
	void processResultObject(JSONObject jsonObject) {
		// Logs the whole reply, then dispatches only when both the callback and the request are
		// present.
		ZQLog.i("IDCardOcrAsyncTask",jsonObject.toString());
		try {
			if (mCallback != null && mIdCardOcrRequest != null) {
				// type is 0 when commands names none of the four known commands; neither switch
				// has a case for 0, so such a reply calls no callback.
				int type = IdCardOcrRequest.parseCommands(mIdCardOcrRequest.commands);
				// A reply without a boolean success field throws JSONException, which is only
				// logged, and no callback runs.
				if (jsonObject.getBoolean("success")) {
					switch (type) {
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_DETECT:
						mCallback.notifyDetectFrontSuccess(mIdCardOcrRequest.orderId);
						break;
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_OCR:
			        	// Recognition results are parsed from the data object; a missing data
			        	// field also ends in the catch below without a callback.
			        	mCallback.notifyRecognizeFrontSuccess(mIdCardOcrRequest.orderId, IDCardFrontInfo.fromJson(jsonObject.getJSONObject("data")));
						break;
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_DETECT:
						mCallback.notifyDetectBackSuccess(mIdCardOcrRequest.orderId);
						break;
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_OCR:
			        	mCallback.notifyRecognizeBackSuccess(mIdCardOcrRequest.orderId, IDCardBackInfo.fromJson(jsonObject.getJSONObject("data")));
						break;
					}
				} else {
					switch (type) {
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_DETECT:
						// Failures pass the error_code and message strings from the reply; if
						// either is absent, the exception is logged and no fail callback runs.
						mCallback.notifyDetectFrontFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
						break;
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_OCR:
						mCallback.notifyRecognizeFrontFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
						break;
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_DETECT:
						mCallback.notifyDetectBackFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
						break;
					case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_OCR:
						mCallback.notifyRecognizeBackFail(mIdCardOcrRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
						break;
					}
				}
			}
		} catch (JSONException e) {
			ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
		}

	}

}
