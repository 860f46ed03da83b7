package com.peldavia.common.events;

import com.peldavia.model.entities.ControllerIp;

/**
 * Whenever the user wants to connect to an controller.
 */

public class ControllerConnectionRequestEvent {

    ControllerIp controller;

    /**
     * The controller is stored as given; null is not rejected here.
     */
    public ControllerConnectionRequestEvent(ControllerIp controller) {
        this.controller = controller;
    }

    public ControllerIp getController() {
        return controller;
    }
}
