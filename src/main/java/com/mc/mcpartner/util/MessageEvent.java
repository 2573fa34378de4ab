/*
 * Immutable event carrying a message string and optional data; the data stays null when the
 * one-argument constructor is used.
 */
package com.mc.mcpartner.util;

public class MessageEvent {

    private String message;
    private Object data;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, Object data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
