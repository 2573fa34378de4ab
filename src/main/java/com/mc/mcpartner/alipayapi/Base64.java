/*
 * Wraps the platform encoder with NO_WRAP, giving one line with no breaks.
 */
package com.mc.mcpartner.alipayapi;

/**
 * Base64编码（无换行）
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
