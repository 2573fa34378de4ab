/*
 * Base for presenters that hold their view through a weak reference, so a pending request cannot
 * keep it alive; cancel() makes only the next isViewActive() check fail.
 */
package com.mc.mcpartner.test;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<View> {
    private WeakReference<View> mView;

    private boolean isCancel;

    public BasePresenter(View view) {
        this.mView = new WeakReference<>(view);
    }

    protected boolean isViewActive() {
        // view已被回收或调用过cancel()时返回false，每次检查后重置取消标记
        boolean viewActive = mView.get() != null && !isCancel;

        isCancel = false;
        return viewActive;
    }

    protected View getView() {
        return mView.get();
    }

    public void cancel() {
        isCancel = true;
    }
}
