/*
 * Collects the texts of both card sides into one Serializable object, replacing any null text with
 * an empty string.
 */
package com.belleria.faceu.sdk.common.model;

import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.Serializable;

/** The recognised texts of both card sides, handed to the review screen. Unset texts read "". */
public class IDCardText implements Serializable {
    private String name = "";
    private String idNo = "";
    private String gender = "";
    private String race = "";
    private String birth = "";
    private String address = "";
    private String issuedBy = "";
    private String validDate = "";

    /**
     * Overwrites only the six front fields, so front and back may be added in either order; a
     * second front call replaces the earlier front texts. A null info throws NullPointerException.
     */
    public void addFrontText(IDCardFrontInfo info) {
        name = text(info.getName());
        idNo = text(info.getIdNo());
        gender = text(info.getGender());
        race = text(info.getRace());
        birth = text(info.getBirth());
        address = text(info.getAddress());
    }

    /**
     * Overwrites only issuedBy and validDate, leaving the front texts as they were.
     */
    public void addBackText(IDCardBackInfo info) {
        issuedBy = text(info.getIssuedBy());
        validDate = text(info.getValidDate());
    }

    /**
     * Maps null to "" so no getter returns null: a card whose race reads null gives "", while any
     * non-null text passes through unchanged.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public String getValidDate() {
        return validDate;
    }
}
