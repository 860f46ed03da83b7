/*
 * Background task that applies each ControllerSetRequest through the UDPService singleton and
 * hands the listener one ControllerSetResult per request on the UI thread. Errors are caught per
 * request, so one failed request does not stop the rest of the batch.
 */
package com.peldavia.networking.task;

import android.os.AsyncTask;

import com.peldavia.model.entities.ControllerSetRequest;
import com.peldavia.model.entities.ControllerSetResult;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.ArrayList;

public class SetValueTask extends AsyncTask<ControllerSetRequest,Void,ArrayList<ControllerSetResult>> {
    public interface SetControllerValueListener{
        public void onFinished(ArrayList<ControllerSetResult> response);
    }
    private SetControllerValueListener listener;
    public SetValueTask(SetControllerValueListener listener){
        this.listener =listener;
    }
    @Override
    protected ArrayList<ControllerSetResult> doInBackground(ControllerSetRequest... setRequests) {
        // Exactly one result is added per request, in input order, so the capacity matches the
        // final size.
        ArrayList<ControllerSetResult> results = new ArrayList<>(setRequests.length);
        for(ControllerSetRequest setRequest : setRequests) {
            try {
                boolean result = UDPService.getInstance().setRequest(setRequest.getName(), setRequest.getValue());
                results.add(new ControllerSetResult(setRequest, result));
            }catch (ParseException e){
                e.printStackTrace();
                results.add(new ControllerSetResult(setRequest,e));
            }catch (IOException e){
                e.printStackTrace();
                results.add(new ControllerSetResult(setRequest,e));
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<ControllerSetResult> controllerSetRequest) {
        super.onPostExecute(controllerSetRequest);
        // With no listener the results are discarded.
        if(listener != null) listener.onFinished(controllerSetRequest);
    }
}
