/*
 * Gives the edit text a background shape built once from XML attributes: fill color, corner radius
 * and stroke. Only the two-argument constructor reads them; the other constructors leave the
 * default background.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.mc.mcpartner.R;

/**
 * 自定义EditText
 */
public class ShapeEditText extends AppCompatEditText {

    private int shape;
    private int solidColor;
    private int pressedColor;
    private int selectedColor;
    private float cornerRadius;
    private int strokeColor;
    private int strokeWidth;


    public ShapeEditText(Context context) {
        super(context);
    }

    public ShapeEditText(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        init(mContext,attrs);
    }

    public ShapeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        // Values are read by position within the ShapeEditText styleable array; fill and stroke
        // default to transparent, corner radius and stroke width to 0, and shape 0 means a
        // rectangle.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeEditText);
        shape = array.getInt(3,0);
        solidColor = array.getColor(4, getResources().getColor(R.color.transparent));
        pressedColor = array.getColor(1, Color.WHITE);
        selectedColor = array.getColor(2, Color.WHITE);
        cornerRadius = array.getDimension(0,0);
        strokeColor = array.getColor(5, getResources().getColor(R.color.transparent));
        strokeWidth = (int) array.getDimension(6,0);
        array.recycle();
        setDrawable();
    }

    private void setDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(shape);
        normalDrawable.setColor(solidColor);
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);
        // One drawable serves every state, so focus or a press leaves the background unchanged.
        setBackground(normalDrawable);
    }
}
