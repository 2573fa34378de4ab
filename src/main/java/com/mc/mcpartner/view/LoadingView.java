/*
 * An ImageView that spins using the rotate animation.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mc.mcpartner.R;

public class LoadingView extends ImageView {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor, the one XML inflation uses, starts the animation;
        // views built with the other constructors stay still.
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        startAnimation(animation);
    }
}
