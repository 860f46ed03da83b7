/*
 * Works with the cloud configuration-backup endpoint over HTTP: listing, pushing, deleting,
 * renaming and requesting backups. Each call is a blocking GET that carries the shared static
 * token and an action query parameter, so none of these methods may run on the main thread. A
 * polling loop on a HandlerThread lists backups again and again and posts the results or errors as
 * events on the bus. A nested AsyncTask sends a handover request in the background and passes an
 * AsyncTaskResult to a listener. A non-200 reply becomes an empty list, false, or a BackupResponse
 * with status -1 and an empty message, depending on the method.
 */
package com.peldavia.v7pelletburner.controllers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peldavia.common.events.BackupsListUpdatedErrorEvent;
import com.peldavia.common.events.BackupsListUpdatedEvent;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.common.utils.GsonHelper;
import com.peldavia.model.entities.Backup;
import com.peldavia.model.entities.BackupListResponse;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.helper.StokerCloudService;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BackupController implements IBackupController {
    public static final String API_URL = "https://burner-cloud.example/v2beta/dataout2/configbackup.php";

    /**
     * Delay in milliseconds before the first check and between later checks, so 5000 means one
     * list request about every five seconds.
     */
    private int UPDATE_DELAY = 5000;
    /**
     * Background thread whose looper runs both the checker runnable and handleMessage, which keeps
     * the network call to list off the main thread.
     */
    private HandlerThread updateHandlerThread;
    /**
     * Assigned in startUpdating and set to null in stopUpdating. The checker copies it into a
     * local and sends nothing when it is null, so a check already running after a stop stays
     * silent.
     */
    private Handler updateHandler;

    private StokerCloudService stokerCloudService;

    public BackupController(StokerCloudService stokerCloudService) {
        this.stokerCloudService = stokerCloudService;
    }


    @Override
    public ArrayList<Backup> list() throws Exception {
        URI uri = URI.create(API_URL);
        HttpUrl.Builder urlBuilder = HttpUrl.get(uri).newBuilder();
        urlBuilder
                .addQueryParameter("token", StokerCloudService.stokercloudToken)
                .addQueryParameter("action", "list");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .method("GET", null)
                .build();
        // Blocks the calling thread until the response arrives or the call fails with an
        // IOException.
        Response response = client.newCall(request).execute();
        int statusCode = response.code();
        if (statusCode == 200) {
            String result = response.body().string();
            BackupListResponse backupResponse = GsonHelper.getInstance().fromJson(result, BackupListResponse.class);
            ArrayList<Backup> backups = backupResponse.getList();
            if (backups != null) {
                // The list is reversed in place, so server order [a, b, c] is returned as [c, b,
                // a].
                Collections.reverse(backups);
            }
            return backups;
        }

        return new ArrayList<>();
    }

    @Override
    public BackupResponse push(int id) throws Exception {
        URI uri = URI.create(API_URL);
        HttpUrl.Builder urlBuilder = HttpUrl.get(uri).newBuilder();
        urlBuilder
                .addQueryParameter("token", StokerCloudService.stokercloudToken)
                .addQueryParameter("action", "push")
                .addQueryParameter("blobid", id + "");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        Response response = client.newCall(request).execute();
        int statusCode = response.code();
        if (statusCode == 200) {
            String result = response.body().string();
            Log.d("asdasd", result);
            BackupResponse backupResponse = GsonHelper.getInstance().fromJson(result, BackupResponse.class);
            return backupResponse;
        }
        return new BackupResponse(-1, "");
    }

    @Override
    public boolean delete(int blobId) throws IOException {
        URI uri = URI.create(API_URL);
        HttpUrl.Builder urlBuilder = HttpUrl.get(uri).newBuilder();
        urlBuilder
                .addQueryParameter("token", StokerCloudService.stokercloudToken)
                .addQueryParameter("action", "delete")
                .addQueryParameter("blobid", blobId + "");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        Response response = client.newCall(request).execute();
        int statusCode = response.code();
        if (statusCode == 200) {
            return true;
        }
        return false;
    }

    @Override
    public BackupResponse rename(Backup backup) throws IOException {
        URI uri = URI.create(API_URL);
        HttpUrl.Builder urlBuilder = HttpUrl.get(uri).newBuilder();
        urlBuilder.addQueryParameter("token", StokerCloudService.stokercloudToken)
                .addQueryParameter("blobid", String.valueOf(backup.getId()))
                .addQueryParameter("name", backup.getName())
                .addQueryParameter("action", "name");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        Response response = client.newCall(request).execute();
        int statusCode = response.code();
        if (statusCode == 200) {
            String result = response.body().string();
            BackupResponse backupResponse = GsonHelper.getInstance().fromJson(result, BackupResponse.class);
            return backupResponse;
        }
        return new BackupResponse(-1, "");
    }

    @Override
    public BackupResponse backup() throws IOException {
        URI uri = URI.create(API_URL);
        HttpUrl.Builder urlBuilder = HttpUrl.get(uri).newBuilder();
        urlBuilder
                .addQueryParameter("token", StokerCloudService.stokercloudToken)
                .addQueryParameter("action", "requestbackup");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        Response response = client.newCall(request).execute();
        if (response.code() == 200) {
            String result = response.body().string();
            BackupResponse backupResponse = GsonHelper.getInstance().fromJson(result, BackupResponse.class);
            return backupResponse;
        }

        return new BackupResponse(-1, "");
    }

    /**
     * Starts polling. The first check runs after UPDATE_DELAY, and each later check is scheduled
     * by handleMessage when it receives an update message.
     */
    public void startUpdating() {
        updateHandlerThread = new HandlerThread("HandlerThread");
        if (!updateHandlerThread.isAlive()) {
            updateHandlerThread.start();
        }

        // Each check ends with one update message, which schedules the next check, so polling
        // repeats every UPDATE_DELAY ms until the thread quits.
        updateHandler = new Handler(updateHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);


                // Events are posted from the handler thread, not the main thread.
                if (msg.what == BackupCheckerRunnable.MSG_UPDATE) {
                    Bundle data = msg.getData();
                    BackupsListUpdatedEvent event = new BackupsListUpdatedEvent(data);
                    BusProvider.getInstance().post(event);
                    postDelayed(new BackupCheckerRunnable(), UPDATE_DELAY);
                } else if (msg.what == BackupCheckerRunnable.MSG_ERROR) {
                    Bundle data = msg.getData();
                    BackupsListUpdatedErrorEvent event = new BackupsListUpdatedErrorEvent(data);
                    BusProvider.getInstance().post(event);
                }
            }
        };
        updateHandler.postDelayed(new BackupCheckerRunnable(), UPDATE_DELAY);
    }

    /**
     * startUpdating must have run first, because the thread field is null until then. Quitting the
     * looper drops any pending delayed check, which ends the loop.
     */
    public void stopUpdating() {
        updateHandlerThread.quit();
        updateHandler = null;
    }

    /**
     * Status and message are filled in from the server's JSON by Gson. Failures built locally use
     * status -1 and an empty message.
     */
    public static class BackupResponse {
        private int status;
        private String message;

        public BackupResponse(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Does one polling pass on the handler thread: it lists backups and reports the outcome to
     * updateHandler. It is an inner class so that it can read the outer updateHandler field.
     */
    public class BackupCheckerRunnable implements Runnable {
        public static final String ARG_BACKUPS = "backups";
        public static final String ARG_ERROR = "error";
        /**
         * Code for a list update: handleMessage posts a BackupsListUpdatedEvent and schedules the
         * next pass.
         */
        private static final int MSG_UPDATE = 1;
        private final int ERROR_LIMIT = 10;
        /**
         * Code for a failed list call: the exception travels in the message bundle under
         * ARG_ERROR.
         */
        private static final int MSG_ERROR = 2;
        private int errorCount = 0;

        @Override
        public void run() {
            ArrayList<Backup> backups = null;
            // Builds its own controller for the call, because list relies only on the static token
            // and not on instance state.
            BackupController backupController = new BackupController(new StokerCloudService(UDPService.getInstance()));
            try {
                backups = backupController.list();
            } catch (Exception e) {

                //Send back an error message
                e.printStackTrace();
                Bundle data = new Bundle();
                // Throwable implements Serializable, so the exception object itself can be stored
                // in the Bundle.
                data.putSerializable(ARG_ERROR, e);
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.setData(data);
                // After an error message is sent, an update with null backups follows as well, so
                // listeners get two events and the next check is scheduled once.
                Handler handler = updateHandler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

            Bundle data = new Bundle();
            // Backup must be Parcelable for this call. When list threw, backups is still null here
            // and is stored as null.
            data.putParcelableArrayList(ARG_BACKUPS, backups);
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE;
            msg.setData(data);
            Handler handler = updateHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            errorCount = 0;

        }
    }

    /**
     * Receives the handover result on the main thread, from onPostExecute.
     */
    public interface ChangeControllerTaskListener {
        public void onFinished(AsyncTaskResult<BackupResponse> result);
    }

    /**
     * Sends a handover request for the device given by serial, password and type, off the main
     * thread, and reports the parsed reply or the exception.
     */
    public static class ChangeControllerTask extends AsyncTask<Void, Void, AsyncTaskResult<BackupResponse>> {

        String serial;
        String password;
        int type;
        boolean isDev;


        ChangeControllerTaskListener listener;

        public ChangeControllerTask(String serial, String password, int type, boolean isDev, ChangeControllerTaskListener listener) {
            this.serial = serial;
            this.password = password;
            this.type = type;
            this.isDev = isDev;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AsyncTaskResult<BackupResponse> doInBackground(Void... params) {
            // Connects to get a token only when none is set yet. A failed connect is only logged,
            // and the request still goes ahead with the token field as it then stands.
            if(StokerCloudService.stokercloudToken == null){
                StokerCloudService stokerCloudService = new StokerCloudService(UDPService.getInstance());
                try {
                    stokerCloudService.connect();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            URI uri;
            HttpUrl.Builder urlBuilder;

            try {
                // Both branches build the same query, except that the dev branch also adds
                // noaccountmove=true.
                if(isDev){
                    uri = URI.create(API_URL);
                    urlBuilder = HttpUrl.get(uri).newBuilder();
                    urlBuilder
                            .addQueryParameter("token", StokerCloudService.stokercloudToken)
                            .addQueryParameter("action", "handover")
                            .addQueryParameter("type", String.valueOf(type))
                            .addQueryParameter("serial", serial)
                            .addQueryParameter("password", password)
                            .addQueryParameter("noaccountmove", String.valueOf(true));
                }else{
                    uri = URI.create(API_URL);
                    urlBuilder = HttpUrl.get(uri).newBuilder();
                    urlBuilder
                            .addQueryParameter("token", StokerCloudService.stokercloudToken)
                            .addQueryParameter("action", "handover")
                            .addQueryParameter("type", String.valueOf(type))
                            .addQueryParameter("serial", serial)
                            .addQueryParameter("password", password);
                }

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urlBuilder.build()).build();
                Response response = client.newCall(request).execute();
                int statusCode = response.code();
                BackupResponse controlResponse;
                if (statusCode == 200) {
                    String result = response.body().string();

                    controlResponse = GsonHelper.getInstance().fromJson(result, BackupResponse.class);
                } else {
                    controlResponse = new BackupResponse(-1, "");
                }

                // Non-IO exceptions, such as a JSON parse failure, are caught here as well.
                return new AsyncTaskResult<>(controlResponse);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned inside the result instead of being thrown, so the listener
                // receives them through onFinished.
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<BackupResponse> result) {
            super.onPostExecute(result);
            // Runs on the main thread, and listener must not be null here.
            this.listener.onFinished(result);
        }
    }
}
