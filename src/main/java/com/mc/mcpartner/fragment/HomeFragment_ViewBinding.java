package com.mc.mcpartner.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.loopj.android.image.SmartImageView;
import com.mc.mcpartner.R;
import com.mc.mcpartner.view.IndicatorView;
import com.mc.mcpartner.view.ShapeTextView;
import com.mc.mcpartner.view.WrapContentGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View msgView;
  private View gridItemsView;
  private View partnerLevelView;
  private View notifyView;
  private View creditView;
  private View kefuCenterView;
  private View safeView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.view_status = Utils.findRequiredView(source, R.id.view_status, "field 'view_status'");
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_msg, "field 'iv_msg' and method 'onViewClicked'");
    target.iv_msg = Utils.castView(view, R.id.iv_msg, "field 'iv_msg'", ImageView.class);
    msgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tv_unReadNumber = Utils.findRequiredViewAsType(source, R.id.tv_unReadNumber, "field 'tv_unReadNumber'", ShapeTextView.class);
    target.iv_banner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'iv_banner'", SmartImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.indicatorView, "field 'indicatorView'", IndicatorView.class);
    target.tv_notify = Utils.findRequiredViewAsType(source, R.id.tv_notify, "field 'tv_notify'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gridView, "field 'gridView' and method 'onItemClick'");
    target.gridView = Utils.castView(view, R.id.gridView, "field 'gridView'", WrapContentGridView.class);
    gridItemsView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_partnerLevel, "field 'iv_partnerLevel' and method 'onViewClicked'");
    target.iv_partnerLevel = Utils.castView(view, R.id.iv_partnerLevel, "field 'iv_partnerLevel'", ImageView.class);
    partnerLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_notify, "method 'onViewClicked'");
    notifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_credit, "method 'onViewClicked'");
    creditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_kefuCenter, "method 'onViewClicked'");
    kefuCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_safe, "method 'onViewClicked'");
    safeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_status = null;
    target.tv_title = null;
    target.iv_msg = null;
    target.tv_unReadNumber = null;
    target.iv_banner = null;
    target.viewPager = null;
    target.indicatorView = null;
    target.tv_notify = null;
    target.gridView = null;
    target.refreshLayout = null;
    target.iv_partnerLevel = null;

    msgView.setOnClickListener(null);
    msgView = null;
    ((AdapterView<?>) gridItemsView).setOnItemClickListener(null);
    gridItemsView = null;
    partnerLevelView.setOnClickListener(null);
    partnerLevelView = null;
    notifyView.setOnClickListener(null);
    notifyView = null;
    creditView.setOnClickListener(null);
    creditView = null;
    kefuCenterView.setOnClickListener(null);
    kefuCenterView = null;
    safeView.setOnClickListener(null);
    safeView = null;
  }
}
