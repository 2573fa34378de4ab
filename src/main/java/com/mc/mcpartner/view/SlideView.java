/*
 * Draws a translucent circle with an image knob in its center that can be dragged up and down
 * within a fixed range and springs back when let go. The paint, geometry and knob are created in a
 * runnable posted from init, after the first layout has given the view its size. onTouchEvent
 * records the touch-down point, shifts the knob by the clamped vertical drag on each move, and
 * animates it back to rest on release or cancel, raising its opacity while held.
 */
package com.mc.mcpartner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mc.mcpartner.R;

/**
 * 拉伸视图
 */
public class SlideView extends RelativeLayout {

    private Paint paint;
    private View view;
    private float eventX1,eventY1;
    private float eventX2,eventY2;
    private float bigCircleCenterX,bigCircleCenterY;
    private float smallCircleR, bigCircleR;
    private float maxDistance;
    private float moveX;
    private float moveY;

    public SlideView(Context context) {
        super(context);
        init();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        post(new Runnable() {
            @Override
            public void run() {
                paint = new Paint();
                paint.setColor(getResources().getColor(R.color.black));
                paint.setAlpha(100);
                paint.setStyle(Paint.Style.FILL);
                // Example with width 280: knob radius 80 from integer math on the width, circle
                // radius 140 minus 53.3 = 86.7, and maxDistance 86.7 minus 26.7 = 60, so the
                // 160x160 knob moves at most 60 pixels each way.
                smallCircleR = getWidth()*2/7;
                bigCircleR = getWidth()/2-smallCircleR*2/3;
                bigCircleCenterX = getWidth()/2;
                bigCircleCenterY = getHeight()/2;
                maxDistance= bigCircleR-smallCircleR/3;
                SlideView.this.setBackgroundColor(getResources().getColor(R.color.transparent));
                view = new View(getContext());
                view.setAlpha(0.9f);
                view.setBackgroundResource(R.mipmap.touxiang);
                LayoutParams layout = new LayoutParams((int)smallCircleR*2,(int)smallCircleR*2);
                layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(layout);
                addView(view);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(bigCircleCenterX,bigCircleCenterY, bigCircleR,paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                eventX1 = event.getX();
                eventY1 = event.getY();
                view.setAlpha(1.0f);
                break;
            case MotionEvent.ACTION_MOVE:
                eventX2 = event.getX();
                eventY2 = event.getY();
                // Only the vertical drag is used, clamped to plus or minus maxDistance; with
                // maxDistance 60, a drag of 90 down gives 60 and 90 up gives -60.
                moveY = eventY2-eventY1;
                if(moveY>maxDistance){
                    moveY=maxDistance;
                }
                if(-moveY>maxDistance){
                    moveY=-maxDistance;
                }
                // Drags of 10 pixels or less are not applied, leaving the knob where the last
                // larger drag put it, so a small tremor does not move it from rest.
                if(Math.abs(moveY)>10){
                    view.setTranslationY(moveY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Animates from the current offset back to 0.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(),0);
                translationY.setDuration(200);
                translationY.start();
                // Restores the resting opacity once the knob is back at 0.
                translationY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setAlpha(0.9f);
                    }
                });
                break;
        }
        // Consumes every event so the move and up events of the gesture arrive here.
        return true;
    }
}
