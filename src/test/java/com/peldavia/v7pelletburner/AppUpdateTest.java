package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.testsupport.Loopback;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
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
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        SystemSettings settings = Robolectric.buildActivity(SystemSettings.class).setup().get();
        settings.findViewById(R.id.settings_app_update).performClick();
        Loopback.waitFor("the update dialog", 20000, () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent offer = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());

        ActivityController<UpdateDialogActivity> later = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup();
        assertTrue(text(later.get(), R.id.update_current_version).endsWith(": 1.12"));
        assertTrue(text(later.get(), R.id.update_new_version).endsWith(": 1.13"));
        later.get().findViewById(R.id.update_later).performClick();
        assertEquals(1, SecurePreferences.getIntPreference(context, "hideAutoUpdate"));
        assertTrue(later.get().isFinishing());

        UpdateDialogActivity now = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        now.findViewById(R.id.update_now).performClick();
        Loopback.waitFor("the download", 20000, () -> now.isFinishing());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RTBUpdate");
        assertEquals("app package 1.13", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("application/vnd.android.package-archive", shadowOf(now).getNextStartedActivity().getType());
    }

    /** The hourly check offers only a newer version, asking with the serial when unknown sources are allowed. */
    @Test
    public void theBackgroundCheckComparesVersions() throws Exception {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        SecurePreferences.savePreferences(context, "controllerSerial", "123456");
        App.setAppVisible(true);
        BackgroundChecker checker = new BackgroundChecker(context);
        checker.versionChecker = new VersionChecker(context);
        Application app = (Application) context;
        for (String version : new String[]{"1.11", "1.12", "1.13"}) {
            Loopback.web.setVersion(version);
            BackgroundChecker.setUpdateActivityIsLoaded(false);
            checker.checkForUpdates();
            Loopback.waitFor("the check", 1000, () -> true);
            Intent offer = shadowOf(app).getNextStartedActivity();
            assertEquals(version, version.equals("1.13"), offer != null);
        }
        assertTrue(Loopback.web.requests.contains("GET versions.example/appdownloadsite/v7version.php?123456"));
        App.setAppVisible(false);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
