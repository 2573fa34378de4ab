/*
 * Checked exception holding just a message string, without any cause.
 */
package com.belleria.faceu.sdk.common.inf.exception;

public class PermissionException extends Exception {

    public PermissionException(String message) {
        super(message);
    }
}
