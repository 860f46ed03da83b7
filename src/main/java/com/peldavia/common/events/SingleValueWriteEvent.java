package com.peldavia.common.events;

/**
 * Event is sent when a single value, e.g. after changing a setting, has been transferred to the
 * controller
 */

public class SingleValueWriteEvent {

    public Boolean result;

    /**
     * Boxed Boolean, so the result may also be null besides true and false.
     */
    public SingleValueWriteEvent(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }
}
