package com.belleria.faceu.sdk.common;

/** SDK-wide settings: the name of the native library that the detection engines use. */
public class Constant {

    private static String libName;

    public static void setLibName(String name) {
        libName = name;
    }

    public static String getLibName() {
        return libName;
    }
}
