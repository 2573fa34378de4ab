/*
 * A horizontal scroll view that lays out every adapter item in one inner horizontal LinearLayout,
 * with no recycling beyond passing each existing child back to getView. The observer refills the
 * row on any data change, and setAdapter moves it from the old adapter to the new one.
 */
package com.mc.mcpartner.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的每一项横向排开，可左右滑动
 */
public class HorizontialListView extends HorizontalScrollView {

    private LinearLayout container;
    private ListAdapter adapter;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontialListView(Context context) {
        this(context, null);
    }

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The inner row is the scroll view's only direct child, which HorizontalScrollView
        // requires.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fillItems() {
        // A null adapter gives a count of 0, which removes every child.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The existing child at the same index is offered for reuse as convertView.
            android.view.View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            android.view.View item = adapter.getView(i, old, container);
            // A different view replaces the old child at index i, while a reused view stays where
            // it is.
            if (item != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(item, i);
            }
        }
        // Trims children past the new count; for example, 5 children and 3 items removes index 3
        // twice.
        while (container.getChildCount() > count) {
            container.removeViewAt(count);
        }
    }
}
