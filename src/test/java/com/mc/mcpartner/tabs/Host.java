package com.mc.mcpartner.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;

/** Hosts a tab fragment in a plain activity, the way MainActivity adds it to its frame. */
final class Host {

    private Host() {
    }

    static <T extends Fragment> T show(FragmentActivity activity, T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static FragmentActivity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }
}
