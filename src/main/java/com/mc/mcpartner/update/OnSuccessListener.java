/*
 * Receives the Request; its getContent() yields the cached or fresh response text.
 */
package com.mc.mcpartner.update;

public interface OnSuccessListener {

    void onSuccess(Request request);
}
