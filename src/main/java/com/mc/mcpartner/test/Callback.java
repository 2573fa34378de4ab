/*
 * Carries a request's outcome as text, split into success and failure.
 */
package com.mc.mcpartner.test;

public interface Callback {

    void onSuccess(String content);

    void onFail(String content);
}
