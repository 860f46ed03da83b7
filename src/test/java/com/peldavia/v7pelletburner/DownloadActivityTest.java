package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.VersionUDPHelper;
import com.peldavia.testsupport.Loopback;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        LanguageLoaderSingleton.getInstance(context);
        Loopback.startController();
        assertTrue(Loopback.login(context, "1234", false)[0]);
        UDPService.getInstance().setDisconnected(false);
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    /** Opens the screen as the main screen does, waits for the list and picks the version at the row. */
    static DownloadActivity choose(Context context, int row) throws Exception {
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, new Intent(context, DownloadActivity.class)).setup().get();
        ListView list = download.versionList;
        Loopback.waitFor("the version list", 20000, () -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return download;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aChosenVersionIsDownloadedWithItsProgressAndReportedDone() throws Exception {
        DownloadActivity download = choose(context, 1);
        ListView list = download.versionList;
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("974", text(row, R.id.version));
        assertEquals("01/10/2024", text(row, R.id.date));
        assertEquals("Release", text(row, R.id.type));

        // The polling may keep the main looper busy until it ends, when 100 has already turned the bar into the install wait.
        Loopback.waitFor("the progress", 20000, () -> download.downloader.bar.getProgress() > 0 || download.downloader.bar.isIndeterminate());
        Loopback.waitFor("the end", 20000, () -> "The controller software is installed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("960", Loopback.controller.getVersion());
    }

    @Test
    public void theControllersErrorIsReportedAndALostConnectionClosesTheScreen() throws Exception {
        Loopback.controller.downloadResult = "4";
        DownloadActivity download = choose(context, 2);
        Loopback.waitFor("the end", 20000, () -> "The controller software could not be installed".equals(ShadowToast.getTextOfLatestToast()));

        UDPService.getInstance().setDisconnected(true);
        assertTrue(download.isFinishing());
    }

    @Test
    public void theVersionListIsParsedFromTheControllerAlsoForAShortSerial() {
        UDPService.getInstance().setControllerSerial("4521");
        List<ControllerVersion> versions = new VersionUDPHelper().getVerionList();
        assertEquals(3, versions.size());
        assertEquals("960", versions.get(1).getVersion());
        assertEquals(new LocalDate(2024, 6, 1), versions.get(1).getDate().toLocalDate());
        assertEquals(1, (int) versions.get(1).getReleaseType());
    }
}
