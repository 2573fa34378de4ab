/*
 * Binds RefereesActivity to its layout. The constructor looks up five views by id into the
 * activity's fields and attaches debouncing click listeners: tv_wx calls addWx and tv_call calls
 * call. The two clicked views are kept in fields so that unbind can remove their listeners. unbind
 * clears every reference and only works once.
 */
package com.mc.mcpartner.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mc.mcpartner.R;
import com.mc.mcpartner.view.CircleImageView;

public class RefereesActivity_ViewBinding implements Unbinder {
  private RefereesActivity target;

  private View view2131297354;

  private View view2131297176;

  public RefereesActivity_ViewBinding(RefereesActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RefereesActivity_ViewBinding(final RefereesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type. The quoted
    // string names the field in that error.
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", CircleImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_zftIdentity = Utils.findRequiredViewAsType(source, R.id.tv_zftIdentity, "field 'tv_zftIdentity'", TextView.class);
    target.tv_hkIdentity = Utils.findRequiredViewAsType(source, R.id.tv_hkIdentity, "field 'tv_hkIdentity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_wx, "method 'addWx'");
    view2131297354 = view;
    // DebouncingOnClickListener drops clicks that arrive right after one already handled, so a
    // double tap does not run addWx or call twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_call, "method 'call'");
    view2131297176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.call();
      }
    });
  }

  @Override
  public void unbind() {
    RefereesActivity target = this.target;
    // target is nulled below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_zftIdentity = null;
    target.tv_hkIdentity = null;

    // Detaching the listeners drops their references to the activity along with the views.
    view2131297354.setOnClickListener(null);
    view2131297354 = null;
    view2131297176.setOnClickListener(null);
    view2131297176 = null;
  }
}
