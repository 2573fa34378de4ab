/*
 * Connects FeedbackActivity to its layout with ButterKnife helpers. It fills et_feedback and makes
 * a click on tv_submit call submit(). unbind undoes both and may run only once.
 */
package com.mc.mcpartner.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mc.mcpartner.R;
import com.mc.mcpartner.view.ShapeEditText;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View view7f090423;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Uses the window's decor view as the root in which both views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.et_feedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'et_feedback'", ShapeEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submit'");
    view7f090423 = view;
    // The debouncing listener drops a second click that arrives right after the first, so submit
    // is not run twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_feedback = null;

    view7f090423.setOnClickListener(null);
    view7f090423 = null;
  }
}
