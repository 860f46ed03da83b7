/*
 * Holds no data, so an instance signals only by its type.
 */
package com.peldavia.common.events;

public class ControllerConnectedEvent {

    public ControllerConnectedEvent() {
    }
}
