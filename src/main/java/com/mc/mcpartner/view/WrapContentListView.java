/*
 * Makes the list measure tall enough for all its items instead of scrolling, for use inside a
 * scrolling parent; the width spec passes through unchanged.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 适配布局
 */
public class WrapContentListView extends ListView {

	public WrapContentListView(Context context) {
		super(context);
	}

	public WrapContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec holds beside its mode;
		// AT_MOST with that limit lets the list take its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
