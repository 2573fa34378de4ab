/*
 * Base for fragments that inflate the layout chosen through setContentView, bind it with
 * ButterKnife and register with the default EventBus. onCreateView runs the hooks in a fixed
 * order: initPresenter, initView, initData, addListener, then onUserVisible if the fragment is
 * already visible. setUserVisibleHint calls onUserVisible again later, but only while the root
 * view exists. onDestroyView unregisters, unbinds and drops the root view, so findViewById cannot
 * be used after it.
 */
package com.mc.mcpartner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mc.mcpartner.util.AppUtil;
import com.mc.mcpartner.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 子类在onCreateView里先调用setContentView，再调用super.onCreateView
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected Activity activity;
    protected SharedPreferences sp;
    protected String merId;
    /**
     * Zero until setContentView is called, and onCreateView inflates whatever value it holds.
     */
    private int layoutRes;
    /**
     * Null before inflation and after onDestroyView; setUserVisibleHint checks it so that
     * onUserVisible is skipped when there is no view.
     */
    private View rootView;
    private Unbinder unbinder;
    private Toast toast;

    protected void setContentView(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        context = activity;
        sp = context.getSharedPreferences("mchb", Context.MODE_PRIVATE);
        merId = sp.getString("merId", "");
        rootView = inflater.inflate(layoutRes, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The check stops a recreated view from registering the same instance twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initPresenter();
        initView();
        initData();
        addListener();
        // Covers a fragment that is already visible when its view is created; later visibility
        // changes arrive through setUserVisibleHint.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            onUserVisible();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    protected void initPresenter() {
    }

    protected void initView() {
    }

    protected abstract void initData();

    protected void addListener() {
    }

    /**
     * 页面对用户可见时调用
     */
    protected void onUserVisible() {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Sizes a placeholder view to the status bar height on Lollipop and later; otherwise the view
     * keeps its layout height.
     */
    public void setTransparentStatusBar(boolean onOff, View statusBarView) {
        if (onOff && statusBarView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = AppUtil.getStatusBarHeight();
            statusBarView.setLayoutParams(params);
        }
    }

    public void toastShort(String message) {
        // A single Toast is reused, so a new message replaces the one already showing instead of
        // queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessageEvent(MessageEvent event) {
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        rootView = null;
        super.onDestroyView();
    }
}
