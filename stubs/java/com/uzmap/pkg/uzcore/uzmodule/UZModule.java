/* Stand-in for APICloud's module base class: the host creates a module for its web view. */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    /** Called by the host when the web app is closed. */
    protected void onClean() {
    }
}
