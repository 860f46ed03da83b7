/*
 * Wraps an ArrayList of ControllerIp that is stored by reference, not copied, so later changes to
 * the list show through getResult.
 */
package com.peldavia.common.events;

import com.peldavia.model.entities.ControllerIp;

import java.util.ArrayList;

/**
 * Discovery of active controllers is finished
 */

public class DiscoveryFinishedEvent {

    public ArrayList<ControllerIp> result;

    public DiscoveryFinishedEvent(ArrayList<ControllerIp> result) {
        this.result = result;
    }

    public ArrayList<ControllerIp> getResult() {
        return result;
    }
}
