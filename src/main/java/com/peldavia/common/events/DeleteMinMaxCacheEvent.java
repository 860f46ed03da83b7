/*
 * Has no fields, so an instance carries meaning only through its class.
 */
package com.peldavia.common.events;

public class DeleteMinMaxCacheEvent {
    public DeleteMinMaxCacheEvent() { }
}
