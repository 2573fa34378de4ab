/*
 * Joins any values with StringBuilder.append, so null becomes "null" and numbers become their
 * decimal text.
 */
package com.mc.mcpartner.util;

public class Util {

    public static String stringAdd(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
