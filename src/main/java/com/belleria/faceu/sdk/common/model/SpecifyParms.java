/*
 * Carries one session's settings as a Serializable bean: the order id, keys and token, notify URL,
 * mode flags, liveness and comparison options, card-step options and the user's id number and
 * name. It holds no logic; every setter stores its argument unchecked, and the getters of the
 * three sets return the live sets, so callers change this object through them.
 */
package com.belleria.faceu.sdk.common.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** The settings of one SDK session, handed from screen to screen as the "specify_parms" extra. */
public class SpecifyParms implements Serializable {
    private String zqOrderId;
    private String appKey;
    private String secretKey;
    private String token;
    private String notifyUrl;
    private boolean auth;
    private boolean ocr_first;
    /**
     * ocr_text_display, needUserGuide and needFaceCompare start true; every other flag starts
     * false.
     */
    private boolean ocr_text_display = true;
    private boolean needUserGuide = true;
    private boolean realAuth;
    private boolean needFaceCompare = true;
    private boolean login;
    private boolean compare;
    private boolean mySaveActionImage;
    /**
     * Starts at 0, unlike LivenessOperation's 3, so a value must be set before checkActionValid is
     * given it, since that check rejects counts below 1.
     */
    private int actionNum;
    /**
     * A HashSet, so unlike LivenessOperation's LinkedHashSet it keeps no insertion order of the
     * action codes. setActions replaces the reference, and a set passed in must itself be
     * Serializable for this object to serialize.
     */
    private Set<Integer> actions = new HashSet<>();
    /**
     * Same default as LivenessOperation, within the 1 to 3 range checkCompareImageValid accepts.
     */
    private int compareImageType = 2;
    /**
     * Starts at 51 rather than 0; newIdCardOperation and idCardOperationType start at 0.
     */
    private int idCardOperation = 51;
    private int newIdCardOperation;
    private int idCardOperationType;
    /**
     * Both sets start empty rather than null, though setDisplayInfo and setModifyInfo may replace
     * them with null.
     */
    private Set<Integer> displayInfo = new HashSet<>();
    private Set<Integer> modifyInfo = new HashSet<>();
    private int ocrRetryTimes;
    /**
     * id_no and name start null, unlike the texts in IDCardText and NewIDCardInFo, which start as
     * empty strings.
     */
    private String id_no;
    private String name;

    public String getZqOrderId() {
        return zqOrderId;
    }

    public void setZqOrderId(String zqOrderId) {
        this.zqOrderId = zqOrderId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isOcr_first() {
        return ocr_first;
    }

    public void setOcr_first(boolean ocr_first) {
        this.ocr_first = ocr_first;
    }

    public boolean isOcr_text_display() {
        return ocr_text_display;
    }

    public void setOcr_text_display(boolean ocr_text_display) {
        this.ocr_text_display = ocr_text_display;
    }

    public boolean isNeedUserGuide() {
        return needUserGuide;
    }

    public void setNeedUserGuide(boolean needUserGuide) {
        this.needUserGuide = needUserGuide;
    }

    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public boolean isNeedFaceCompare() {
        return needFaceCompare;
    }

    public void setNeedFaceCompare(boolean needFaceCompare) {
        this.needFaceCompare = needFaceCompare;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isCompare() {
        return compare;
    }

    public void setCompare(boolean compare) {
        this.compare = compare;
    }

    public boolean isMySaveActionImage() {
        return mySaveActionImage;
    }

    public void setMySaveActionImage(boolean mySaveActionImage) {
        this.mySaveActionImage = mySaveActionImage;
    }

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    /**
     * Returns the live set; adding to it changes this object.
     */
    public Set<Integer> getActions() {
        return actions;
    }

    public void setActions(Set<Integer> actions) {
        this.actions = actions;
    }

    public int getCompareImageType() {
        return compareImageType;
    }

    public void setCompareImageType(int compareImageType) {
        this.compareImageType = compareImageType;
    }

    public int getIdCardOperation() {
        return idCardOperation;
    }

    public void setIdCardOperation(int idCardOperation) {
        this.idCardOperation = idCardOperation;
    }

    public int getNewIdCardOperation() {
        return newIdCardOperation;
    }

    public void setNewIdCardOperation(int newIdCardOperation) {
        this.newIdCardOperation = newIdCardOperation;
    }

    public int getIdCardOperationType() {
        return idCardOperationType;
    }

    public void setIdCardOperationType(int idCardOperationType) {
        this.idCardOperationType = idCardOperationType;
    }

    public Set<Integer> getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(Set<Integer> displayInfo) {
        this.displayInfo = displayInfo;
    }

    public Set<Integer> getModifyInfo() {
        return modifyInfo;
    }

    public void setModifyInfo(Set<Integer> modifyInfo) {
        this.modifyInfo = modifyInfo;
    }

    public int getOcrRetryTimes() {
        return ocrRetryTimes;
    }

    public void setOcrRetryTimes(int ocrRetryTimes) {
        this.ocrRetryTimes = ocrRetryTimes;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
