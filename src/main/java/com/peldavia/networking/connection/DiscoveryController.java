/*
 * Runs controller discovery on an AsyncTask worker thread and publishes the outcome on the app
 * event bus. doInBackground asks the shared UDP client to find the controller with this serial and
 * local IP. onPostExecute then posts a ControllerFoundEvent only when an address was found.
 */
package com.peldavia.networking.connection;

import android.os.AsyncTask;

import com.peldavia.common.events.ControllerFoundEvent;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ControllerNotFoundException;

/**
 * This class runs the controller discovery.
 * Results are pushed back using the bus on a ControllerFoundEvent message
 */
public class DiscoveryController extends AsyncTask<Void,Integer,ControllerIp>{

    private String localIp;
    private String serial;

    public DiscoveryController(String localIpAddress, String serial){
        this.localIp = localIpAddress;
        this.serial = serial;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected ControllerIp doInBackground(Void... voids) {
        NBEControllerClient client = UDPService.getInstance().getClient();
        try {
            // The serial, local IP, the value 1500 and the service's app id go to the client;
            // ControllerNotFoundException is caught and turned into a null result.
            return client.discoverController(serial,localIp,1500, UDPService.getInstance().getAppid());
        } catch (ControllerNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ControllerIp controllerIp) {
        super.onPostExecute(controllerIp);
        // A null result means discovery failed, and no event is posted, so listeners only ever
        // receive a found controller.
        if(controllerIp != null) {
            BusProvider.getInstance().post(new ControllerFoundEvent(controllerIp));
        }
    }
}
