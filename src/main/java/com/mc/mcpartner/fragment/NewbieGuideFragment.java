/*
 * Inflates one of three guide-page layouts, chosen by index, which the host sets through setIndex
 * before the view is created.
 */
package com.mc.mcpartner.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mc.mcpartner.R;

public class NewbieGuideFragment extends Fragment {

    private View view;
    /**
     * Defaults to the first page. The value is saved in onSaveInstanceState and read back in
     * onCreateView, so a recreated fragment shows the same page. Any value other than 1 to 3
     * leaves view unchanged, which is null on first creation.
     */
    private int index = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", index);
        }
        switch (index) {
            case 1:
                view = inflater.inflate(R.layout.fragment_newbie1, null);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_newbie2, null);
                break;
            case 3:
                view = inflater.inflate(R.layout.fragment_newbie3, null);
                break;
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
