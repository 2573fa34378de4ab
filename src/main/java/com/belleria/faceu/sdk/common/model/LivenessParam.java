/*
 * Stores an action count, an ordered list of allowed action codes and an image flag;
 * getDefaultLivenessParam fills the list with the five codes. A custom list is built by calling
 * clearSpecifiedActions and then addSpecifiedAction for each code.
 */
package com.belleria.faceu.sdk.common.model;

import java.util.ArrayList;

/** How many liveness actions to ask for, from which set, and whether to keep action images. */
public class LivenessParam {
    private int actionNum = 3;
    private boolean saveActionImage;
    /**
     * An ArrayList, so duplicates and order are kept and no code is checked; the getter returns
     * this live list.
     */
    private final ArrayList<Integer> specifiedActions = new ArrayList<>();

    /**
     * Gives count 3 over codes 0, 1, 2, 3 and 6, with saveActionImage left false.
     */
    public static LivenessParam getDefaultLivenessParam() {
        LivenessParam param = new LivenessParam();
        param.addSpecifiedAction(0);
        param.addSpecifiedAction(1);
        param.addSpecifiedAction(2);
        param.addSpecifiedAction(3);
        param.addSpecifiedAction(6);
        return param;
    }

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    public boolean isSaveActionImage() {
        return saveActionImage;
    }

    public void setSaveActionImage(boolean saveActionImage) {
        this.saveActionImage = saveActionImage;
    }

    public void clearSpecifiedActions() {
        specifiedActions.clear();
    }

    public void addSpecifiedAction(Integer action) {
        specifiedActions.add(action);
    }

    public ArrayList<Integer> getSpecifiedActions() {
        return specifiedActions;
    }

    @Override
    public String toString() {
        return "LivenessParam{actionNum=" + actionNum + ", saveActionImage=" + saveActionImage
                + ", specifiedActions=" + specifiedActions + "}";
    }
}
