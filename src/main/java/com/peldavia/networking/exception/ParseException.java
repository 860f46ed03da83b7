/*
 * Checked exception whose constructors also hand the message to the shared Logs singleton, so
 * creating one logs it.
 */
package com.peldavia.networking.exception;

import com.peldavia.common.logging.Logs;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
        Logs.getInstance().createLog(message);
    }
    public ParseException(String message, Exception ex) {
        super(message, ex);
        Logs.getInstance().createLog(message);
    }
}
