/*
 * Reads and writes remote sensor records through the UDPService singleton. It offers synchronous
 * IRemoteSensorController methods and two AsyncTask wrappers that deliver results on the main
 * thread. ReadSensorValues builds its own controller and reports an empty list when the read
 * fails. WriteRemoteSensorValue sends one sensor record and reports either the returned integer or
 * the exception. Removing a sensor is a write with the dead flag set to 1, not a separate delete.
 */
package com.peldavia.v7pelletburner.controllers;

import android.os.AsyncTask;

import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.ArrayList;

public class RemoteSensorController implements IRemoteSensorController {
    private static final String TAG = "RemoteSensorController";

    public RemoteSensorController() {
    }

    @Override
    public ArrayList<RemoteSensor> readValues() throws IOException, ParseException, NumberFormatException, ArrayIndexOutOfBoundsException {
        // The returned list is a new ArrayList filled from the UDPService result, so callers can
        // change it without touching that result. Parse and I/O failures propagate to the caller.
        ArrayList<RemoteSensor> remoteSensors = new ArrayList<>();

        ArrayList<RemoteSensor> readRemoteSensors = UDPService.getInstance().remoteSensorRequest();
        for (RemoteSensor sensor : readRemoteSensors) {
            remoteSensors.add(sensor);
        }

        return remoteSensors;
    }

    @Override
    public void addSensor(RemoteSensor sensor) {

    }

    @Override
    public void removeSensor(RemoteSensor sensor) throws IOException, ParseException {
        // Removal is a normal record write with the dead flag set. The sensor object passed in is
        // modified as well.
        sensor.setIsDead(1);
        UDPService.getInstance().remoteSensorWriteRequest(sensor);
    }

    @Override
    public int setName(RemoteSensor sensor) throws IOException, ParseException {
        // Writes the sensor's record: its MAC, dead flag and name.
        return UDPService.getInstance().remoteSensorWriteRequest(sensor);
    }

    @Override
    public ArrayList<RemoteSensor> discoverSensors() {
        //TODO Implement method
        return null;
    }

    public ArrayList<String> readMacAddresses() {
        ArrayList<String> macAddresses = new ArrayList<>();
        return macAddresses;
    }

    public static class ReadSensorValues extends AsyncTask<Void, Void, AsyncTaskResult<ArrayList<RemoteSensor>>> {
        private OnRemoteSensorListener listener;

        public ReadSensorValues(OnRemoteSensorListener listener) {
            this.listener = listener;
        }

        @Override
        protected AsyncTaskResult<ArrayList<RemoteSensor>> doInBackground(Void... params) {
            RemoteSensorController controller = new RemoteSensorController();
            // Starts empty, so a failed read never leads to a null list being used here. The error
            // path returns early with the exception instead.
            ArrayList<RemoteSensor> remoteSensors = new ArrayList<>();
            try {
                remoteSensors = controller.readValues();
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException | IOException | ParseException e) {
                return new AsyncTaskResult<>(e);
            }

            return new AsyncTaskResult<>(remoteSensors);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<ArrayList<RemoteSensor>> resultAsyncTaskResult) {
            super.onPostExecute(resultAsyncTaskResult);
            // When the read failed, the listener still gets onRead, but with an empty list and no
            // error, after the stack trace is printed.
            ArrayList<RemoteSensor> remoteSensors = new ArrayList<>();
            if (resultAsyncTaskResult.getError() == null) {
                remoteSensors = resultAsyncTaskResult.getResult();
            } else {
                resultAsyncTaskResult.getError().printStackTrace();
            }

            if (listener != null) {
                listener.onRead(remoteSensors);
            }
        }

        public interface OnRemoteSensorListener {
            void onRead(ArrayList<RemoteSensor> remoteSensors);
        }
    }

    public static class WriteRemoteSensorValue extends AsyncTask<RemoteSensor, Void, Integer> {

        private OnRemoteSensorWriteListener listener;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask orders these two calls,
         * so the value set on the worker thread is seen on the main thread.
         */
        private Exception error;

        public WriteRemoteSensorValue(OnRemoteSensorWriteListener listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(RemoteSensor... params) {
            try {
                // Only the first sensor passed to execute is written; any others are ignored.
                return UDPService.getInstance().remoteSensorWriteRequest(params[0]);
            } catch (IOException | ParseException e) {
                e.printStackTrace();
                // Kept so that onPostExecute can report it to the listener on the main thread.
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            // A null result means the write failed; the error is reported through onError
            if (listener != null && s != null) {
                listener.onWrite(s);
            } else if (listener != null && error != null) {
                listener.onError(error);
            }
        }

        public interface OnRemoteSensorWriteListener {
            void onWrite(int result);
            void onError(Exception e);
        }
    }
}
