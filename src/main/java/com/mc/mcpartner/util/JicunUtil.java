/*
 * Mutable list-item holder with a checked flag and a quantity kept as a string.
 */
package com.mc.mcpartner.util;

/**
 * 库存列表项：是否选中、数量
 */
public class JicunUtil {

    private boolean check;
    private String number;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
