/*
 * Carries the result of a liveness check with optional face comparison: scores, the verification
 * status and reason, a feature string, and the captured face and action frames. It is not
 * Serializable, and its bitmaps are plain fields that stay alive until release or recycleBitmap is
 * called. toJSONObject exports the full result, while livenessToJSONObject exports only the scores
 * and images.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessCompareInfo {
    /**
     * The float fields start at 0, so an unset score looks the same as a real zero.
     */
    private float livenessScore =0;
    private float similarity =0;
    private String liveImageFeature;
    private Bitmap faceImage = null;
    private Bitmap[] actionImages;
    private int verifyStatus;
    private String reason;//异常原因
    /**
     * -1 is the value until setReasonCode is called.
     */
    private int reasonCode =-1;
    private float realAuthSimilarity =0;

    public String getLiveImageFeature() {
        return liveImageFeature;
    }

    public void setLiveImageFeature(String liveImageFeature) {
        this.liveImageFeature = liveImageFeature;
    }

    public float getLivenessScore() {
        return livenessScore;
    }

    public void setLivenessScore(float livenessScore) {
        this.livenessScore = livenessScore;
    }

    public float getSimilarity() {
        return similarity;
    }

    public void setSimilarity(float similarity) {
        this.similarity = similarity;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }

    public Bitmap[] getActionImages() {
        return actionImages;
    }

    public void setActionImages(Bitmap[] actionImages) {
        this.actionImages = actionImages;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public float getRealAuthSimilarity() {
        return realAuthSimilarity;
    }

    public void setRealAuthSimilarity(float realAuthSimilarity) {
        this.realAuthSimilarity = realAuthSimilarity;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**释放帧,需要手动释放**/
    public void release(){
        // Each frame is checked for null and for an earlier recycle, so a partly filled
        // actionImages array or a second call is tolerated.
        if (null != faceImage){
            if (! faceImage.isRecycled()) {
                faceImage.recycle();
            }
        }
        if (null != actionImages){
            for (Bitmap bitmap:actionImages){
                if (null != bitmap && ! bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public String toString() {
        // Images are summarised, not printed: faceImage shows a presence marker, and actionImages
        // also shows its length, so three frames print as 有(3).
        return "LivenessCompareInfo{" +
                "livenessScore=" + Float.toString(livenessScore) +
                ", similarity=" + Float.toString(similarity) +
                ", liveImageFeature=" + liveImageFeature +
                ", verifyStatus=" + Integer.toString(verifyStatus) +
                ", reason=" + reason +
                ", reasonCode=" + reasonCode +
                ", realAuthSimilarity=" + Float.toString(realAuthSimilarity) +
                ", faceImage=" + ((null==faceImage)?"无":"有") +
                ", actionImages=" + ((null!=actionImages)?String.format("有(%s)",actionImages.length):"无") +
                '}';
    }

    /**
     * liveImageFeature is not written here or in livenessToJSONObject. The actionImages key is
     * left out when the array is null or empty, so readers must treat it as optional. Frames are
     * added in array order.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("livenessScore", livenessScore);
        jsonObject.put("similarity", similarity);
        jsonObject.put("verifyStatus", verifyStatus);
        jsonObject.put("reason", reason);
        jsonObject.put("reasonCode", reasonCode);
        jsonObject.put("realAuthSimilarity", realAuthSimilarity);
        jsonObject.put("faceImage", BitmapUtil.bitmapToBase64(faceImage));
        if (null != actionImages && actionImages.length >0){
            JSONArray jsonArray =new JSONArray();
            for (Bitmap bm:actionImages){
                jsonArray.put(BitmapUtil.bitmapToBase64(bm));
            }
            jsonObject.put("actionImages", jsonArray);
        }
        return jsonObject;
    }

    /**
     * Handles images the same way as toJSONObject but omits verifyStatus, reason, reasonCode and
     * realAuthSimilarity.
     */
    public JSONObject livenessToJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("livenessScore", livenessScore);
        jsonObject.put("similarity", similarity);
        jsonObject.put("faceImage", BitmapUtil.bitmapToBase64(faceImage));
        if (null != actionImages && actionImages.length >0){
            JSONArray jsonArray =new JSONArray();
            for (Bitmap bm:actionImages){
                jsonArray.put(BitmapUtil.bitmapToBase64(bm));
            }
            jsonObject.put("actionImages", jsonArray);
        }
        return jsonObject;
    }

    /**
     * Has the same effect as release; the extra length check only skips the loop for an empty
     * array.
     */
    public void recycleBitmap(){
        if (null != faceImage){
            if (! faceImage.isRecycled()) {
                faceImage.recycle();
            }
        }
        if (null != actionImages && actionImages.length >0){
            for (Bitmap bm:actionImages){
                if (null != bm && ! bm.isRecycled()){
                    bm.recycle();
                }
            }
        }
    }
}
