/*
 * Maps a device type number to a fixed goods id string; any type other than 1 or 2, including 0,
 * gets the default id.
 */
package com.mc.mcpartner.util;

public class PosUtil {

    /**
     * 机具类型对应的商品id
     */
    public static String getGoodsId(int type) {
        switch (type) {
            case 1:
                return "G1810171704361001";
            case 2:
                return "G2004130951451001";
            default:
                return "G1805221004581004";
        }
    }
}
