/*
 * Builds the check box's button image from XML attributes: an unchecked shape with fill, stroke
 * and size, and a checked shape filled with the checked color. Only the two-argument constructor
 * reads the attributes and installs the drawable; the other constructors keep the default button.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.mc.mcpartner.R;

/**
 * 自定义Checkbox
 */
public class ShapeCheckBox extends AppCompatCheckBox {

    private int shape;
    private int solidColor;
    private int checkedColor;
    private float cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private int widthSize;
    private int heightSize;

    public ShapeCheckBox(Context context) {
        super(context);
    }

    public ShapeCheckBox(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        init(mContext,attrs);
    }

    public ShapeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by position within the ShapeCheckBox styleable array; fill and
        // stroke default to transparent, the checked color to white, and shape 0, which
        // GradientDrawable treats as a rectangle.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeCheckBox);
        shape = array.getInt(3,0);
        solidColor = array.getColor(6, getResources().getColor(R.color.transparent));
        checkedColor = array.getColor(0, Color.WHITE);
        cornerRadius = array.getDimension(1,0);
        strokeColor = array.getColor(7, getResources().getColor(R.color.transparent));
        strokeWidth = (int) array.getDimension(8,0);
        widthSize = (int) array.getDimension(5,0);
        heightSize = (int) array.getDimension(4,0);
        array.recycle();
        setDrawable();
    }

    private void setDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(shape);
        normalDrawable.setColor(solidColor);
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);
        // Sets the drawable's intrinsic size, which decides how large the button is drawn.
        normalDrawable.setSize(widthSize, heightSize);
        GradientDrawable checkedDrawable = new GradientDrawable();
        checkedDrawable.setShape(shape);
        checkedDrawable.setColor(checkedColor);
        checkedDrawable.setCornerRadius(cornerRadius);
        checkedDrawable.setSize(widthSize, heightSize);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // -1 is opaque white, the default checked color, so when no checked color is set, or white
        // is given, no checked state is added and the unchecked shape shows in both states.
        if(checkedColor!=-1){
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        }
        // The empty state set matches any state, so it must be added last; StateListDrawable uses
        // the first entry that matches.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        setButtonDrawable(stateListDrawable);
    }
}
