/*
 * Lays out a swipe-to-reveal row: the first child fills the view and the second sits just past its
 * right edge. A leftward drag slides both children together to expose the second. onTouchEvent
 * tracks the drag through downX, translationX and distanceX, and on release animates both children
 * fully open or closed; a press with no drag becomes a click. The view takes the first child's
 * size, so the second child starts outside the visible bounds.
 */
package com.mc.mcpartner.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class LeftSlidingLayout extends ViewGroup {
    private View contentView;//内容布局(必须第一个布局)
    private View menuView;//菜单布局(第二个布局)
    private int menuViewWidth;//菜单布局的宽度
    private float downX;//按下时刻的x轴坐标
    private float moveX;//移动时刻的x轴坐标
    private float distanceX;//滑动距离(正右负左)
    private boolean canMove;//是否可以移动
    private float translationX;//布局滑动偏移

    public LeftSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        contentView = getChildAt(0);
        menuView = getChildAt(1);
        setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView = getChildAt(0);
        menuView = getChildAt(1);
        int menu_left = contentView.getMeasuredWidth();
        int menu_top = 0;
        int menu_bottom = contentView.getMeasuredHeight();
        contentView.layout(menu_top, 0, menu_left, menu_bottom);
        menuViewWidth = menuView.getMeasuredWidth();
        menuView.layout(menu_left, menu_top, menu_left + menuViewWidth, menu_top + menuView.getMeasuredHeight());

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                translationX = contentView.getTranslationX();
                canMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                // Adding the translation captured on ACTION_DOWN makes a drag continue from the
                // current offset. With a 200px menu left open at -200, moving the finger 50px
                // right gives -150.
                distanceX = moveX - downX + translationX;
                // The 10px threshold is tested on the total offset, not on finger travel, so a row
                // that starts open passes it on the first move. Once set, canMove stays true until
                // the next press.
                if (Math.abs(distanceX) > 10) {
                    canMove = true;
                }
                // Clamps the offset to the range -menuViewWidth to 0, so the row never slides
                // right of rest or left of fully open.
                if (distanceX < -menuViewWidth) {
                    distanceX = -menuViewWidth;
                }
                if (distanceX > 0) {
                    distanceX = 0;
                }
                if (canMove) {
                    // Stops ancestors such as a scrolling list from taking the gesture once a
                    // horizontal drag is under way.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    contentView.setTranslationX(distanceX);
                    menuView.setTranslationX(distanceX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (canMove) {
                    // Snaps open when more than half the menu is showing. With a 200px menu, -150
                    // animates to -200 and -80 animates to 0.
                    if (Math.abs(distanceX) > menuViewWidth / 2) {
                        startAnimator(distanceX, -menuViewWidth);
                    } else {
                        startAnimator(distanceX, 0);
                    }
                } else {
                    performClick();
                }
                break;
        }
        return true;
    }

    private void startAnimator(float start, float end) {
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, "translationX", start, end);
        ObjectAnimator menuAnimator = ObjectAnimator.ofFloat(menuView, "translationX", start, end);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(contentAnimator).with(menuAnimator);
        animatorSet.start();
    }
}
