/*
 * Holds the eight confirmed card texts, each starting as an empty string, and turns them into a
 * JSONObject whose keys match the field names. Setters store any value, null included, without
 * checks, so only toJSONObject shapes the output.
 */
package com.belleria.faceu.sdk.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The card texts as the user confirmed them on the review screen. Unset texts read "". */
public class NewIDCardInFo {
    private String newName = "";
    private String newIdNo = "";
    private String newGender = "";
    private String newRace = "";
    private String newBirth = "";
    private String newAddress = "";
    private String newIssuedBy = "";
    private String newValidDate = "";

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getNewIdNo() {
        return newIdNo;
    }

    public void setNewIdNo(String newIdNo) {
        this.newIdNo = newIdNo;
    }

    public String getNewGender() {
        return newGender;
    }

    public void setNewGender(String newGender) {
        this.newGender = newGender;
    }

    public String getNewRace() {
        return newRace;
    }

    public void setNewRace(String newRace) {
        this.newRace = newRace;
    }

    public String getNewBirth() {
        return newBirth;
    }

    public void setNewBirth(String newBirth) {
        this.newBirth = newBirth;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public String getNewIssuedBy() {
        return newIssuedBy;
    }

    public void setNewIssuedBy(String newIssuedBy) {
        this.newIssuedBy = newIssuedBy;
    }

    public String getNewValidDate() {
        return newValidDate;
    }

    public void setNewValidDate(String newValidDate) {
        this.newValidDate = newValidDate;
    }

    /**
     * Each field goes in under its own name. A field set to null is left out, since org.json's put
     * removes a key given a null value, while an untouched field appears as an empty string. A new
     * object is built on every call, so later setter calls do not change a JSONObject already
     * returned.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("newName", newName);
        json.put("newIdNo", newIdNo);
        json.put("newGender", newGender);
        json.put("newRace", newRace);
        json.put("newBirth", newBirth);
        json.put("newAddress", newAddress);
        json.put("newIssuedBy", newIssuedBy);
        json.put("newValidDate", newValidDate);
        return json;
    }
}
