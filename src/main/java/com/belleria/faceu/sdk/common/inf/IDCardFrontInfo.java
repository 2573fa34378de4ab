/*
 * Holds the front-side fields of an ID card together with a card image and a face image. fromJson
 * fills them from a server JSON reply, and toJSONObject exports them. The six text fields default
 * to empty strings. Both bitmaps are transient, so Java serialization keeps only the text. The
 * owner calls release or recycleBitmap once the images are no longer needed.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardFrontInfo implements Serializable {
    String idNo = "";
    String name = "";
    String gender = "";
    String birth = "";
    String race = "";
    String address = "";
    transient Bitmap cardImage;
    transient Bitmap faceImage;

    /**
     * All six keys are required, and getString throws JSONException if any is missing. Only id_no
     * differs in spelling from the field it fills. The images are not in the JSON and must be set
     * separately.
     */
    public static IDCardFrontInfo fromJson(JSONObject jo) throws JSONException {
        IDCardFrontInfo idCardFrontInfo = new IDCardFrontInfo();
        idCardFrontInfo.address = jo.getString("address");
        idCardFrontInfo.birth = jo.getString("birth");
        idCardFrontInfo.gender = jo.getString("gender");
        idCardFrontInfo.idNo = jo.getString("id_no");
        idCardFrontInfo.race = jo.getString("race");
        idCardFrontInfo.name = jo.getString("name");

        return idCardFrontInfo;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Bitmap getCardImage() {
        return cardImage;
    }

    public void setCardImage(Bitmap cardImage) {
        this.cardImage = cardImage;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }

    /**
     * Each bitmap is recycled only if present and not yet recycled, so calling both this and
     * recycleBitmap is harmless; the two differ only in order.
     */
    public void release(){
        if (null != cardImage && !cardImage.isRecycled()){
            cardImage.recycle();
        }
        if (null != faceImage && !faceImage.isRecycled()){
            faceImage.recycle();
        }
    }

    /**
     * Lists only the text fields and leaves the images out.
     */
    @Override
    public String toString() {
        return "IDCardFrontInfo{" +
                "idNo=" + idNo +
                ", name=" + name +
                ", gender=" + gender +
                ", birth=" + birth +
                ", race=" + race +
                ", address=" + address +
                '}';
    }

    /**
     * Uses camelCase keys, unlike fromJson, and adds both images as strings produced by
     * BitmapUtil.bitmapToBase64.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("idNo", idNo);
        jsonObject.put("address", address);
        jsonObject.put("birth", birth);
        jsonObject.put("gender", gender);
        jsonObject.put("race", race);
        jsonObject.put("faceImage", BitmapUtil.bitmapToBase64(faceImage));
        jsonObject.put("cardImage", BitmapUtil.bitmapToBase64(cardImage));
        return jsonObject;
    }

    public void recycleBitmap(){
        if (null != faceImage && !faceImage.isRecycled()){
            faceImage.recycle();
        }
        if (null != cardImage && !cardImage.isRecycled()){
            cardImage.recycle();
        }
    }
}
