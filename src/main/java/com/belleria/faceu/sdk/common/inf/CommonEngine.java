/*
 * Shared base for the SDK's engines: it validates caller input before a session starts and turns
 * each failure into an error report on the ZQEngineCallback. Each check method runs one or more
 * static validators and returns true when they pass. On failure it logs, calls notifyEngineError
 * with a mapped ErrorCode (PARAM_INVALID, NO_NETWORK, AUTH_ERROR or PRO_ERROR) and returns false,
 * so callers only need to stop on false. checkSdkAuth starts the remote authorization using the
 * static run environment, and doSdkAuthFailed reports when it fails.
 */
package com.belleria.faceu.sdk.common.inf;

import android.content.Context;
import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.SdkAuthAsyncTask;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.exception.NetworkException;
import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;
import com.belleria.faceu.sdk.common.inf.exception.PermissionException;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.util.Set;

public class CommonEngine {
    String TAG = CommonEngine.class.getSimpleName();
    public static ZQEngineCallback zqEngineCallback;

    /**
     * The order matters: commonParam and callback are tested for null before
     * commonParam.checkParamValid() runs, so a null argument surfaces as ParamInvalidException
     * rather than a NullPointerException.
     */
    protected void checkCommonParamValid(CommonParam commonParam, ZQEngineCallback callback) throws ParamInvalidException {
        if (null == commonParam){
            throw new ParamInvalidException("commonParam为空");
        }
        if (null == callback){
            throw new ParamInvalidException("callback为空");
        }
        commonParam.checkParamValid();
    }

    @Deprecated
    protected void checkCameraPermission(Context context) throws PermissionException {
    }

    protected void checkNetwork(Context context) throws NetworkException {
        if (!AppUtils.isNetworkConnected(context)){
            throw new NetworkException("无网络连接");
        }
    }

    /**
     * Returns at once, and the outcome comes back only through sdkAuthCallback. Every credential
     * and routing value is read from commonParam at call time, along with the static runEnv, so
     * setRunEnv has to be called before this to take effect.
     */
    protected void checkSdkAuth(CommonParam commonParam, String ciphertext,String operation, SdkAuthCallback sdkAuthCallback){
        SdkAuthAsyncTask sdkAuthAsyncTask =new SdkAuthAsyncTask(commonParam.context,getRunEnv(),commonParam.appKey,commonParam.getSecretKey(),commonParam.token,ciphertext,commonParam.traceId,commonParam.notifyUrl,operation,sdkAuthCallback);
        sdkAuthAsyncTask.execute();
    }

    /**
     * Only errorMsg reaches the caller as the detail text; errorCode appears only in the log.
     * Anything the callback throws, including a NullPointerException when callback is null, is
     * caught and logged, so this path cannot throw.
     */
    protected void doSdkAuthFailed(String errorCode,String errorMsg,ZQEngineCallback callback){
        ZQLog.w(TAG,String.format("鉴权失败[%s:%s]",errorCode,errorMsg));
        try {
            callback.notifyEngineError(ErrorCode.AUTH_ERROR.getCode(),ErrorCode.AUTH_ERROR.getErrorDesp(),errorMsg);
        } catch (Throwable e1) {
            ZQLog.w(TAG,e1.getMessage(),e1);
        }
    }

