/*
 * Checked exception that carries a message and, optionally, the underlying cause that triggered
 * it.
 */
package com.peldavia.networking.exception;

public class ControllerNotFoundException extends Exception {
    public ControllerNotFoundException(String message) {
        super(message);
    }

    public ControllerNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
