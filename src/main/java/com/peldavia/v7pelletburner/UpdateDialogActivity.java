package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Offers a newer app version. "Update now" downloads the package to the update file the main
 * screen removes at start and opens the installer; "Later" hides the automatic offer until
 * BackgroundChecker lifts it again. With the autoUpdate extra the download starts at once.
 */
public class UpdateDialogActivity extends BaseActivity {

    /**
     * Where the app package is fetched; it is published beside the version number VersionChecker
     * reads.
     */
    static final String UPDATE_URL = "https://versions.example/appdownloadsite/v7pelletburner.apk";
    /**
     * Days before the automatic offer is shown again after "Later".
     */
    static final int LATER_DAYS = 7;

    Button updateNow;
    Button later;
    View progress;

    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_update_dialog, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "old" and "new" are missing when the language screen starts an automatic update.
        double oldVersion = getIntent().getDoubleExtra("old", new VersionChecker(this).getThisVersion());
        double newVersion = getIntent().getDoubleExtra("new", 0);

        ((TextView) v.findViewById(R.id.update_title)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_app_update_available"));
        ((TextView) v.findViewById(R.id.update_current_version)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_current_version") + ": " + oldVersion);
        ((TextView) v.findViewById(R.id.update_new_version)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_app_new_version") + ": " + newVersion);
        progress = v.findViewById(R.id.update_progress);
        updateNow = (Button) v.findViewById(R.id.update_now);
        later = (Button) v.findViewById(R.id.update_later);
        updateNow.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_app_update_now"));
        later.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_app_update_later"));

        updateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DownloadUpdateTask().execute();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurePreferences.savePreferences(UpdateDialogActivity.this, "hideAutoUpdate", 1);
                Constants.scheduleEnableAutoUpdate(UpdateDialogActivity.this, LATER_DAYS);
                finish();
            }
        });

        if (getIntent().getBooleanExtra("autoUpdate", false)) {
            new DownloadUpdateTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Lets BackgroundChecker offer an update again.
        BackgroundChecker.setUpdateActivityIsLoaded(false);
        super.onDestroy();
    }

    /**
     * Returns the downloaded file, or null when the download failed.
     */
    class DownloadUpdateTask extends AsyncTask<Void, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            updateNow.setEnabled(false);
            later.setEnabled(false);
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RTBUpdate");
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(UPDATE_URL).build()).execute();
                if (response.code() != 200) {
                    Logs.getInstance().createLog("App update download answered " + response.code());
                    return null;
                }
                FileUtils.copyInputStreamToFile(response.body().byteStream(), file);
                return file;
            } catch (IOException e) {
                Logs.getInstance().createLog("App update download failed -- " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            progress.setVisibility(View.GONE);
            if (file == null) {
                updateNow.setEnabled(true);
                later.setEnabled(true);
                new AlertDialog.Builder(UpdateDialogActivity.this)
                        .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_error_on_download"))
                        .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
                        .show();
            } else {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                finish();
            }
        }
    }
}
