/*
 * A static page whose only setup is sizing its status-bar placeholder; the layout is set before
 * the base class inflates it.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mc.mcpartner.R;

/**
 * 任你贷"我的"页面，静态页。
 */
public class RndOwnFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_rnd_own);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Runs inside the base onCreateView after inflation, so the placeholder view can already
        // be found.
        setTransparentStatusBar(true, findViewById(R.id.status_view));
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View view) {

    }
}
