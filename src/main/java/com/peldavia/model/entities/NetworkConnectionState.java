/*
 * Snapshot of the connection state of four nodes (tablet, router, cloud and boiler) plus a
 * direct-connection flag. The no-argument constructor leaves every node null. Both constructors
 * leave isDirectConnection false until setDirectConnection is called.
 */
package com.peldavia.model.entities;

public class NetworkConnectionState {
    private  boolean isDirectConnection;
    private ConnectionNodeState tabletState;
    private ConnectionNodeState cloudState;
    private ConnectionNodeState routerState;
    private ConnectionNodeState boilerState;

    /**
     * The parameters run tablet, router, cloud, boiler, which differs from the field order.
     * Swapping router and cloud at a call site still compiles but mixes up the states.
     */
    public NetworkConnectionState(ConnectionNodeState tablet, ConnectionNodeState router, ConnectionNodeState cloud, ConnectionNodeState boiler) {
        this.tabletState = tablet;
        this.cloudState = cloud;
        this.routerState = router;
        this.boilerState = boiler;
    }
    public NetworkConnectionState() {
    }

    public ConnectionNodeState getTabletState() {
        return tabletState;
    }

    public ConnectionNodeState getCloudState() {
        return cloudState;
    }

    public ConnectionNodeState getRouterState() {
        return routerState;
    }

    public ConnectionNodeState getBoilerState() {
        return boilerState;
    }

    public void setTabletState(ConnectionNodeState tabletState) {
        this.tabletState = tabletState;
    }

    public void setCloudState(ConnectionNodeState cloudState) {
        this.cloudState = cloudState;
    }

    public void setRouterState(ConnectionNodeState routerState) {
        this.routerState = routerState;
    }

    public void setBoilerState(ConnectionNodeState boilerState) {
        this.boilerState = boilerState;
    }

    public boolean isDirectConnection() {
        return isDirectConnection;
    }

    public void setDirectConnection(boolean directConnection) {
        isDirectConnection = directConnection;
    }
}
