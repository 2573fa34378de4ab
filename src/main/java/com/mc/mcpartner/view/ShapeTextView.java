/*
 * Gives the text view a state-dependent background built from XML attributes: a normal shape with
 * fill and stroke, plus pressed and selected fills sharing its shape and corners. The attributes
 * are read only in the two-argument constructor, and setStrokeColor rebuilds the whole background
 * so a new stroke color takes effect at run time.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mc.mcpartner.R;

/**
 * 自定义TextView
 */
public class ShapeTextView extends AppCompatTextView {

    private int shape;
    private int solidColor;
    private int pressedColor;
    private int selectedColor;
    private float cornerRadius;
    private int strokeColor;
    private int strokeWidth;


    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        init(mContext,attrs);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        // Read by position within the ShapeTextView styleable array; fill and stroke default to
        // transparent, the pressed and selected colors to white, and shape 0 means a rectangle.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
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

    /**
     * Stores the new color and builds a fresh background; only the normal state carries a stroke,
     * so pressed and selected look the same before and after.
     */
    public void setStrokeColor(int strokeColor){
        this.strokeColor = strokeColor;
        setDrawable();
    }

    private void setDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(shape);
        normalDrawable.setColor(solidColor);
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setStroke(strokeWidth, strokeColor);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(shape);
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(cornerRadius);
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(shape);
        selectedDrawable.setColor(selectedColor);
        selectedDrawable.setCornerRadius(cornerRadius);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // -1 is opaque white, the default, so a pressed entry is added only for a non-white
        // pressed color; the same rule holds for selected below. Pressed and selected shapes have
        // no stroke.
        if(pressedColor!=-1){
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if(selectedColor!=-1){
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        }
        // Entries match in the order added, so pressed wins over selected, and this catch-all
        // empty state must stay last.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        setBackground(stateListDrawable);
    }
}
