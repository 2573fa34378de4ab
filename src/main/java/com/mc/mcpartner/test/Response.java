/*
 * Holds an integer code and a string content as a plain mutable value object with getters and
 * setters.
 */
package com.mc.mcpartner.test;

public class Response {

    private int code;
    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
