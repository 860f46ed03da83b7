package com.peldavia.v7pelletburner.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.peldavia.model.entities.BackdoorPackage;
import com.peldavia.testsupport.Loopback;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallerTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startWeb();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    @Test
    public void eachListedPackageIsQueuedForDownload() throws Exception {
        PackageInstaller installer = new PackageInstaller(new String[0]);
        ArrayList<BackdoorPackage> packages = installer.fetchPackageList();
        for (BackdoorPackage p : packages)
            installer.startInstall(context, p);

        assertEquals("Remote support", packages.get(0).getTitle());
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(packages.size(), shadowOf(manager).getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        queued.moveToFirst();
        assertEquals("http://appserver.example/appdownloadsite/backdoor/remotesupport.apk",
                queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
