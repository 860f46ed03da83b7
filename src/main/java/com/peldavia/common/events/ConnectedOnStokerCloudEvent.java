package com.peldavia.common.events;

/**
 * Sent when connected on Stoker cloud
 */
public class ConnectedOnStokerCloudEvent {
}
