package com.belleria.faceu.sdk.common.model;

import android.graphics.Bitmap;

/** What the card detector found in the frames so far: sides held, their images and scores. */
public class DetectionInfo {
    public boolean isHasFront;
    public boolean isHasBack;
    public boolean isNeedFocus;
    public Bitmap frontBitmap;
    public Bitmap frontFaceBitmap;
    public Bitmap backBitmap;
    public float focusScore;
    public float minFocusScore;
    public float brightScore;
    public int cardType = -1;
    public int lightType;

    public boolean detected() {
        return isHasFront || isHasBack;
    }
}
