/*
 * Static screen that inflates fragment_rnd_quan and only makes the status bar transparent using
 * status_view. It finds no views, adds no listeners and handles no clicks.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mc.mcpartner.R;

public class RndQuanFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_rnd_quan);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // initView is empty, so status_view is looked up here instead.
        setTransparentStatusBar(true, findViewById(R.id.status_view));
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View view) {

    }
}
