/*
 * Stand-in for APICloud's host web view (com.uzmap.pkg.uzcore), which is not served here. The
 * host loads modules for its web app; this stand-in only carries the context a module runs in.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
