/*
 * Batches log requests in a static queue and posts them over HTTP. Logs calls addLog from any
 * thread, and all queue access synchronizes on lock. One reporter thread runs run, polling the
 * queue size. Once more than eleven entries wait, it drains them all with popList and hands the
 * batch to a six-thread pool. Each postLogRunnable flattens its batch into one URL-encoded body
 * and POSTs it to BASE_URL. Failures are reported back through Logs, which queues them like any
 * other entry.
 */
package com.peldavia.common.logging;

import android.util.Log;

import com.peldavia.common.utils.TimeUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogReporter implements Runnable {

    public static Object lock = new Object();

    // pending log requests, collected until enough of them are queued to be posted together
    private static LinkedList<LogRequest> logs = new LinkedList<>();

    public static void addLog(LogRequest request) {

        synchronized (lock) {
            logs.add(request);
        }
    }

    /**
     * Empties the whole queue in one locked step and returns the entries newest first, because
     * removeLast takes from the tail: queued A, B, C come back as [C, B, A]. An empty queue yields
     * a zero-length array.
     */
    public static LogRequest[] popList() {

        LogRequest[] listContent;

        synchronized (lock) {

            int size = logs.size();
            listContent = new LogRequest[size];

            for (int i = 0; i < size; i++) {
                listContent[i] = logs.removeLast();
            }
        }
        return listContent;
    }

    public int getSize() {
        synchronized (lock) {
            return logs.size();
        }
    }

    static int dequeuedPosts;
    int enqueuedPosts = 0;
    public String BASE_URL = "http://logserver.example/analytics/log.php";
    ExecutorService executer = Executors.newFixedThreadPool(6);


    @Override
    public void run() {

        while (!Thread.currentThread().isInterrupted()) {

            int size = getSize();

            // Sends only when at least twelve entries wait. With eleven or fewer, nothing leaves
            // the queue and the loop checks again. Entries added between getSize and popList join
            // the same batch.
            if (size > 11) {
                Log.d("LogReporter", "size of the log queue " + size);
                try {
                    sendLog(popList());
                } catch (Exception e) {
                    Logs.getInstance().createLog(e.getMessage(), TimeUtils.getNow());
                }
            }
        }
    }

    private void sendLog(LogRequest[] popList) {
        postLogRunnable postLogRequest = new postLogRunnable(popList);
        executer.execute(postLogRequest);
        System.out.println("enqueued " + enqueuedPosts++);
    }

    public class postLogRunnable implements Runnable {

        LogRequest[] array;

        public postLogRunnable(LogRequest[] array) {
            this.array = array;
        }

        @Override
        public void run() {

            try {
                OkHttpClient client = new OkHttpClient();

                // make post request
                String postData = makePostDataString(array);
                MediaType mediaType = MediaType.parse("text/plain; charset=utf-8"); // text/plain
                RequestBody requestBody = RequestBody.create(mediaType, postData);
                Request request = new Request.Builder().url(BASE_URL).method("POST", requestBody).build();
                Response response = client.newCall(request).execute();

                try {
                    // A status other than 200 is only logged, and the batch is not requeued.
                    if (response.code() != 200) {
                        Logs.getInstance().createLog("Could not post logs - Response Code: " + response.code(), TimeUtils.getNow());
                    }
                } finally {
                    response.body().close();
                }
            } catch (Exception e) {
                Logs.getInstance().createLog("Could not post logs - " + e.toString(), TimeUtils.getNow());
            }
        }

        /**
         * Merges each request's numbered arguments into one map, then joins them as key=value
         * pairs separated by & and URL-encoded as UTF-8. Numbering starts at 1, so a batch of two
         * yields sixteen pairs, appid1 through date2, with no key collisions. The HashMap gives
         * the pairs no fixed order.
         */
        public String makePostDataString(LogRequest[] logs) throws Exception {
            HashMap<String, String> allData = new HashMap<String, String>();
            Integer i = 0;
            for (LogRequest log : logs) {
                // create POST arguments
                allData.putAll(log.getPostArgs(++i));
            }

            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : allData.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }
    }

}
