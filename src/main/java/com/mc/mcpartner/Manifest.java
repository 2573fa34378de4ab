/*
 * Holds the custom permission name string as a compile-time constant.
 */
package com.mc.mcpartner;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.mc.mcpartner.permission.JPUSH_MESSAGE";
    }

}
