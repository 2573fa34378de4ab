/*
 * Mutable list-item holder for a number string, a checked flag and an int position, with plain
 * getters and setters.
 */
package com.mc.mcpartner.util;

/**
 * 机具列表项：机具号、是否选中、所在页签
 */
public class StatusBean {

    private String number;
    private boolean checked;
    private int position;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
