package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;

/** A captured image with its sharpness score. */
public class ZQBitmap {
    public Bitmap bitmap;
    public float score;
}
