package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Before
    public void setUp() throws Exception {
        Loopback.resetApp();
        Loopback.startWeb();
        UDPService.getInstance().setControllerSerial("123456");
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    @Test
    public void theCloudSettingsAreShownAndChanged() throws Exception {
        UDPService.getInstance().setPassword("0000001234"); // as the controller login leaves it
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity a = screen.get();
        String on = LanguageLoaderSingleton.getStringFromLanguage("lng_On");
        Loopback.waitFor("the states", 20000, () -> a.fieldValueTextFields.get("notify_alarm").getText().toString().equals(on));
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_Off"), a.fieldValueTextFields.get("notify_info").getText().toString());

        a.fieldValueTextFields.get("notify_email").performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("me@home.example");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the change", 20000, () -> "me@home.example".equals(Loopback.web.getNotification("notify_email")));
        // OK on the dropdown with no row tapped keeps the current value.
        a.fieldValueTextFields.get("notify_alarm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_country_list"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(on, a.fieldValueTextFields.get("notify_alarm").getText().toString());
        Loopback.waitFor("the send", 20000, () -> !ShadowDialog.getLatestDialog().isShowing());

        LinearLayout rows = (LinearLayout) a.findViewById(R.id.main_container);
        int count = rows.getChildCount();
        screen.pause().stop().restart().resume();
        assertEquals(count, rows.getChildCount());
        assertEquals(5, a.valueFields.size());
        Loopback.waitFor("the second fetch", 20000, () -> a.taskGet.getStatus() == AsyncTask.Status.FINISHED);
        screen.pause().stop();
    }

    @Test
    public void aRefusedLoginSaysSoAndCloses() throws Exception {
        UDPService.getInstance().setPassword("0000009999");
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        Loopback.waitFor("the message", 20000, () -> a.ad != null);
        assertTrue(Loopback.web.requests.contains("GET cloud-portal.example/v2/dataout2/login.php?user=123456&ctrlpassword=0000009999"));
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_no_cloud_connection"), shadowOf(a.ad).getMessage().toString());
        a.ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the screen to close", 1000, a::isFinishing);
    }
}
