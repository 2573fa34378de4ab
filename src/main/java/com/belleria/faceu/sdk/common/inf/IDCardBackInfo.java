/*
 * Holds the back-side fields of an ID card plus an optional card image, built from a server JSON
 * reply by fromJson and written out by toJSONObject. Both text fields start empty. The bitmap is
 * transient, so Java serialization carries only the text and a deserialized copy has no image.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardBackInfo implements Serializable {
    String issuedBy = "";
    String validDate = "";
    transient Bitmap cardImage;

    /**
     * Reads snake_case keys, while toJSONObject writes camelCase ones, so its output cannot be fed
     * back here. A missing key makes getString throw JSONException.
     */
    public static IDCardBackInfo fromJson(JSONObject jo) throws JSONException {
        IDCardBackInfo idCardBackInfo = new IDCardBackInfo();
        idCardBackInfo.issuedBy = jo.getString("issued_by");
        idCardBackInfo.validDate = jo.getString("valid_date");
        return idCardBackInfo;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public void setIssuedBy(String issuedBy) {
        this.issuedBy = issuedBy;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public Bitmap getCardImage() {
        return cardImage;
    }

    public void setCardImage(Bitmap cardImage) {
        this.cardImage = cardImage;
    }

    /**
     * Skips a null or already recycled image, so repeated calls, or a call after recycleBitmap, do
     * nothing.
     */
    public void release(){
        if (null != cardImage && !cardImage.isRecycled()){
            cardImage.recycle();
        }
    }

    @Override
    public String toString() {
        return "IDCardBackInfo{" +
                "issuedBy=" + issuedBy +
                ", validDate=" + validDate +
                '}';
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("issuedBy", issuedBy);
        jsonObject.put("validDate", validDate);
        jsonObject.put("cardImage", BitmapUtil.bitmapToBase64(cardImage));
        return jsonObject;
    }

    public void recycleBitmap(){
        if (null != cardImage && !cardImage.isRecycled()){
            cardImage.recycle();
        }
    }
}
