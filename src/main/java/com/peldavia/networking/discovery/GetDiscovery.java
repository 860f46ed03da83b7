/*
 * Runs UDP discovery of controllers off the main thread and returns one ControllerIp per distinct
 * serial that answered. sendDiscRequests sends rounds through the shared UDPService client. It
 * stops at the first round that gets any answer and lengthens the timeout after each empty one.
 * Each new serial goes through publishProgress to onProgressUpdate, which hands it to the
 * DiscoveryListener on the main thread, and is also kept in the controlBox and controlBoxSerial
 * lists. At the end onPostExecute tells the listener and posts a DiscoveryFinishedEvent on the
 * bus; after cancel, onCancelled tells only the listener.
 */
package com.peldavia.networking.discovery;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.peldavia.common.events.DiscoveryFinishedEvent;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.networking.core.ControllerResponse;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class GetDiscovery extends AsyncTask<Void, String, ArrayList<ControllerIp>> {

    /**
     * IPs of found controllers, kept at the same index as their serial in controlBoxSerial.
     */
    private List<String> controlBox;
    private List<String> controlBoxSerial;
    private Context context;
    private DiscoveryListener discoveryListener;
    /**
     * Number of discovery rounds, read when doInBackground runs, so setNumberOfRetries only
     * matters before execute.
     */
    private int numberOfRetries = 3;

    public GetDiscovery(Context context){
        this.context = context;
    }




    @Override
    protected ArrayList<ControllerIp> doInBackground(Void... params) {
        return sendDiscRequests(numberOfRetries);
    }




    /**
     * Needs the lists created in onPreExecute, so it is meant to run inside the executed task.
     * Returns an empty list when there is no local IP, and on any exception returns whatever was
     * collected before it.
     */
    public ArrayList<ControllerIp> sendDiscRequests(int numberOfRetries) {
        ArrayList<ControllerIp> controllers = new ArrayList<>();
        Log.d("discovery_","start discovery requests");
        try{

            // With no local IP there is no network to broadcast on, so it gives up without sending
            // anything.
            if (Utils.getIPAddress(true,context).equals("")){
                Logs.getInstance().createLog("Ip was empty .. canceling", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                return new ArrayList<ControllerIp>();
            }

            InetAddress localIp = InetAddress.getByName(Utils.getIPAddress(true,context));
            Logs.getInstance().createLog("InetAdress was "+localIp.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            NBEControllerClient client = UDPService.getInstance().getClient();
            //initial timeout...
            int timeout = 1500;

            // With the default 3 rounds and no answers, the timeouts used are 1500, 3000 and 3500
            // ms.
            for (int i = 0; i < numberOfRetries; i++) {
                List<ControllerResponse> responses = client.discoverControllers(localIp, timeout, UDPService.getInstance().getAppid());

                if (responses.size() > 0) {
                    for (int iter = 0; iter < responses.size(); iter++) {
                        if (isCancelled()) {
                            Logs.getInstance().createLog("Discovery was cancelled from inner loop", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                            BusProvider.getInstance().post(new DiscoveryFinishedEvent(controllers));
                        }

                        ControllerResponse response = responses.get(iter);

                        String[] discoveredValues = response.getDiscoveryValues();

                        String ip = response.getSenderIp();
                        // The second discovery value is taken as the serial; a shorter array
                        // throws and ends the whole discovery through the outer catch.
                        String serial = discoveredValues[1];
                        Logs.getInstance().createLog("Found controller with serialnumber "+serial+" on ip address "+ ip, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

                        // Dedups by serial, so a controller answering twice is reported and stored
                        // once.
                        if (!controlBoxSerial.contains(serial)) {
                            if (discoveryListener != null){
                                // Progress is only sent when a listener is set, because
                                // onProgressUpdate calls the listener without a null check.
                                publishProgress(serial,ip);
                            }

                            controllers.add(new ControllerIp(serial,ip));

                            controlBox.add(ip);
                            controlBoxSerial.add(serial);
                           }

                    }

                    // Later rounds run only while nobody has answered.
                    break;
                } else {
                    // Doubling is capped: 1500 becomes 3000, and 3000 becomes 3500 instead of
                    // 6000.
                    timeout *= 2;
                    if (timeout > 3500) {
                        timeout = 3500;
                    }
                }
            }

        }catch(Exception e){
            Logs.getInstance().createLog(e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        }

        return controllers;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fresh lists for each run; before execute the getters return null.
        controlBox = new ArrayList<>();
        controlBoxSerial = new ArrayList<>();

    }

    @Override
    protected void onPostExecute(ArrayList<ControllerIp> controllerIps) {
        if (discoveryListener != null){
            discoveryListener.onDiscoveryFinished();
        }
        Log.d("discovery_","Finish discovery requests");

        BusProvider.getInstance().post(new DiscoveryFinishedEvent(controllerIps));
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        String serial = values[0];
        String ip = values[1];
        // The listener gets the serial without leading zeroes, while controlBoxSerial and the
        // result list keep it as received.
        discoveryListener.OnControllerFound(ControllerConnectionAdmin.removePrefixedZeroes(serial), ip);
    }




    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (discoveryListener != null){
            discoveryListener.onDiscoveryFinished();
        }
    }

    public List<String> getControlBox() {
        return controlBox;
    }

    public List<String> getControlBoxSerial() {
        return controlBoxSerial;
    }

    public void setDiscoveryListener(DiscoveryListener discoveryListener){
        this.discoveryListener = discoveryListener;
    }

    public interface DiscoveryListener {
        void OnControllerFound(String controllerSerial, String controllerIp);
        void onDiscoveryFinished();
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public void setNumberOfRetries(int numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
    }
}
