package com.belleria.faceu.sdk.common;

/**
 * Stand-in for the SDK's native-engine exception (the JNI library libzqzn_faceu_auth.so is not
 * available here): thrown by the detection engines when a frame cannot be processed.
 */
public class NativeException extends Exception {

    public NativeException(String message) {
        super(message);
    }
}
