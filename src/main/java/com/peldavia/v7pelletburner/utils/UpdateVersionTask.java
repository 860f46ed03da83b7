/*
 * A background task that asks the controller for its program version and type and stores both in
 * ControllerVersionManager, with a progress dialog shown while it runs. success records whether
 * both requests went through, and subclasses can read it along with version and controllerType
 * after the task ends.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;

public class UpdateVersionTask extends AsyncTask<Void, Void, Void> {

    protected String version;
    protected String controllerType;
    protected boolean success;
    Context context;
    ProgressDialog diag;

    public UpdateVersionTask(Context context){
        this.context = context;
    }
    @Override
    protected Void doInBackground(Void... im) {
        try {
            String[] discovery = UDPService.getInstance().discoveryRequest();
            version = UDPService.getInstance().advancedRequest("program_version").get("program_version");
            // The controller type is taken from the third element of the discovery reply.
            controllerType = discovery[2];
            ControllerVersionManager.setVer(version);
            ControllerVersionManager.setType(controllerType);
            success = true;
        } catch (Exception e) {
            Logs.getInstance().createLog("An error happened during version request");
            success = false;
        }
        return null;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        diag = new ProgressDialog(context);
        diag.show();
    }

    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        diag.dismiss();

    }

    /**
     * The dialog is dismissed here as well, because onPostExecute does not run after a cancel.
     */
    protected void onCancelled() {
        super.onCancelled();

        diag.dismiss();
    }
}
