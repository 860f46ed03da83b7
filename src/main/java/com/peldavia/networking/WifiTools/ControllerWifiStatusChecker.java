package com.peldavia.networking.WifiTools;

import android.os.AsyncTask;
import android.os.Handler;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;

/**
 * This helps the wifi controller to check if the wifi controller has finished with connecting
 * to the wifi network
 */
public class ControllerWifiStatusChecker {
    OnWifiCheckedListener onWifiCheckedListener;
    int retries = 0;
    String SSID;
    /**
     * The delay in milliseconds before every poll, including the first one.
     */
    public static final int TIME_BETWEEN_TRIES = 3000;
    /**
     * retries is incremented before the > comparison. That allows the first poll plus 5 retries: 6
     * polls with at least 6 × 3 s = 18 s of waiting before FAIL_READING_STATUS is reported.
     */
    public static final int MAX_TRIES = 5;

    /**
     * Used only in log text. checkStatusString accepts any positive integer as OK.
     */
    public static String STATUS_OK = "1";//" This value is reported when the network is connected (not in Access point Mode)

    public static int FAIL_READING_STATUS =1; //when the system can not read the status
    public static int FAIL_NOT_OK_STATUS; // when the status is not OK but no retries are availabe - this needs to be defined

    /**
     * Holds only the most recent poll and stays null until the first delayed run. cancel() acts on
     * it.
     */
    AsyncTask<Void, Void, Void> task;

    Handler handler;
    Runnable pendingPoll;

    /**
     * This is created without an empty constructor, as it needs the SSID's of the current
     * wifi network to conduct the initial checking
     *
     * @param SSID - which the controller should be connected
     */
     public ControllerWifiStatusChecker(String SSID) {
        this.SSID = SSID;
    }

    /**
     * @param onWifiCheckedListener - listener for the controller returning back defintion of if
     *                              the controller is connected to the given SSID.
     */
    public void setOnWifiCheckedListener(OnWifiCheckedListener onWifiCheckedListener) {
        this.onWifiCheckedListener = onWifiCheckedListener;
    }

    /**
     * Initializes the flow
     *
     * @param byPass - if we do a quick setup and we assume that the controller is properly connect
     */
    public void init(boolean byPass) {
        Logs.getInstance().createLog("Checking network and bypass was " + byPass);

        // With bypass, success is reported synchronously, before init returns, and no poll is
        // scheduled.
        if (byPass) {
            if (onWifiCheckedListener != null)
                onWifiCheckedListener.onControllerWifiCheckerNetworkSuccess();
            return;
        }
        //we wait before the controller wifi is properly configured and the app has managed to reconnect via UDP
        handler = new Handler();
        pendingPoll = new Runnable() {
            @Override
            public void run() {
                task = new checkWifiStatusTask();
                task.execute();
            }
        };
        handler.postDelayed(pendingPoll, TIME_BETWEEN_TRIES);
    }

    class checkWifiStatusTask extends AsyncTask<Void, Void, Void> {
        boolean success;
        String response;

        @Override
        protected Void doInBackground(Void... params) {
            //confirm the network is correct
            try {
                // Runs off the main thread. Only ParseException and IOException are caught; either
                // counts as a failed read and leads to a retry.
                response = UDPService.getInstance().readRequest("misc.wifi_network_status")
                        .get("wifi_network_status");
                success = true;
            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;
            } catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logs.getInstance().createLog("Succes on checking router status - " + success);
            if (success) {
                checkStatusString(response);
            } else {
                checkTriesAndScheduleNewTask(FAIL_READING_STATUS);
            }
        }


    }

    /**
     * Checks if the controller has properly configured wifi
     *
     * @param response - The current status of the controller, comming from the controller
     */
    public void checkStatusString(String response) {
        // A null or non-numeric response makes parseInt throw. number stays 0, which is treated
        // as a not-OK status and retried until no retries remain. For example, "2" succeeds while
        // "0", "-1" or "abc" fail.
        Integer number = 0;
        try {
            number = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (number > 0) {
            Logs.getInstance().createLog("SSID in controller was correct and the status was "+STATUS_OK);
            if (onWifiCheckedListener != null)
                onWifiCheckedListener.onControllerWifiCheckerNetworkSuccess();
        } else {
            Logs.getInstance().createLog("SSID in controller was correct but status was "+response);
            checkTriesAndScheduleNewTask(FAIL_NOT_OK_STATUS);
        }

    }


    /**
     * retries is never reset, so the limit covers the checker's whole lifetime. errorCode is
     * reported once no retries remain.
     */
    void checkTriesAndScheduleNewTask(int errorCode) {
        //before scheduling a trial -- make sure we haven't surpassed max tries
        retries++;
        if (retries > MAX_TRIES) {
            Logs.getInstance().createLog("Max number of status checks reached, marking as an error");
            if (onWifiCheckedListener != null)
                onWifiCheckedListener.onControllerWifiCheckerNetworkError(errorCode);

        } else {
            Logs.getInstance().createLog("Making a new status check");
            init(false);
        }
    }

    /**
     * Due to the nature of the AsyncTask, its important we clean them up
     */
    public void cancel() {
        // cancel(true) interrupts the running doInBackground, and a cancelled AsyncTask skips
        // onPostExecute, so no listener callback follows. A poll still waiting on its delay is
        // removed.
        if (handler != null && pendingPoll != null)
            handler.removeCallbacks(pendingPoll);
        if (task != null)
            task.cancel(true);
    }

    /**
     * Interface to return the status of the change to the wifi network for the controller
     */
    public static interface OnWifiCheckedListener {
        void onControllerWifiCheckerNetworkSuccess();

        void onControllerWifiCheckerNetworkError(int errorCode);
    }
}
