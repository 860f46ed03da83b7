/*
 * Declares two int constants, 0 for a tablet and 1 for a controller, used as network types.
 */
package com.peldavia.v7pelletburner.model;

public interface INetworkState {
    int TYPE_TABLET = 0;
    int TYPE_CONTROLLER = 1;
}
