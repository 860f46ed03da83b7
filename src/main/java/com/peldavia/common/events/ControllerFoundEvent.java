package com.peldavia.common.events;

import com.peldavia.model.entities.ControllerIp;

/**
 * Controller has been found while scanning for controllers
 */

public class ControllerFoundEvent {
    public ControllerIp contoller;

    /**
     * Holds one controller found during a scan; null is not rejected here.
     */
    public ControllerFoundEvent(ControllerIp contoller) {
        this.contoller = contoller;
    }

    public ControllerIp getContoller() {
        return contoller;
    }
}
