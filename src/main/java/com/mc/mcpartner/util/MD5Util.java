/*
 * Returns the MD5 digest of text, encoded with the given charset, as 32 lowercase hex characters,
 * two per byte. An unknown charset is rethrown unchecked.
 */
package com.mc.mcpartner.util;

import java.security.MessageDigest;

public class MD5Util {

    public static String MD5Encode(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
