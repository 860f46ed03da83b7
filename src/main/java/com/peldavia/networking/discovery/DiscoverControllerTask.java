/*
 * Looks up a controller's address by serial on a background thread through the supplied client,
 * retrying when it is not found, and hands the wrapped outcome to the listener on the main thread.
 * Attempts are counted in the retryCount field, so a task instance covers one lookup.
 */
package com.peldavia.networking.discovery;

import android.os.AsyncTask;

import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.exception.ControllerNotFoundException;

public class DiscoverControllerTask extends AsyncTask<Void, Void, AsyncTaskResult<ControllerIp>> {

    private NBEControllerClient client;
    private String serial;
    private String internalIp;
    private String appId;
    private int timeout;
    private TaskListener listener;
    private int retryCount = 0;
    /**
     * Counts retries, not attempts: one first call plus up to three retries gives at most four
     * calls to discoverController.
     */
    private int MAX_RETRIES = 3;

    public DiscoverControllerTask(String serial
            , String ip
            , String appId
            , int timeout
            , NBEControllerClient client
            , TaskListener listener) {

        this.serial = serial;
        this.internalIp = ip;
        this.appId = appId;
        this.timeout = timeout;
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<ControllerIp> doInBackground(Void... voids) {

        ControllerIp controllerIp = discover();

        // A null from discover means every attempt failed, so the result carries an exception in
        // place of an address.
        if (controllerIp != null) {
            return new AsyncTaskResult<>(controllerIp);
        } else {
            return new AsyncTaskResult<>(new Exception("Maximum Retries Reached"));
        }
    }

    /**
     * Recurses on ControllerNotFoundException after a one-second pause, incrementing retryCount
     * each time; when the fourth call also fails, retryCount is 3, no retry is made, and null
     * unwinds back through every level.
     */
    private ControllerIp discover() {

        ControllerIp controllerIp = null;

        try {
            controllerIp = client.discoverController(serial, internalIp, timeout, appId);
        } catch (ControllerNotFoundException e) {
            if (retryCount < MAX_RETRIES) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                retryCount++;
                controllerIp = discover();
                e.printStackTrace();
            }
        }

        return controllerIp;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<ControllerIp> controllerIpAsyncTaskResult) {
        super.onPostExecute(controllerIpAsyncTaskResult);
        // Runs on the main thread; the listener is called without a null check, so the constructor
        // must receive one.
        listener.onCompleted(controllerIpAsyncTaskResult);
    }

    public interface TaskListener {
        public void onCompleted(AsyncTaskResult<ControllerIp> controllerIp);
    }
}
