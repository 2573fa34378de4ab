/*
 * Shrinks pages toward the sides and shifts them inward as they move away from the centre.
 */
package com.mc.mcpartner.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 两侧页面缩小的ViewPager切换效果
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float SCALE = 0.85f;
    private final int margin;

    public ScalePageTransformer(Context context, int marginDp) {
        margin = (int) (marginDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void transformPage(View page, float position) {
        // Position is clamped to [-1, 1]; the scale is 1 at 0, 0.925 at ±0.5 and 0.85 at ±1.
        float offset = Math.max(-1, Math.min(1, position));
        float scale = SCALE + (1 - SCALE) * (1 - Math.abs(offset));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationX(-offset * margin / 2f);
    }
}
