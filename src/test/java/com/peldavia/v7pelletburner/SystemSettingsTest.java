package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    @Test
    public void theSettingsScreenSetsWhatTheAppReads() throws Exception {
        Loopback.startController();
        Loopback.login(context, "1234", false);
        UDPService.getInstance().setDisconnected(false);
        final boolean[] updated = new boolean[1];
        SystemSettings.setUpdateDataListener(() -> updated[0] = true);
        SystemSettings s = Robolectric.buildActivity(SystemSettings.class).setup().get();

        assertEquals(5, ParentLock.getTimeoutLength(s));
        s.findViewById(R.id.settings_parent_lock).performClick();
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int box : new int[]{R.id.lockbox1, R.id.lockbox2, R.id.lockbox3})
            ((EditText) codeDialog.findViewById(box)).setText("7");
        assertTrue(ParentLock.getEnabled(s));
        assertEquals("777", ParentLock.getPassword(s));
        ((Spinner) s.findViewById(R.id.settings_parent_lock_timeout)).setSelection(3);
        Loopback.waitFor("the timeout", 1000, () -> ParentLock.getTimeoutLength(s) == 10);

        s.findViewById(R.id.settings_tablet_layout).performClick();
        assertFalse(s.showTabletLayout());
        ((EditText) s.findViewById(R.id.settings_controller_name)).setText("Cellar");
        assertEquals("Cellar", SecurePreferences.getStringPreference(s, "name123456"));
        s.findViewById(R.id.settings_refresh).performClick();
        assertTrue(updated[0]);
        s.findViewById(R.id.settings_auto_start).performClick();
        assertEquals(1, SecurePreferences.getIntPreference(s, "AutoStartApp"));

        s.findViewById(R.id.settings_backup).performClick();
        assertEquals(BackupActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.settings_remote_sensors).performClick();
        assertEquals(RemoteSensorActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.settings_controller_wifi).performClick();
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_router_connect_title"),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // With no version server to reach, the check says there is no internet.
        s.findViewById(R.id.settings_app_update).performClick();
        Loopback.waitFor("the update check", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && LanguageLoaderSingleton.getStringFromLanguage("lng_update_no_internet")
                .equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));

        // A language tapped in the language screen is taken back by Cancel.
        s.findViewById(R.id.settings_language).performClick();
        Intent languageIntent = shadowOf(s).getNextStartedActivity();
        LanguageGuide guide = Robolectric.buildActivity(LanguageGuide.class, languageIntent).setup().get();
        GridView languages = (GridView) guide.findViewById(R.id.languageList);
        languages.performItemClick(null, 1, 1);
        assertEquals("lang_uk", SecurePreferences.getStringPreference(s, "lang"));
        guide.findViewById(R.id.btnCancel).performClick();
        assertEquals("", SecurePreferences.getStringPreference(s, "lang"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theParentLockAsksForItsCode() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] runs = new int[1];
        Runnable action = () -> runs[0]++;
        // Before first use the lock counts as timed out and takes its 5 minute default.
        assertTrue(ParentLock.getTimeout(a));
        assertEquals(5, ParentLock.getTimeoutLength(a));
        // An empty first code leaves the lock off with code 000; the action runs.
        enterCode(a, action, "");
        assertEquals(1, runs[0]);
        assertFalse(ParentLock.getEnabled(a));
        assertEquals("000", ParentLock.getPassword(a));
        // A wrong code refuses the action, the right one runs it and starts the timeout again.
        enterCode(a, action, "123");
        assertEquals(1, runs[0]);
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_Invalid_Password"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        enterCode(a, action, "000");
        assertEquals(2, runs[0]);
        assertFalse(ParentLock.getTimeout(a));

        // Switched on in the settings, it only goes off again with its code.
        ParentLock.setEnabled(a, true);
        SystemSettings s = Robolectric.buildActivity(SystemSettings.class).setup().get();
        s.findViewById(R.id.settings_parent_lock).performClick();
        enterCode(null, null, "001");
        assertTrue(ParentLock.getEnabled(s));
        s.findViewById(R.id.settings_parent_lock).performClick();
        enterCode(null, null, "000");
        assertFalse(ParentLock.getEnabled(s));
    }

    @Test
    public void withTimeZeroAScreenOpenedWithTheCodeStaysOpen() throws Exception {
        ParentLock.setHasBeenConfigured(context, true);
        ParentLock.savePassword(context, "123");
        ParentLock.setEnabled(context, true);
        ParentLock.saveTimeoutLength(context, 0);
        final SystemSettings[] opened = new SystemSettings[1];
        enterCode(Robolectric.buildActivity(Activity.class).setup().get(),
                () -> opened[0] = Robolectric.buildActivity(SystemSettings.class).setup().get(), "123");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(opened[0].isFinishing());
    }

    /** Answers the code dialog; with an action, the dialog is opened first. */
    private void enterCode(Activity a, Runnable action, String code) {
        if (action != null)
            ParentLock.makeParentLockWarning(a, action);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
