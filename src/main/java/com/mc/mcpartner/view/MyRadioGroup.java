/*
 * Keeps RadioButtons mutually exclusive even when they sit inside nested layouts below this
 * LinearLayout. Binding walks the view tree after inflation and for each child added, attaching
 * one shared listener to every RadioButton it reaches. When a button turns on, setCheckedId
 * records its id, walks the whole tree again to switch every other button off, then notifies the
 * group listener. The protectFromCheckedChange flag is raised during that walk, so the unchecks it
 * causes never re-enter the selection logic.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以嵌套布局的RadioGroup：子布局里的RadioButton也互斥选中
 */
public class MyRadioGroup extends LinearLayout {

    /**
     * Stays View.NO_ID until a button is found checked or turns on; nothing in this class sets it
     * back to NO_ID.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Set only while setCheckedId unchecks the other buttons; childListener ignores every change
     * while it is true.
     */
    private boolean protectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a button turning on changes the selection, because turning off is just the side
            // effect of another button being chosen.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the children inflated from XML, including RadioButtons nested in sub-layouts; a
        // listener set again on an already bound button simply replaces the same one.
        bind(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Children added in code are bound too, so a checked button added here takes over the
        // selection.
        bind(child);
    }

    private void bind(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            // A button that arrives already checked becomes the selection and unchecks earlier
            // ones, so among several pre-checked buttons the last one bound wins.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    /**
     * The id is stored before the others are unchecked and the listener runs last, so it sees a
     * single checked button; with A, B and C and B tapped, A and C are unchecked and the listener
     * gets B's id.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        protectFromCheckedChange = true;
        uncheckOthers(this, id);
        protectFromCheckedChange = false;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(View view, int id) {
        if (view instanceof RadioButton) {
            // Matching is by id, so each button needs its own distinct id for the exclusivity to
            // hold.
            if (view.getId() != id) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), id);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
