package com.mc.mcpartner.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmap returns the source itself for a full-size Bitmap.createBitmap of a
 * mutable bitmap; Android returns a copy then (only an immutable source comes back as is). The
 * liveness scanner keeps such a copy and recycles the source, so its tests need Android's rule.
 */
@Implements(Bitmap.class)
public class CopyingBitmapShadow extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        if (src.isMutable() && x == 0 && y == 0 && width == src.getWidth() && height == src.getHeight()
                && (matrix == null || matrix.isIdentity())) {
            return src.copy(src.getConfig(), false);
        }
        return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, matrix, filter);
    }
}
