/*
 * Holds the server host, read from a system property with a local default, and the service base
 * addresses built from it once at class load, so later changes to host do not reach them.
 */
package com.mc.mcpartner.util;

public class Constants {

    /** 服务器地址，由设置 mcpartner.server 指定，默认本机 */
    public static String host = System.getProperty("mcpartner.server", "http://127.0.0.1:8080");
    public static String service_1 = host + "/McangPartner/";
    public static String service_2 = host + "/api2/";
    public static String service_3 = host + "/h5/";
    public static String service_4 = host + "/upload/img";
    public static String service_5 = host + "/s5";
    public static String service_6 = host + "/s6";
    public static boolean isdebug = false;
}
