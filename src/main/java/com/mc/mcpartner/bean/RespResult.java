package com.mc.mcpartner.bean;

/**
 * Plain holder for a response with a code string and a content string, each read and written
 * through its getter and setter.
 */
public class RespResult {

    private String code;
    private String content;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
