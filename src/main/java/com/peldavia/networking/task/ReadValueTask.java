/*
 * Background task that sends a read request through the UDPService singleton for each string
 * argument and merges all replies into one map. The map, or the caught exception, is wrapped in an
 * AsyncTaskResult and delivered to the listener on the UI thread.
 */
package com.peldavia.networking.task;

import android.os.AsyncTask;

import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReadValueTask extends AsyncTask<String, Void, AsyncTaskResult<Map<String,String>>> {
    private ReadControllerValueListener listener;

    public interface ReadControllerValueListener{
        public void onFinished(AsyncTaskResult<Map<String, String>> response);
    }
    public ReadValueTask(ReadControllerValueListener listener){
        this.listener = listener;
    }
    @Override
    protected AsyncTaskResult<Map<String,String>> doInBackground(String... strings) {
        final Map<String, String> all = new HashMap<>();
        try {
            // Later replies overwrite earlier ones on key clashes, and the first failing request
            // ends the loop, so partial results are dropped.
            for (String str : strings) all.putAll(UDPService.getInstance().readRequest(str));
            return new AsyncTaskResult<>(all);
        }catch (ParseException | IOException e){
            e.printStackTrace();
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Map<String,String>> stringMap) {
        super.onPostExecute(stringMap);
        // With no listener the result is simply discarded.
        if(listener != null) listener.onFinished(stringMap);
    }
}
