/*
 * An edit text that hides its own text and draws a fixed row of six cells, with one filled dot per
 * character typed. The constructor turns off the cursor and the long-press menu. onDraw never
 * calls super, so the normal text rendering is replaced entirely by the white background, the
 * border, the cell dividers and the dots.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 支付密码输入框：画6个格子，每输入一位显示一个圆点
 */
public class PasswordEditTextView extends AppCompatEditText {

    /**
     * Number of cells drawn; characters beyond this count get no dot.
     */
    private static final int LENGTH = 6;
    private Paint borderPaint;
    private Paint dotPaint;

    public PasswordEditTextView(Context context) {
        this(context, null);
    }

    public PasswordEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#333333"));
        setCursorVisible(false);
        setLongClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Cells share the width equally: a 600 px wide view gives 100 px cells, with dividers at
        // 100, 200, 300, 400 and 500.
        float cell = (float) w / LENGTH;
        canvas.drawColor(Color.WHITE);
        // The border is inset by 1 px so the 2 px stroke is not clipped at the view edges.
        canvas.drawRect(1, 1, w - 1, h - 1, borderPaint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, h, borderPaint);
        }
        int count = Math.min(getText() == null ? 0 : getText().length(), LENGTH);
        // The dot radius is an eighth of the smaller of cell width and height, so 100 px cells at
        // 60 px tall give 7.5 px dots, each centred in its cell.
        float radius = Math.min(cell, h) / 8;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cell * i + cell / 2, h / 2f, radius, dotPaint);
        }
    }
}
