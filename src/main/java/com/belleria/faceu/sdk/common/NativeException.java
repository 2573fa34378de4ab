package com.belleria.faceu.sdk.common;

/** Thrown by the detection engines when a frame cannot be processed. */
public class NativeException extends Exception {

    public NativeException(String message) {
        super(message);
    }
}
