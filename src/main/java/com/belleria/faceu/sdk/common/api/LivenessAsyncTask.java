/*
 * Sends a liveness image to the face-ID service as a signed multipart POST, optionally with a face
 * image for comparison, and reports the JSON reply through a LivenessCallback. getUrl picks the
 * endpoint from mApiEnv, and getParam signs the request fields and builds the parts.
 * processResultObject turns the reply into a success or fail notification. Whether faceImage is
 * set decides which fields are signed and sent, and which success call is made. Without a secret
 * key, the token is signed as a field, sent as a part and used as the signing key.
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:
 *              实名制活体检测
 */
public class LivenessAsyncTask extends ApiServiceAsyncTask {
	public static final String TEST_LIVENESS_URL = "http://203.0.113.113:8095/sdk/faceid/3.0/%s/sdk_liveness";
	public static final String PRE_LIVENESS_URL = "https://api-pre.example/sdk/faceid/3.0/%s/sdk_liveness";
	/**
	 * Chosen for any mApiEnv other than 1, 2 and 4, and prefixed with Constants.host.
	 */
	public static final String PRO_LIVENESS_URL = Constants.host + "/sdk/faceid/3.0/%s/sdk_liveness";
	public static final String DEVELOP_LIVENESS_URL = "http://203.0.113.130:8095/sdk/faceid/3.0/%s/sdk_liveness";
	private static final String LIVENESS_URL_CONTEXT ="/sdk/faceid/3.0/%s/sdk_liveness";
	
	LivenessRequest mLivenessRequest = null;
	LivenessCallback mCallback = null;

	/**
	 * livenessRequest must be non-null, because its toString is logged here; the other arguments
	 * go into fields inherited from the base task.
	 */
	public LivenessAsyncTask(Context context, int apiEnv, String appkey, String secretKey, String token, LivenessRequest livenessRequest,
			LivenessCallback callback) {
		mContext = context;
		mApiEnv = apiEnv;
		mAppKey = appkey;
		mSecretKey = secretKey;
		mToken = token;
		mLivenessRequest = livenessRequest;
		ZQLog.d("LivenessAsyncTask", mLivenessRequest.toString());
		mCallback = callback;

	}

	@Override
	String getUrl() {
		// Example: an mApiEnv of 4 uses the develop template, and 0 or 3 falls to production; each
		// template gets mAppKey for its %s.
		String url;
		// 1: 测试, 2: 预发布, 4: 开发, 其他: 生产
		if (1 == mApiEnv) {
			url = String.format(TEST_LIVENESS_URL, mAppKey);
		} else if (2 == mApiEnv) {
			url = String.format(PRE_LIVENESS_URL, mAppKey);
		} else if (4 == mApiEnv) {
            url = String.format(DEVELOP_LIVENESS_URL, mAppKey);
        } else {
			url = String.format(PRO_LIVENESS_URL, mAppKey);
		}
		return url;
	}

