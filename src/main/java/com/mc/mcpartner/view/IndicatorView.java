/*
 * Draws a horizontal row of count dot indicators, with the dot at currentPosition filled in the
 * theme colour and the others drawn as outlines. Each dot is size pixels wide, with a gap of one
 * size between dots. onMeasure reports the width that row needs, and each setter stores its value
 * and asks for a redraw.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mc.mcpartner.R;
import com.mc.mcpartner.util.AppUtil;

public class IndicatorView extends View {
    private Context context;//上下文
    private Paint paint;//画笔
    private int size;//尺寸
    private int count;//数量
    private int currentPosition;//当前位置

    public IndicatorView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Defaults are a 1dp stroke, 6dp dots and four dots, with the first dot selected.
     */
    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(AppUtil.dp2px(1));
        paint.setColor(getResources().getColor(R.color.themeColor));
        paint.setAntiAlias(true);

        setSize(AppUtil.dp2px(6));
        setCount(4);
        setCurrentPosition(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < count; i++) {
            if (currentPosition == i) {
                paint.setStyle(Paint.Style.FILL);//填充
                // Centre x is size/2 + 2*size*i, so with size 6 the dots sit at 3, 15, 27 and 39;
                // size/2 is integer division, so an odd size loses half a pixel.
                canvas.drawCircle(size / 2 + size * i * 2, size / 2, size / 2, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);//描边
                // The radius is cut by 0.5dp, half the 1dp stroke, so the outline stays inside the
                // same size-wide circle as a filled dot.
                canvas.drawCircle(size / 2 + size * i * 2, size / 2, size / 2 - AppUtil.dp2px(0.5f), paint);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        // Width is count dots plus count-1 gaps: four 6dp dots give (4*2-1)*6 = 42dp plus padding.
        // resolveSize then lets an EXACTLY spec replace this value or an AT_MOST spec cap it.
        width = getPaddingLeft() + getPaddingRight() + (count * 2 - 1) * size;
        height = getPaddingTop() + getPaddingBottom() + size;
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();//刷新
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();//刷新
    }

    /**
     * Any int is accepted; a value outside 0..count-1 matches no dot, so every dot is drawn as an
     * outline.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();//刷新
    }
}
