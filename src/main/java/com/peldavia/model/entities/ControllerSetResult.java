/*
 * Records the outcome of a ControllerSetRequest: either a success flag, or a failure together with
 * its exception.
 */
package com.peldavia.model.entities;

public class ControllerSetResult {

    private ControllerSetRequest request;
    private boolean result;
    private Exception exception;

    public ControllerSetResult(ControllerSetRequest request, boolean result){
        this.request = request;
        this.result = result;
    }

    /**
     * Always records failure; the boolean constructor leaves exception null.
     */
    public ControllerSetResult(ControllerSetRequest request, Exception e){
        this.request = request;
        this.result = false;
        this.exception = e;
    }

    public ControllerSetRequest getRequest() {
        return request;
    }

    public boolean isResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
