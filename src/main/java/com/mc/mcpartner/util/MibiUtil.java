/*
 * Holds three fixed integer multipliers as public constants.
 */
package com.mc.mcpartner.util;

/**
 * 米币换算倍数
 */
public class MibiUtil {

    public static final int QPOSMibi = 100;
    public static final int POSMibi = 200;
    public static final int QRPOSMibi = 100;
}
