package com.mc.mcpartner.tabs;

import com.mc.mcpartner.activity.MainActivity;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts the main screen after login, as LoginActivity does, and opens one of its tabs. */
final class Host {

    private Host() {
    }

    static MainActivity main(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tab).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
