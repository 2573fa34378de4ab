/*
 * Draws a joystick: a filled circle marking how far the knob may travel, and a square knob child
 * that follows the finger inside that circle. Sizes are set in a runnable posted from init, so
 * they exist only after the first layout; until then every geometry field is 0 and the knob view
 * is null. onTouchEvent records the knob's start position on touch-down, moves it on each move
 * event with clamping through getAngle, and animates it back on release.
 */
package com.mc.mcpartner.view;

import android.animation.AnimatorSet;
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
 * 摇杆视图
 */
public class RockerView extends RelativeLayout {

    private Paint paint;
    private View view;
    /**
     * Knob top-left at touch-down (start) and where it was last placed (end); their difference is
     * the offset animated away on release.
     */
    private float startX,startY,endX,endY;
    private float eventX1, eventY1;
    private float eventX,eventY;
    private float circleCenterX,circleCenterY;
    private float smallCircleCenterX,smallCircleCenterY;
    private float circleR;
    private float smallCircleR;
    private float maxCircleR;

    public RockerView(Context context) {
        super(context);
        init();
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.black));
        paint.setStyle(Paint.Style.FILL);
        // Runs after layout so getWidth and getHeight are real. Example: a 300x300 view gives
        // circleR 150, center (150,150), knob radius 50, travel radius 100 and a 100x100 knob
        // centered in the layout; the integer halving means a width of 301 still gives 150.
        post(new Runnable() {
            @Override
            public void run() {
                circleR = getWidth()/2;
                circleCenterX = getWidth()/2;
                circleCenterY = getHeight()/2;
                smallCircleCenterX = circleCenterX;
                smallCircleCenterY = circleCenterY;
                smallCircleR = circleR/3;
                maxCircleR = circleR-smallCircleR;
                RockerView.this.setBackgroundColor(getResources().getColor(R.color.transparent));
                view = new View(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.white));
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
        canvas.drawCircle(circleCenterX,circleCenterY, maxCircleR,paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = view.getX();
                startY = view.getY();
                eventX1 = event.getX();
                eventY1 = event.getY();
                endX = startX;
                endY = startY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The knob center the finger's displacement since ACTION_DOWN would give.
                eventX = startX + smallCircleR + event.getX() - eventX1;
                eventY = startY + smallCircleR + event.getY() - eventY1;
                double distance = Math.sqrt(Math.pow(circleCenterX-eventX,2)+Math.pow(circleCenterY-eventY,2));
                // Outside the travel circle, the knob center is pulled back onto its rim along the
                // same direction. Example with the 300 view: knob left at 100, touch-down at
                // (160,150), move to (300,150) gives a wanted center of (290,150), distance 140,
                // angle 0, so the center lands at (250,150) and the knob's left edge at 200.
                if(distance>=maxCircleR){
                    float angle = getAngle(circleCenterX,circleCenterY,eventX, eventY);
                    smallCircleCenterX = (float) (circleCenterX + maxCircleR*Math.cos(angle));
                    smallCircleCenterY = (float) (circleCenterY + maxCircleR*Math.sin(angle));
                    endX = smallCircleCenterX-smallCircleR;
                    endY = smallCircleCenterY-smallCircleR;
                }else {
                    smallCircleCenterX = eventX;
                    smallCircleCenterY = eventY;
                    endX = smallCircleCenterX-smallCircleR;
                    endY = smallCircleCenterY-smallCircleR;
                }
                view.setX(endX);
                view.setY(endY);
                break;
            case MotionEvent.ACTION_UP:
                // Animates translation from the offset the knob now has back to 0, returning it to
                // where it sat at touch-down; both axes run together over 200 ms.
                ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", endX-startX,0);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", endY-startY,0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translationX).with(translationY);
                animatorSet.setDuration(200);
                animatorSet.start();
                break;
        }
        // Consumes every event so this view keeps receiving the move and up events of the gesture.
        return true;
    }

    /**
     * Returns the direction of the end point from the start point in radians: acos of the x part
     * over the distance gives 0 to pi, and the sign flips when the end point is higher, so cos and
     * sin in onTouchEvent rebuild the right quadrant. The two points must differ, or the distance
     * is 0.
     */
    private float getAngle(float startX, float startY,
                          float endX, float endY) {
        float distance =(float) Math.sqrt(Math.pow(endX-startX,2)+Math.pow(endY-startY,2));
        float angle = (float) Math.acos((endX - startX) / distance);
        if (endY < startY) {
            angle = -angle;
        }
        return angle;
    }
}
