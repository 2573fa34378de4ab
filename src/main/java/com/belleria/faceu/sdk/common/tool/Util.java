package com.belleria.faceu.sdk.common.tool;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class Util {

    /** The scan instructions' text style: white, bold, anti-aliased, with a soft shadow. */
    public static void setupTextPaintStyle(Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setAntiAlias(true);
        paint.setShadowLayer(1.5f, 0.5f, 0f, Color.argb(160, 0, 0, 0));
    }
}
