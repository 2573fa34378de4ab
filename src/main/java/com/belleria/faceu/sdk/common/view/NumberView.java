/*
 * Draws a horizontal row of numbered step circles joined by short connectors and shows which steps
 * come before the current index. setLength and setIndex store the step count and the current step
 * and request a redraw. onDraw takes the circle size from the view height, lays out the row, and
 * scrolls it so the current step stays in view when the row is wider than the view.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class NumberView extends View {

    private int length = 0;
    private int index = 0;
    private int firstX = 0;
    private int offsetX = 0;
    private int padding = 50;
    private int size = 30;

    Paint paint = new Paint();
    private int color_blue;
    private int color_white;
    private int color_gray;
    private LinearGradient mLinearGradient;


public NumberView(Context context) {
    this(context, null);
}

public NumberView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
}

public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setAlpha(0);
    paint.setTextAlign(Paint.Align.CENTER);


    color_blue = Color.parseColor("#12ADDD");
    color_white = Color.parseColor("#ffffff");
    color_gray = Color.parseColor("#cfcfcf");
    mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, new int[]{0xff4ba7e4, 0xff5cd0cf},null, Shader.TileMode.REPEAT);

}

public void setLength(int length) {
    this.length = length;
    if (length > 0) {
        invalidate();
    }
}

public int getIndex() {
    return index;
}

/**
 * Accepts 0 up to length inclusive, and index == length marks every step as passed. An unchanged
 * value skips the redraw.
 */
public void setIndex(int i) {
    if (i > length) {
        return;
    }
    if (i == index) {
        return;
    }
    index = i;
    invalidate();
}

@Override
protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (length == 0) {
        return;
    }

    // The circle diameter follows the view height, and the gap is always 160px, whatever padding
    // held before.
    size = getHeight();
    padding = 160;

    // Total row width: a height of 60 and a length of 3 give 60 + 2*220 = 500.
    int numberLength = size + (length-1) * (padding + size);
    int selectX = index * (padding + size);
    // firstX is the centre of the first circle. An overwide row is shifted to centre the current
    // circle and then clamped: with width 1080, size 60 and length 10 (row 2040), index 0 gives
    // 540, clamped to 30, and index 9 gives -1440, clamped to -930, which puts the last centre at
    // 1050.
    if (numberLength > getWidth()) {
        firstX = getWidth()/2 - selectX;
        if (firstX > size / 2) {
            firstX = size / 2;
        } else if (firstX - size / 2 + numberLength < getWidth()) {
            firstX = getWidth() - numberLength + size / 2;
        }
    } else {
        // A row that fits is centred: a 500px row in a 1080px view gives a first centre of 320.
        firstX = (getWidth() - numberLength) / 2 + size / 2;
    }

    for (int i = 0; i < length; i++) {

        // 超出边界不用绘制了
        if (firstX + size / 2 < 0 || firstX - size / 2 > getWidth()) {
            firstX += (size + padding);
            continue;
        }

        paint.setColor(color_blue);
        canvas.drawCircle(firstX, size/2, size/2, paint);

        // Steps before index stay blue, and the current and later steps are repainted gray.
        if (i >= index) {
            paint.setColor(color_gray);
        }
        canvas.drawCircle(firstX, size/2, size/2, paint);

        paint.setTextSize(size - 15);

        if (i < length -1) {
            paint.setColor(color_white);
            // Draws a 60px white connector centred in the gap to the next circle.
            canvas.drawLine(firstX+size/2+padding/2-30, size/2, firstX+size/2+padding/2+30, size/2, paint);
        }

        if (i < index) {
            paint.setColor(color_gray);
        } else {
            paint.setColor(color_blue);
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // This baseline centres the text's top-to-bottom extent within the circle.
        float y = size - (size - fontTotalHeight) / 2 - fontMetrics.bottom;

        paint.setColor(color_white);
        canvas.drawText("" + (i + 1), firstX, y, paint);

        // 跳到下一个点
        firstX += (size + padding);
    }
}
}
