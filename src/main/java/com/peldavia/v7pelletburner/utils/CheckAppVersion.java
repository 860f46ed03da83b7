/*
 * Checks for a newer app version on a background thread while a progress dialog is shown, then
 * either opens the update activity or shows an informational alert. onPreExecute creates the
 * VersionChecker and dialog on the UI thread, so the task must be started with execute.
 * doInBackground fills needsUpdate, onlineVersion and connectedToStokerCloud, which onPostExecute
 * reads after dismissing the dialog.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Utils;
import com.peldavia.v7pelletburner.UpdateDialogActivity;
import com.peldavia.v7pelletburner.VersionChecker;

public class CheckAppVersion extends AsyncTask<Void, Void, Void>{

    Context context;
    CancelableProgressdiag diag;
    VersionChecker versionChecker;
    Double onlineVersion;
    boolean needsUpdate;
    boolean connectedToStokerCloud;
    public CheckAppVersion(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            onlineVersion = versionChecker.getOnlineVersion();
            // Update only when the online number is strictly greater, as with 2.3 against 2.1; any
            // exception, including a null online version, counts as no update.
            needsUpdate = (onlineVersion > versionChecker.getThisVersion());
        } catch (Exception e) {
            e.printStackTrace();
            needsUpdate = false;
        }
        // Checked regardless of the version result, so the no-update message can tell a missing
        // connection from being up to date.
        connectedToStokerCloud = Utils.checkStokerCloudConnection();
        return null;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        versionChecker = new VersionChecker(context);
        diag = new CancelableProgressdiag(context);
        diag.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_searching_updates"));
        diag.show();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        diag.dismiss();
        if(needsUpdate){
            Intent updateDialog = new Intent(context, UpdateDialogActivity.class);
            updateDialog.putExtra("new", onlineVersion);
            updateDialog.putExtra("old", versionChecker.getThisVersion());
            // Required when starting an activity from a Context that may not be an Activity.
            updateDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(updateDialog);
        } else {
            String message; 
            if(!connectedToStokerCloud){
                message = LanguageLoaderSingleton.getStringFromLanguage("lng_update_no_internet", true);
            }else {
                message = LanguageLoaderSingleton.getStringFromLanguage("lng_no_updates", true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null).show();
        }
    }
}
