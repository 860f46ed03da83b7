/*
 * Has no fields, so an instance signals only through its type.
 */
package com.peldavia.common.events;

public class VersionNotAllowedEvent {

    public VersionNotAllowedEvent() {
    }
}