	@Override
	Part[] getParam() {
		// Returns null if no request is set, or if a JSON or encoding exception is caught and
		// logged.
		try {
			if (mLivenessRequest != null) {
				// The fields placed in filterObj are the signed ones. The parts resend them,
				// reading the nonce back so that the sent nonce matches the signed one.
				JSONObject filterObj = new JSONObject();
				filterObj.put("signature_nonce", getSignatureNonce());
				filterObj.put("order_id", mLivenessRequest.orderId);
				filterObj.put("command", mLivenessRequest.commands);
				filterObj.put("is_last_step", mLivenessRequest.isLastStep? "1":"0");
				// Without a secret key, the token is signed here and later sent as its own part.
				if (TextUtils.isEmpty(mSecretKey)) {
					filterObj.put("token", mToken);
				}

				// With a face image, face_image_type joins the signed fields and is sent as a
				// part, along with the face image file. Without one, only live_image is uploaded.
				// Signing has to follow this put so that the signature covers the type.
				if (mLivenessRequest.faceImage != null) {
					filterObj.put("face_image_type", mLivenessRequest.faceImageType);

                    String stringToSign = HmacSHA1Signer.composeStringToSign(filterObj, "POST");
                    // Signed with the secret key when one is present, otherwise with the token.
                    String sign = HmacSHA1Signer.signString(stringToSign, 
                    		TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

                    // The two branches differ only in the token part, which is sent with an
                    // explicit utf-8 charset.
                    if (TextUtils.isEmpty(mSecretKey)) {
                        Part[] parts = {
                                new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", sign),
                                new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                    new StringPart("is_last_step", mLivenessRequest.isLastStep? "1":"0"),
                                new StringPart("face_image_type", mLivenessRequest.faceImageType+""),
                                new StringPart("token", mToken, "utf-8"),
                                new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg",
                                        getBytesByBitmap(mLivenessRequest.livenessImage))),
                                new FilePart("face_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg",
                                        getBytesByBitmap(mLivenessRequest.faceImage))), };
                        return parts;
                    } else {
                        Part[] parts = {
                                new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", sign),
                                new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                    new StringPart("is_last_step", mLivenessRequest.isLastStep? "1":"0"),
                                    new StringPart("face_image_type", mLivenessRequest.faceImageType+""),
                                new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg",
                                        getBytesByBitmap(mLivenessRequest.livenessImage))),
                                new FilePart("face_image", new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg",
                                        getBytesByBitmap(mLivenessRequest.faceImage))), };
                        return parts;
                    }
				} else {
                    // Same signing as above, over the fields without face_image_type.
                    String stringToSign = HmacSHA1Signer.composeStringToSign(filterObj, "POST");
                    String sign = HmacSHA1Signer.signString(stringToSign, 
                    		TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

				    if (TextUtils.isEmpty(mSecretKey)) {
                        Part[] parts = {
                                new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", sign),
                                new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                new StringPart("is_last_step", mLivenessRequest.isLastStep? "1":"0"),
				                new StringPart("token", mToken, "utf-8"),
                                new FilePart("live_image",
                                        new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))), };
                        return parts;
                    } else {
                        Part[] parts = {
                                new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", sign),
                                new StringPart("signature_nonce", filterObj.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                new StringPart("is_last_step", mLivenessRequest.isLastStep? "1":"0"),
                                new FilePart("live_image",
                                        new ByteArrayPartSource(System.currentTimeMillis()+ ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))), };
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
		// Logs the reply at error level, whatever its outcome.
		ZQLog.e("LivenessAsyncTask", jsonObject.toString());
		if (mLivenessRequest != null && mCallback != null) {
			// Stays an empty string when data or live_image_feature is missing. Its own try keeps
			// that case from reaching the fail path.
			String liveImageFeature = "";
			try {
				JSONObject jo = jsonObject.getJSONObject("data");
				liveImageFeature = jo.getString("live_image_feature");
			} catch (JSONException e1) {
			}
			try {
				if (jsonObject.getBoolean("success")) {
					// A null faceImage means liveness only, and the call passes the score, the
					// feature and 0. Otherwise the second call passes the score, then the
					// similarity third and the feature fourth.
					if (mLivenessRequest.faceImage==null) { //活体检测
						mCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
								jsonObject.getJSONObject("data").getString("liveness_score"), liveImageFeature, 0);
					} else { //活体+比对
						mCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
								jsonObject.getJSONObject("data").getString("liveness_score"),
								jsonObject.getJSONObject("data").getString("similarity"), liveImageFeature);
					}
				} else {
					// A missing success, liveness_score, similarity, error_code or message ends in
					// the log below, followed by the fail callback.
					mCallback.notifyLivenessFail(mLivenessRequest.orderId, jsonObject.getString("error_code"), jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
				// error_code becomes an empty string when it is absent, and message falls back to
				// the exception's text.
				mCallback.notifyLivenessFail(mLivenessRequest.orderId, jsonObject.optString("error_code"),
						jsonObject.optString("message", e.getMessage()));
			}

		}

	}
}
