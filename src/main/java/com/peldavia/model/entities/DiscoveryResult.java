/*
 * Carries the controllers found by a discovery run, a status code and an optional error message.
 * The success factory leaves the message null, and the fail factory guarantees a non-null list.
 */
package com.peldavia.model.entities;

import java.util.ArrayList;

public class DiscoveryResult {

    /**
     * Status codes; only RESULT_OK is set by success.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_TIMOUT_ERROR = 1;
    public static final int RESULT_IO_ERROR = 2;
    public static final int RESULT_UNKNOWN_HOST = 3;
    public static final int RESULT_PARSE_ERROR = 4;

    private ArrayList<ControllerIp> foundController;
    private int status;
    private String errorMessage;

    private DiscoveryResult(ArrayList<ControllerIp> foundController, int status, String errorString) {
        this.foundController = foundController;
        this.status = status;
        this.errorMessage = errorString;
    }

    /**
     * Leaves errorMessage null and stores the list as given, even if it is null.
     */
    public DiscoveryResult(ArrayList<ControllerIp> foundController, int status) {
        this.foundController = foundController;
        this.status = status;
    }

    public static DiscoveryResult success(ArrayList<ControllerIp> foundController) {
        return new DiscoveryResult(foundController, DiscoveryResult.RESULT_OK);
    }

    /**
     * @param foundController might be null
     */
    public static DiscoveryResult fail(ArrayList<ControllerIp> foundController, int status, String errorString) {
        // Replacing null with an empty list means a result built by fail never returns null from
        // getFoundController.
        if (foundController == null) foundController = new ArrayList<>();
        return new DiscoveryResult(foundController, status, errorString);
    }

    public ArrayList<ControllerIp> getFoundController() {
        return foundController;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