    /**
     * Runs the parameter, permission and network checks in that order and stops at the first that
     * throws. A null commonParam is therefore caught before getContext() dereferences it. A
     * PermissionException is only logged and makes no callback. If callback itself is null, the
     * notify call in the handler throws, the inner catch swallows it, and the result is just
     * false.
     */
    protected boolean checkEngine(CommonParam commonParam,ZQEngineCallback callback){
        try {
            checkCommonParamValid(commonParam, callback);
            checkCameraPermission(commonParam.getContext());
            checkNetwork(commonParam.getContext());
            return true;
        } catch (ParamInvalidException e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PARAM_INVALID.getCode(),ErrorCode.PARAM_INVALID.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e.getMessage(),e);
            }
        }  catch (PermissionException e){
            ZQLog.w(TAG,e.getMessage(),e);
        } catch (NetworkException e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.NO_NETWORK.getCode(),ErrorCode.NO_NETWORK.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e1.getMessage(),e1);
            }
        } catch (Exception e) {
            // Any other exception, such as a runtime error from a validator, is reported as
            // PRO_ERROR.
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e1.getMessage(),e1);
            }
        }
        return false;
    }

    /**
     * op selects the mode validator: 0 uses checkValid, 1 uses checkValidForAuth, and every other
     * value (for example 2 or -1) falls to checkValidApiCloud. The display-info and modify-info
     * checks then run for every op. A null idCardOperation throws a NullPointerException, which
     * the generic catch reports as PRO_ERROR.
     */
    protected boolean checkIDcardOpertion(int op, IDCardOperation idCardOperation, ZQEngineCallback callback){
        try {
            if (op == 0) {
                IDCardOperation.checkValid(idCardOperation.getMode());
            }else if (op == 1){
                IDCardOperation.checkValidForAuth(idCardOperation.getMode());
            } else{
                IDCardOperation.checkValidApiCloud(idCardOperation.getMode());
            }
            IDCardOperation.checkDisplayInfoValid(idCardOperation.getMode(), idCardOperation.getDisplayInfo());
            IDCardOperation.checkModifyInfoValid(idCardOperation.getMode(), idCardOperation.getDisplayInfo(), idCardOperation.getModifyInfo());
            return true;
        } catch (ParamInvalidException e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PARAM_INVALID.getCode(),ErrorCode.PARAM_INVALID.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e.getMessage(),e);
            }
        } catch (Exception e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e1.getMessage(),e1);
            }
        }
        return false;
    }

    /**
     * Picks the login or the regular action count and set by isLogin and validates them through
     * the overload below. Only if that passes does it check the compare image, so the callback
     * receives at most one error from this call.
     */
    protected boolean checkLivenessOperation(boolean isLogin,LivenessOperation  livenessOperation, ZQEngineCallback callback){
        boolean actionCheckRet =true;
        if (isLogin){
            actionCheckRet = checkLivenessOperation(true, livenessOperation.getLoginActionNum(), livenessOperation.getLoginActions(), callback);
        }else{
            actionCheckRet = checkLivenessOperation(false, livenessOperation.getActionNum(), livenessOperation.getActions(), callback);
        }
        if (!actionCheckRet){
            return  actionCheckRet;
        }
        return checkCompareImageValid(livenessOperation.isCompare(),livenessOperation.getCompareImage(),livenessOperation.getCompareImageType(),callback);
    }

    /**
     * Uses the same failure mapping as the other checks: ParamInvalidException becomes
     * PARAM_INVALID, and anything else becomes PRO_ERROR.
     */
    protected boolean checkLivenessOperation(boolean isLogin,int actionNum,Set<Integer> actions, ZQEngineCallback callback){
        try {
            if (isLogin) {
                LivenessOperation.checkLoginActionValid(actionNum, actions);
            } else {
                LivenessOperation.checkActionValid(actionNum, actions);
            }
            return true;
        } catch (ParamInvalidException e){
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PARAM_INVALID.getCode(),ErrorCode.PARAM_INVALID.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e.getMessage(),e);
            }
        } catch (Exception e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e1.getMessage(),e1);
            }
        }
        return false;
    }

    /**
     * When isCompare is false, the image and its type are not inspected at all, so a null
     * compareImage is accepted.
     */
    protected boolean checkCompareImageValid(boolean isCompare,Bitmap compareImage,int compareImageType,ZQEngineCallback  callback){
        if (!isCompare){
            return true;
        }
        try {
            LivenessOperation.checkCompareImageValid(compareImage,compareImageType);
            return  true;
        } catch (ParamInvalidException e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PARAM_INVALID.getCode(),ErrorCode.PARAM_INVALID.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e1.getMessage(),e1);
            }
        } catch (Exception e) {
            ZQLog.w(TAG,e.getMessage(),e);
            try {
                callback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),ErrorCode.PRO_ERROR.getErrorDesp(),e.getMessage());
            } catch (Throwable e1) {
                ZQLog.w(TAG,e1.getMessage(),e1);
            }
        }
        return  false;
    }


    /**
     * Static, so one value is shared by every engine in the process. It starts at 3 and is passed
     * unchanged to SdkAuthAsyncTask by checkSdkAuth.
     */
    private static int runEnv = 3;

    public static void setRunEnv(int runEnv) {
        CommonEngine.runEnv = runEnv;
    }

    public static int getRunEnv() {
        return runEnv;
    }
}
