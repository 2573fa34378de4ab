/*
 * Connects JavaScript calls from a hybrid app to the identity SDK. Each jsmethod_ entry point
 * reads options from its call context and builds a CommonParam plus an IDCardOperation and/or a
 * LivenessOperation. It then hands them to an engine, with this object as the ZQEngineCallback.
 * The engine reports back through the notify methods, which either store partial results in fields
 * or assemble a JSON reply, depending on mMode. Each start call replaces the saved context and
 * configuration fields, so replies always go to the most recent caller, and every failure goes
 * through errorCallback.
 */
package com.belleria.faceu.sdk.inf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCloudAuthEngine extends UZModule implements ZQEngineCallback {

    private CommonParam mCommonParam;
    private IDCardFrontInfo idCardFrontInfo = null;
    private IDCardBackInfo idCardBackInfo = null;
    private NewIDCardInFo mNewIDCardInfo = null;
    private LivenessCompareInfo livenessCompareInfo = null;
    private LivenessOperation mLivenessOperation;
    private IDCardOperation mIdCardOperation;
    // 1: OCR, 2: 活体检测, 3: 人证合一
    private int mMode;
    /**
     * Filled by notifyIDCardModifyResult and read only by the mode-3 liveness reply; only
     * startAuth clears them.
     */
    private String newName = null;
    private String newIdNo = null;
    /**
     * Context of the latest jsmethod call, set in creatCommonParms; every success and error reply
     * is sent to it.
     */
    private UZModuleContext uzModuleContext;
    private Activity currentActivity = null;

    public ApiCloudAuthEngine(UZWebView webView) {
        super(webView);
    }

    /*
     * 人证合一
     */
    public void jsmethod_startAuth(UZModuleContext uzModuleContext) {
        // Stored results are cleared before anything else so this run's reply cannot carry card
        // data left from an earlier run; newName and newIdNo are cleared too because only the
        // mode-3 reply reads them.
        mMode = 3;
        this.newName = null;
        this.newIdNo = null;
        this.idCardFrontInfo = null;
        this.idCardBackInfo = null;
        this.livenessCompareInfo = null;
        if (!creatCommonParms(uzModuleContext)) {
            return;
        }
        // AuthEngine receives both the card and the liveness configuration, so both are built
        // below.
        AuthEngine myEngine = new AuthEngine();
        boolean ocr_first;
        // A blank isOcrFirst counts as unset and defaults to true; the flag is passed straight to
        // AuthEngine.startAuth.
        if (!uzModuleContext.optString("isOcrFirst").isEmpty()) {
            ocr_first = uzModuleContext.optBoolean("isOcrFirst");
        } else {
            ocr_first = true;
        }
        //添加身份证正反面配置参数
        creatOcrEngine(uzModuleContext);
        //添加活体检测配置文件
        creatLivenessEngine(uzModuleContext);

        boolean needRealAuth;
        boolean needFaceCompare;
        // Defaults apply when livenessOperation is missing or a key is blank: realAuth false and
        // isNeedFaceCompare true.
        if (uzModuleContext.optJSONObject("livenessOperation") != null) {
            JSONObject jsonObject = uzModuleContext.optJSONObject("livenessOperation");
            if (!jsonObject.optString("realAuth").isEmpty()) {
                needRealAuth = jsonObject.optBoolean("realAuth");
            }else {
                needRealAuth = false;
            }
            if (!jsonObject.optString("isNeedFaceCompare").isEmpty()) {
                needFaceCompare = jsonObject.optBoolean("isNeedFaceCompare");
            }else {
                needFaceCompare = true;
            }
        }else {
            needRealAuth = false;
            needFaceCompare = true;
        }
        try {
            // isNeedFaceCompare only matters together with realAuth. For example, realAuth true
            // with isNeedFaceCompare false turns face compare off, while realAuth false forces it
            // on whatever was passed.
            if (needRealAuth) {
                //需要活体认证模式
                mLivenessOperation.setNeedRealAuth(true);
                mLivenessOperation.setNeedFaceCompare(needFaceCompare);
                myEngine.startAuth(mCommonParam, ocr_first, mIdCardOperation, mLivenessOperation, this);
            }else {
                mLivenessOperation.setNeedRealAuth(false);
                mLivenessOperation.setNeedFaceCompare(true);
                myEngine.startAuth(mCommonParam, ocr_first, mIdCardOperation, mLivenessOperation, this);
            }
        } catch (Exception e) {
            // Any exception thrown while starting the engine is reported as PRO_ERROR with an
            // empty order id.
            errorCallback(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),ErrorCode.PRO_ERROR.getErrorDetail(),"");
        }
    }

    /*
     * 活体检测
     * */
    public void jsmethod_startLiveness(UZModuleContext uzModuleContext){
        mMode = 2;
        this.idCardFrontInfo = null;
        this.idCardBackInfo = null;
        this.livenessCompareInfo = null;
        if (!creatCommonParms(uzModuleContext)) {
            return;
        }
        // creatLivenessEngine must run before the block below, which writes compare options into
        // the LivenessOperation it creates.
        ApiCloudLivenessEngine myEngine = new ApiCloudLivenessEngine();
        //添加活体检测配置文件
        creatLivenessEngine(uzModuleContext);
        // Compare options are set only when livenessOperation is present; otherwise
        // LivenessOperation keeps its own values.
        if (uzModuleContext.optJSONObject("livenessOperation") != null) {
            JSONObject jsonObject = uzModuleContext.optJSONObject("livenessOperation");
            boolean isCompare;
            if (!jsonObject.optString("isCompare").isEmpty()) {
                isCompare = jsonObject.optBoolean("isCompare");
            }else {
                isCompare = true;
            }
            mLivenessOperation.setCompare(isCompare);
            // compareImage is base64 image data; a string that decodes to no image gives a null
            // Bitmap here.
            if (!jsonObject.optString("compareImage").isEmpty()) {
                mLivenessOperation.setCompareImage(base64ToBitmap(jsonObject.optString("compareImage")));
            }
            // Type mapping: IMAGE_TYPE_LIVE_FACE gives 1, IMAGE_TYPE_WATER_FACE gives 3, and any
            // other value or a blank one gives 2.
            if (!jsonObject.optString("compareImageType").isEmpty()) {
                int compareImageType = 2;
                if ("IMAGE_TYPE_LIVE_FACE".equals(jsonObject.optString("compareImageType"))) {
                    compareImageType = 1;
                }else if ("IMAGE_TYPE_WATER_FACE".equals(jsonObject.optString("compareImageType"))) {
                    compareImageType = 3;
                }
                mLivenessOperation.setCompareImageType(compareImageType);
            }else {
                mLivenessOperation.setCompareImageType(2);
            }
        }
        try {
            myEngine.startLiveness(mCommonParam,mLivenessOperation,this);
        } catch (Exception e) {
            errorCallback(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),ErrorCode.PRO_ERROR.getErrorDetail(),"");
        }
    }

    /*
     * OCR
     * */
    public void jsmethod_startOcr(UZModuleContext uzModuleContext) {
        mMode = 1;
        this.idCardFrontInfo = null;
        this.idCardBackInfo = null;
        this.livenessCompareInfo = null;
        if (!creatCommonParms(uzModuleContext)) {
            return;
        }
        // The OCR path needs only the card configuration, so no LivenessOperation is built for it.
        ApiCloudOcrEngine myEngine = new ApiCloudOcrEngine();
        creatOcrEngine(uzModuleContext);
        try {
            myEngine.startOCR(mCommonParam, mIdCardOperation, this);
        } catch (Exception e) {
            errorCallback(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),ErrorCode.PRO_ERROR.getErrorDetail(),"");
        }
    }

    /*
     * 创建参数
     * */
    private boolean creatCommonParms(UZModuleContext uzModuleContext) {
        // Saved first because errorCallback replies through this field, and the missing-activity
        // failure below needs it.
        this.uzModuleContext = uzModuleContext;
        String appKey = uzModuleContext.optString("appKey");
        String secretKey = uzModuleContext.optString("secretKey");
        String notifyUrl = uzModuleContext.optString("notifyUrl");
        String extensionInfo = uzModuleContext.optString("extensionInfo");
        String traceId = uzModuleContext.optString("traceId");
        boolean isNeedUserGuide;
        // needUserGuide defaults to true when blank.
        if (!uzModuleContext.optString("needUserGuide").isEmpty()) {
            isNeedUserGuide = uzModuleContext.optBoolean("needUserGuide");
        }else {
            isNeedUserGuide = true;
        }

        mCommonParam = new CommonParam();
        // Without a current Activity there is no context for the engine, so the call replies
        // PRO_ERROR and returns false; each caller stops on false.
        currentActivity = AppUtils.getCurrentActivity();
        if (currentActivity != null) {
            mCommonParam.setContext(currentActivity);
        }else {
            errorCallback(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),ErrorCode.PRO_ERROR.getErrorDetail(),"");
            return false;
        }
        mCommonParam.setAppKey(appKey);
        // The secretKey value is stored as both the token and the secret key.
        mCommonParam.setToken(secretKey);
        mCommonParam.setSecretKey(secretKey);
        mCommonParam.setNotifyUrl(notifyUrl);
        mCommonParam.setExtensionInfo(extensionInfo);
        mCommonParam.setTraceId(traceId);
        mCommonParam.setNeedUserGuide(isNeedUserGuide);
        return true;
    }

    /*
     *
     * IDCardOperation 配置文件
     * */
    private void creatOcrEngine(UZModuleContext uzModuleContext) {
        // A new IDCardOperation is created on each call, so no card settings carry over from an
        // earlier run.
        mIdCardOperation = new IDCardOperation();
        if (uzModuleContext.optJSONObject("idCardOperation") != null) {
            String mode = uzModuleContext.optJSONObject("idCardOperation").optString("mode");
            // Names match ignoring case: FRONT_RECOGNIZE gives 3, FRONT_RECOGNIZE_BACK_DETECT
            // gives 19, FRONT_RECOGNIZE_BACK_RECOGNIZE gives 51, BACK_RECOGNIZE gives 48, and any
            // other string, blank included, gives 51. Without an idCardOperation object, setMode
            // is never called.
            if (mode.equalsIgnoreCase("FRONT_RECOGNIZE")) {
                mIdCardOperation.setMode(3);
            }else if (mode.equalsIgnoreCase("FRONT_RECOGNIZE_BACK_DETECT")) {
                mIdCardOperation.setMode(19);
            }else if (mode.equalsIgnoreCase("FRONT_RECOGNIZE_BACK_RECOGNIZE")) {
                mIdCardOperation.setMode(51);
            }else if (mode.equalsIgnoreCase("BACK_RECOGNIZE")) {
                mIdCardOperation.setMode(48);
            }else {
                mIdCardOperation.setMode(51);
            }
        }
    }

    /*
     * LivenessOperation 配置文件
     * */
    private void creatLivenessEngine(UZModuleContext uzModuleContext) {
        mLivenessOperation = new LivenessOperation();
        if (uzModuleContext.optJSONObject("livenessOperation") != null) {
            JSONObject jsonObject = uzModuleContext.optJSONObject("livenessOperation");
            // optInt yields 0 for a missing or non-numeric value, so 0 leaves the
            // LivenessOperation's own action count.
            if (jsonObject.optInt("actionNum") != 0) {
                mLivenessOperation.setActionNum(jsonObject.optInt("actionNum"));
            }
            if (!jsonObject.optString("actions").isEmpty()) {
                String action = jsonObject.optString("actions");
                // Comma-separated integers, for example "1,3,3" becomes {1, 3}. The HashSet drops
                // duplicates and keeps no order. Pieces are trimmed; a non-numeric piece throws
                // NumberFormatException, and neither caller catches it.
                String[] actions = action.split(",");
                Set<Integer> mActions = new HashSet<Integer>();
                for (String a : actions) {
                    mActions.add(Integer.parseInt(a.trim()));
                }
                mLivenessOperation.setActions(mActions);
            }
            // Saving action images is turned off whenever a livenessOperation object is given;
            // without one the value is left as is.
            mLivenessOperation.setSaveActionImage(false);
        }
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Android's Base64.decode throws IllegalArgumentException on malformed input, and
        // decodeByteArray returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void notifyEngineError(int code, String errorMsg, String errorDetail) {
        // Engine-level errors carry no order id, so an empty one is sent.
        errorCallback(code, errorMsg, errorDetail, "");
    }

    @Override
    public void notifyIDCardFrontResult(int code, String errorMsg, String errorDetail, String zqOrderId, IDCardFrontInfo idCardFrontInfo) {
        // A failed step replies with an error at once; on success the front data is stored for a
        // later combined reply.
        if (code != ErrorCode.SUCCESS.getCode()) {
            errorCallback(code, errorMsg, errorDetail, zqOrderId);
        }else {
            this.idCardFrontInfo = idCardFrontInfo;
            // A reply is sent here only in OCR mode with card mode 3 and -1 in the display info;
            // otherwise a later callback reports the front data.
            if (mMode == 1 && mIdCardOperation.getMode() == 3 && mIdCardOperation.getDisplayInfo().contains(-1)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zqOrderId", zqOrderId);
                    if (this.idCardFrontInfo != null) {
                        jsonObject.put("idCardFrontInfo",this.idCardFrontInfo.toJSONObject());
                        // recycleBitmap runs only after toJSONObject, so the conversion still has
                        // the bitmap.
                        this.idCardFrontInfo.recycleBitmap();
                    }
                    uzModuleContext.success(jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyIDCardBackResult(int code, String errorMsg, String errorDetail, String zqOrderId, IDCardBackInfo idCardBackInfo) {
        if (code != ErrorCode.SUCCESS.getCode()) {
            errorCallback(code, errorMsg, errorDetail, zqOrderId);
        }else {
            this.idCardBackInfo = idCardBackInfo;
            // Unlike the front callback, this one does not check the card mode, so any OCR run
            // with -1 in its display info replies here with whatever front and back data are
            // stored.
            if (mMode == 1 && mIdCardOperation.getDisplayInfo().contains(-1)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zqOrderId", zqOrderId);
                    if (this.idCardFrontInfo != null) {
                        jsonObject.put("idCardFrontInfo",this.idCardFrontInfo.toJSONObject());
                        this.idCardFrontInfo.recycleBitmap();
                    }
                    if (this.idCardBackInfo != null) {
                        jsonObject.put("idCardBackInfo",this.idCardBackInfo.toJSONObject());
                        this.idCardBackInfo.recycleBitmap();
                    }
                    uzModuleContext.success(jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyIDCardModifyResult(int code, String errorMsg, String errorDetail, String zqOrderId, NewIDCardInFo newIdCard) {
        if (code != ErrorCode.SUCCESS.getCode()) {
            errorCallback(code, errorMsg, errorDetail, zqOrderId);
        }else {
            // The edited name and id number are kept in fields because in mode 3 they are only
            // reported with the liveness compare result.
            this.mNewIDCardInfo = newIdCard;
            newName = newIdCard.getNewName();
            newIdNo = newIdCard.getNewIdNo();
            // In OCR mode this is always a reply point, with no display-info check, and it
            // combines the stored front, back and edited card data.
            if (mMode == 1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zqOrderId", zqOrderId);
                    if (this.idCardFrontInfo != null) {
                        jsonObject.put("idCardFrontInfo",this.idCardFrontInfo.toJSONObject());
                        this.idCardFrontInfo.recycleBitmap();
                    }
                    if (this.idCardBackInfo != null) {
                        jsonObject.put("idCardBackInfo",this.idCardBackInfo.toJSONObject());
                        this.idCardBackInfo.recycleBitmap();
                    }
                    if (this.mNewIDCardInfo != null) {
                        jsonObject.put("newIDCardInfo",this.mNewIDCardInfo.toJSONObject());
                    }
                    uzModuleContext.success(jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyLivenessCompareResult(int code, String errorMsg, String errorDetail, String zqOrderId, LivenessCompareInfo mLivenessCompareInfo) {
        if (code != ErrorCode.SUCCESS.getCode()) {
            errorCallback(code, errorMsg, errorDetail, zqOrderId);
        }else {
            // Mode 3 merges the stored card results and any edited name or id number with the full
            // compare info; other modes send only livenessToJSONObject output.
            if (mMode == 3){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zqOrderId", zqOrderId);
                    if (idCardFrontInfo != null) {
                        jsonObject.put("idCardFrontInfo",idCardFrontInfo.toJSONObject());
                        idCardFrontInfo.recycleBitmap();
                    }
                    if (idCardBackInfo != null) {
                        jsonObject.put("idCardBackInfo",idCardBackInfo.toJSONObject());
                        idCardBackInfo.recycleBitmap();
                    }
                    if (newName != null) {
                        jsonObject.put("newName", newName);
                    }
                    if (newIdNo != null) {
                        jsonObject.put("newIdNo", newIdNo);
                    }
                    jsonObject.put("livenessCompareInfo",mLivenessCompareInfo.toJSONObject());
                    mLivenessCompareInfo.recycleBitmap();
                    uzModuleContext.success(jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zqOrderId", zqOrderId);
                    jsonObject.put("livenessCompareInfo",mLivenessCompareInfo.livenessToJSONObject());
                    mLivenessCompareInfo.recycleBitmap();
                    uzModuleContext.success(jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void errorCallback(int code, String errorMsg, String errorDetail, String zqOrderId) {
        // Reply keys are resultCode, resultMessage, resultDetail and zqOrderId; the error is sent
        // even if building the object throws partway.
        JSONObject ret = new JSONObject();
        try {
            ret.put("resultCode", code);
            ret.put("resultMessage", errorMsg);
            ret.put("resultDetail", errorDetail);
            ret.put("zqOrderId", zqOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.error(null, ret, true);
    }

    /*
     * 获取sdk version
     * */
    public void jsmethod_getVersion(UZModuleContext uzModuleContext) {

        // Returns a fixed version string and needs no earlier setup call.
        JSONObject js=new JSONObject();
        // 封装数据
        try {
            js.put("version", "v4.1-20190403.001");
            uzModuleContext.success(js, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClean() {
        // Drops the reference to the latest call's context when the module is cleaned up.
        if (uzModuleContext != null) {
            uzModuleContext = null;
        }
    }
}
