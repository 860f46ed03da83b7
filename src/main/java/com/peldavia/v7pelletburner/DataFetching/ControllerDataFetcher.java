/*
 * Polls a controller in the background for data through the UDPService singleton and hands each
 * reply to one registered listener. startFetching gets a fresh runner from the subclass, sets the
 * shared run flag and starts that runner's thread. The runner then calls the protected fetch
 * helpers and pause in whatever order the subclass chooses. Each fetch helper sends one request
 * and forwards the parsed map or list to the listener if one is set. On a parse or I/O failure it
 * reports the error and delivers nothing. Callers write the run flag, pause flag and listener
 * while the runner thread reads them.
 */
package com.peldavia.v7pelletburner.DataFetching;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class ControllerDataFetcher {


    public OnDataFetchedListener onDataFetchedListener;
    /**
     * The runner loop compares itself with this field on every pass, so replacing it here ends any
     * older loop.
     */
    DataFetcherRunner runner;
    /**
     * Read on the runner thread through shouldPauseCommunication; setting it does not stop the
     * loop, and it is up to doFetches to skip or slow its work.
     */
    boolean pauseFetching;
    /**
     * Reached only through the synchronized getter and setter, so the runner thread sees the value
     * that stopFetching writes.
     */
    private boolean runFetcher;

    protected synchronized boolean isRunFetcher() {
        return runFetcher;
    }

    protected synchronized void setRunFetcher(boolean runFetcher) {
        this.runFetcher = runFetcher;
    }

    public void setOnDataFetchedListener(OnDataFetchedListener onDataFetchedListener) {
        this.onDataFetchedListener = onDataFetchedListener;
    }

    /**
     * Called once per startFetching; each call should return a new instance, because start
     * launches a thread on it and the loop's identity check needs it to differ from any earlier
     * runner.
     */
    protected abstract DataFetcherRunner getRunner();

    /**
     * A new runner thread is created on each call. A loop that an earlier call started ends after
     * its current doFetches, since it is no longer the fetcher's runner.
     */
    public void startFetching() {
        runner = getRunner();
        setRunFetcher(true);
        runner.start();
    }

    /**
     * Only clears the flag; the loop notices after the current doFetches returns, so any sleeps
     * already under way run to the end.
     */
    public void stopFetching() {
        setRunFetcher(false);
    }

    public boolean isPauseFetching() {
        return pauseFetching;
    }

    public void setPauseFetching(boolean pauseFetching) {
        this.pauseFetching = pauseFetching;
    }

    /**
     * On ParseException or IOException the error is logged and the listener gets nothing for this
     * call.
     */
    protected void fetchOperaionData(String identifier) {
        try {
            Map<String, String> result = UDPService.getInstance().operationRequest(identifier);
            if (onDataFetchedListener != null)
                onDataFetchedListener.onOperationDataFethced(result);
        } catch (ParseException e) {
            Logs.getInstance().createLog(e.toString());
        } catch (IOException e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    protected void fetchAdvancedOperaionData(String identifier) {
        try {
            Map<String, String> result = UDPService.getInstance().advancedRequest(identifier);
            if (onDataFetchedListener != null)
                onDataFetchedListener.onAdvancedOperationDataFethced(result);
        } catch (ParseException e) {
            Logs.getInstance().createLog(e.toString());
        } catch (IOException e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    /**
     * Reads the key param + "." + identifier, so "boiler" and "*" become "boiler.*", and the
     * listener gets param as the group name.
     */
    protected void fetchSetupData(String param, String identifier) {
        try {
            Map<String, String> result = UDPService.getInstance().readRequest(param + "." + identifier);
            if (onDataFetchedListener != null)
                onDataFetchedListener.onSetupValuesFethced(result, param);
        } catch (ParseException e) {
            Logs.getInstance().createLog(e.toString());
        } catch (IOException e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    protected void fetchConsumptionData(String param) {
        try {
            Map<String, String> result = UDPService.getInstance().consumptionRequest(param);
            if (onDataFetchedListener != null)
                onDataFetchedListener.onConsumptionDataFetched(result, param);

        } catch (ParseException e) {
            Logs.getInstance().createLog(e.toString());
        } catch (IOException e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    protected void fetchInfoItems() {
        try {
            List<Integer> result = UDPService.getInstance().infoRequest();
            if (onDataFetchedListener != null)
                onDataFetchedListener.onInfoItemsFetched(result);
        } catch (ParseException e) {
            Logs.getInstance().createLog(e.toString());
        } catch (IOException e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    /**
     * Unlike the other helpers, failures here go to printStackTrace rather than to Logs.
     */
    protected void fetchCustomData(String[] identifiers, String group) {
        try {
            Map<String, String> result = UDPService.getInstance().customRequestWithIdentifiers(identifiers, group);
            if (onDataFetchedListener != null)
                onDataFetchedListener.onCustomValuesFethced(result, group);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Signals the end of a fetch cycle and carries no data.
     */
    public void notififyAllDatafethced() {
        if (onDataFetchedListener != null) onDataFetchedListener.onAllValuesFethced();
    }


    /**
     * An interrupt ends the sleep early and is logged, and the caller carries on as if the time
     * had passed.
     */
    public void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    /**
     * Callbacks run on the thread that did the fetch, either the runner or a quickUpdate thread,
     * not on the thread that called startFetching.
     */
    public interface OnDataFetchedListener {

        void onAdvancedOperationDataFethced(Map<String, String> values);

        void onOperationDataFethced(Map<String, String> values);

        void onSetupValuesFethced(Map<String, String> values, String group);

        void onConsumptionDataFetched(Map<String, String> values, String group);

        void onInfoItemsFetched(List items);

        void onAllValuesFethced();

        void onCustomValuesFethced(Map<String, String> values, String group);

        void onConsumptionDataFetchedFromCustumPacket(Map<String, String> values);
    }

}
