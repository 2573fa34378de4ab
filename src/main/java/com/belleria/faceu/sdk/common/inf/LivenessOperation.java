/*
 * Holds one liveness request's settings with their defaults and offers static checks that throw
 * ParamInvalidException on bad input. The setters store values unchecked, so validation happens
 * only when a caller passes the values to checkActionValid, checkLoginActionValid or
 * checkCompareImageValid.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Liveness settings: how many actions out of which set (0 blink, 1 smile, 2 turn left, 3 turn
 * right, 6 shake), action images, real-name check, and an optional photo to compare with
 * (type 1 live face, 2 ID photo, 3 watermarked photo). Face login asks for one action.
 */
public class LivenessOperation {

    /**
     * Every action code the checks accept; any other value in a caller's set is rejected.
     */
    private static final Set<Integer> ACTIONS = new HashSet<>(Arrays.asList(0, 1, 2, 3, 6));

    private int actionNum = 3;
    /**
     * Starts with all five accepted codes, kept in insertion order by LinkedHashSet. The getter
     * hands out this same set, and setActions stores the caller's reference, so later changes made
     * through either show here.
     */
    private Set<Integer> actions = new LinkedHashSet<>(Arrays.asList(0, 1, 2, 3, 6));
    private boolean saveActionImage = true;
    private boolean needRealAuth;
    private boolean needFaceCompare = true;
    private boolean compare;
    private Bitmap compareImage;
    /**
     * Defaults to 2, inside the 1 to 3 range that checkCompareImageValid accepts.
     */
    private int compareImageType = 2;

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    public Set<Integer> getActions() {
        return actions;
    }

    public void setActions(Set<Integer> actions) {
        this.actions = actions;
    }

    /**
     * Fixed at 1 whatever actionNum holds.
     */
    public int getLoginActionNum() {
        return 1;
    }

    /**
     * Returns the same set as getActions, not a separate set.
     */
    public Set<Integer> getLoginActions() {
        return actions;
    }

    public boolean isSaveActionImage() {
        return saveActionImage;
    }

    public void setSaveActionImage(boolean saveActionImage) {
        this.saveActionImage = saveActionImage;
    }

    public boolean isNeedRealAuth() {
        return needRealAuth;
    }

    public void setNeedRealAuth(boolean needRealAuth) {
        this.needRealAuth = needRealAuth;
    }

    public boolean isNeedFaceCompare() {
        return needFaceCompare;
    }

    public void setNeedFaceCompare(boolean needFaceCompare) {
        this.needFaceCompare = needFaceCompare;
    }

    public boolean isCompare() {
        return compare;
    }

    public void setCompare(boolean compare) {
        this.compare = compare;
    }

    public Bitmap getCompareImage() {
        return compareImage;
    }

    public void setCompareImage(Bitmap compareImage) {
        this.compareImage = compareImage;
    }

    public int getCompareImageType() {
        return compareImageType;
    }

    public void setCompareImageType(int compareImageType) {
        this.compareImageType = compareImageType;
    }

    /**
     * Checks run in order: a null or empty set first, then each code against ACTIONS, then the
     * count against the set size. With {0, 1, 6}, counts 1 to 3 pass and 4 fails; with {0, 5}, the
     * code 5 fails before the count is looked at.
     */
    public static void checkActionValid(int actionNum, Set<Integer> actions) throws ParamInvalidException {
        if (actions == null || actions.isEmpty()) {
            throw new ParamInvalidException("actions为空");
        }
        for (Integer action : actions) {
            if (!ACTIONS.contains(action)) {
                throw new ParamInvalidException("无效的动作:" + action);
            }
        }
        if (actionNum < 1 || actionNum > actions.size()) {
            throw new ParamInvalidException("动作数须在1到" + actions.size() + "之间:" + actionNum);
        }
    }

    /**
     * Applies exactly the rules of checkActionValid.
     */
    public static void checkLoginActionValid(int actionNum, Set<Integer> actions) throws ParamInvalidException {
        checkActionValid(actionNum, actions);
    }

    /**
     * A recycled bitmap is rejected like a null one, since its pixels can no longer be read. The
     * type must lie in 1 to 3, so 0 and 4 both fail.
     */
    public static void checkCompareImageValid(Bitmap compareImage, int compareImageType) throws ParamInvalidException {
        if (compareImage == null || compareImage.isRecycled()) {
            throw new ParamInvalidException("比对图片为空");
        }
        if (compareImageType < 1 || compareImageType > 3) {
            throw new ParamInvalidException("无效的比对图片类型:" + compareImageType);
        }
    }
}
