/*
 * Polls a controller through a shared UDPService and caches the results in three kinds of menu:
 * one operation menu, one advanced operation menu, and one setup menu for each name from
 * getSetupMenuStrings. retrieveValues runs one polling pass. It fetches both operation menus, then
 * each setup menu while connected, then notifies value listeners and the completion listener. Each
 * successful fetch marks the model connected, which resets the error count. Exceptions from the
 * pass, and errors from the communication client's onError callback, both go through handleError,
 * which declares the model disconnected once the count passes RETRIES. The pauseCommunication and
 * valueJustSet flags gate both fetching and notification.
 */
package com.peldavia.controller.models;

import android.os.SystemClock;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.ControllerClock;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ControllerModel implements NBEControllerClient.OnCommunicationErrorListener {


    /**
     * Because handleError checks errorCouont > RETRIES, the model disconnects on the seventh error
     * counted since the last successful fetch.
     */
    final int RETRIES =  6;
    AllDataFetchedListener allDataFetchedListener;
    ControllerClock controllerClock;
    OperationMenu operationMenu;

    /**
     * While true, each fetch method only logs and skips its request, and notifyListeners returns
     * at once.
     */
    boolean pauseCommunication;
    /**
     * One-shot flag: the next notifyListeners call that is not paused clears it and skips
     * notifying. One set value therefore suppresses only one of the several notifications a pass
     * makes.
     */
    boolean valueJustSet;

    /**
     * Starts true, and the first successful fetch calls setDisconnected(false), which fires
     * OnConnected on every connection listener.
     */
    boolean disconnected = true;
    int errorCouont;

    OperationMenu advancedOperationMenu;
    /**
     * Keyed by menu name. Because this is a HashMap, retrieveValues visits the setup menus in no
     * fixed order, and a repeated name from getSetupMenuStrings leaves only one menu.
     */
    private HashMap<String, SetupMenu> setupMenus = new HashMap<>();

    List<ConnectionListener> connectionListeners = new ArrayList<>();
    List<OnValuesUpdatedListener> onValuesUpdatedListeners = new ArrayList<>();
    UDPService service;
    /**
     * Shared by the three fetch methods and overwritten by each one to time its own request for
     * the log.
     */
    long starttime;


    /**
     * Registers this model as the client's error listener. getSetupMenuStrings runs here, before a
     * subclass's own field initializers, so an override must not depend on its instance fields.
     */
    protected ControllerModel(UDPService service){
        this.service = service;
        service.getClient().setListener(this);
        controllerClock = service.getControllerClock();
        operationMenu = new OperationMenu(this.service,false);
        advancedOperationMenu = new OperationMenu(this.service,true);

        for(String s : getSetupMenuStrings()){
            setupMenus.put(s,new SetupMenu(this.service,s ));
        }
    }

    public abstract String[] getSetupMenuStrings();

    public void makeConnection(String ip, String password, String serial) throws Exception {

    }

    /**
     * Returns null for any name that getSetupMenuStrings did not supply.
     */
    public SetupMenu getMenuFromString(String menuName){
        return setupMenus.get(menuName);
    }


    /**
     * Errors reported by the communication client count toward the same limit as exceptions caught
     * in retrieveValues.
     */
    @Override
    public void onError(Throwable e) {
        Logs.getInstance().createLog("An exception happened in the communication from callback " + e.toString(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        handleError();
    }

    @Override
    public void onPacketSend(int packetCount) {

    }

    public interface ConnectionListener {
        void OnConnected();

        void OnDisconnected();
    }

    public interface OnValuesUpdatedListener{
        void onValuesUpdated();
    }

    public interface AllDataFetchedListener{
        void onAllDataFetched(boolean success);
    }

    public void setAllDataFetchedListener(AllDataFetchedListener allDataFetchedListener) {
        this.allDataFetchedListener = allDataFetchedListener;
    }

    public synchronized void setPauseCommunication(boolean pauseCommunication) {
        this.pauseCommunication = pauseCommunication;
    }


    public void setValueJustSet(boolean valueJustSet){
        this.valueJustSet = valueJustSet;
    }


    public UDPService getService() {
        return service;
    }

    public OperationMenu getOperationMenu() {
        return operationMenu;
    }

    public OperationMenu getAdvancedOperationMenu() {
        return advancedOperationMenu;
    }

    public void addOnValuesUpdatedListener(OnValuesUpdatedListener listener){
        onValuesUpdatedListeners.add(listener);
    }

    public void removeOnValuesUpdatedListener(OnValuesUpdatedListener listener){
        onValuesUpdatedListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener){
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener){
        connectionListeners.remove(listener);
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    /**
     * Listeners run before the field is assigned, so isDisconnected() called inside OnConnected or
     * OnDisconnected still returns the previous state. Listeners also fire when the state does not
     * change, which happens after every successful fetch.
     */
    public void setDisconnected(boolean disconnected) {
        Logs.getInstance().createLog("Setting disconnected status to " +  disconnected,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        if(disconnected){
            for(ConnectionListener connectionListener: connectionListeners){
                connectionListener.OnDisconnected();
            }
        } else {
            // Any successful fetch lands here and clears the count, so only errors with no success
            // between them add up toward RETRIES.
            errorCouont = 0;
            for(ConnectionListener connectionListener: connectionListeners){
                connectionListener.OnConnected();
            }
        }
        this.disconnected = disconnected;
    }


    /**
     * A pass sleeps 200 ms, then 800 ms per setup menu when connected. With three menus that is
     * 200 + 3 × 800 = 2600 ms of sleeping. On an exception, onAllDataFetched(true) is skipped;
     * false is sent only when handleError crosses the limit.
     */
    public void retrieveValues() throws Exception {
        try {


            long startTime = System.nanoTime();
            Logs.getInstance().createLog("",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("NEW LOOP ---------------------",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            getOperationDataData();
            getAdvancedOperationDataData();

            SystemClock.sleep(200);

            // The operation fetches above set the model connected unless they were paused or
            // threw. So this test mostly fails only when a paused pass finds the model still
            // disconnected, and that pass just waits.
            if (!isDisconnected()) {
                for (Map.Entry<String, SetupMenu> entry : setupMenus.entrySet()) {
                    getSetupData(entry.getValue(), entry.getKey());
                    SystemClock.sleep(800);
                }
            } else {
                SystemClock.sleep(800);
            }


            long endTime = System.nanoTime();

            // Dividing nanoseconds by 1,000,000 gives the pass duration in milliseconds.
            Logs.getInstance().createLog("----- background loop time: " + (endTime - startTime) / 1000000,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            // This is the pass's third notification; each operation fetch already notified after
            // its own result.
            notifyListeners();

            if (allDataFetchedListener != null) {
                allDataFetchedListener.onAllDataFetched(true);
            }
        }  catch (Exception e){
            Logs.getInstance().createLog("An exception happened during loop " + e.toString(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            handleError();
            // The caught exception becomes the cause of the rethrown one.
            throw new Exception(e);
        }
    }

    /**
     * If updateData throws, both the notification and setDisconnected(false) are skipped and the
     * exception propagates to retrieveValues.
     */
    public void getOperationDataData() throws Exception {
        if (!pauseCommunication) {
            starttime = System.nanoTime();
            Logs.getInstance().createLog("Fetching operation data",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            getOperationMenu().updateData();
            Logs.getInstance().createLog("Fetched operation data in time " + (System.nanoTime() - starttime) / 1000000,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());


            notifyListeners();
            setDisconnected(false);
        } else {
            Logs.getInstance().createLog("Communication was paused",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        }
    }

    public void getAdvancedOperationDataData() throws Exception {
        if (!pauseCommunication) {
            starttime = System.nanoTime();
            Logs.getInstance().createLog("Fetching advanced operation data",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            getAdvancedOperationMenu().updateData();
            Logs.getInstance().createLog("Fetched advanced operation data in time " + (System.nanoTime() - starttime) / 1000000,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            notifyListeners();
            setDisconnected(false);
        } else {
            Logs.getInstance().createLog("Communication was paused",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        }
    }

    /**
     * Unlike the operation fetches, this does not notify listeners; retrieveValues notifies once
     * after all setup menus.
     */
    public void getSetupData(SetupMenu setupMenu, String name) throws Exception{
        if (!pauseCommunication) {
            starttime = System.nanoTime();
            Logs.getInstance().createLog("Fetching menu " + name,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            setupMenu.updateData();
            Logs.getInstance().createLog("Fetched menu " + name +" in time " + (System.nanoTime() - starttime) / 1000000,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            setDisconnected(false);
        } else {
            Logs.getInstance().createLog("Communication was paused",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        }
    }

    /**
     * A pause returns before valueJustSet is examined, so a pending skip survives until a later
     * call that is not paused.
     */
    public void notifyListeners(){
        Logs.getInstance().createLog("Value just set value : "+ valueJustSet,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        if(pauseCommunication){
            return;
        }

        if(valueJustSet){
            valueJustSet = false;
            return;
        }

        Logs.getInstance().createLog("Notifying listeners",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        for(OnValuesUpdatedListener listener : onValuesUpdatedListeners){
            listener.onValuesUpdated();
        }
    }


    /**
     * Called from onError and from the catch in retrieveValues. Once the count exceeds RETRIES,
     * every further error calls setDisconnected(true) and reports a failed fetch again.
     */
    public void handleError(){
        errorCouont ++;

        Logs.getInstance().createLog("Error in communication. error count was " + errorCouont,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        if(errorCouont > RETRIES){
            setDisconnected(true);
            if (allDataFetchedListener != null) {
                allDataFetchedListener.onAllDataFetched(false);
            }
        }
    }

}
