package com.peldavia.v7pelletburner.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.peldavia.common.utils.GsonHelper;
import com.peldavia.model.entities.BackdoorPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PackageInstaller {

    private String[] packages;
    private OkHttpClient client = new OkHttpClient();
    public static final String SERVER_URL = "http://appserver.example/appdownloadsite/backdoor/";

    public PackageInstaller(String[] packages) {
        this.packages = packages;
    }

    public void startInstall(Context context, BackdoorPackage bp) {
        downloadPackage(context, bp);
    }



    private void downloadPackage(Context context, BackdoorPackage backdoorPackage) {
        String url = SERVER_URL + backdoorPackage.getFileName();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading " +backdoorPackage.getFileName());
        request.setTitle("Google Packages");

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, backdoorPackage.getFileName());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    public ArrayList<BackdoorPackage> fetchPackageList() throws IOException {
        Request request = new Request.Builder().url(SERVER_URL).build();
        Response response = client.newCall(request).execute();

        ArrayList<BackdoorPackage> backdoorPackages = GsonHelper.getInstance().fromJson(response.body().string(), new TypeToken<List<BackdoorPackage>>(){}.getType());
        return backdoorPackages;
    }



}
