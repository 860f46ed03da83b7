package com.peldavia.v7pelletburner.dev;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevControllerFragmentTest {

    @Before
    public void setUp() throws Exception {
        Loopback.startCloud();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    @Test
    public void theChangeControllerDialogHandsTheControllerOver() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DevControllerFragment fragment = new DevControllerFragment();
        Bundle args = new Bundle();
        args.putInt(DevControllerFragment.ARG_ITEM_ID, 1);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.dev_controller_button_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("change-dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_change_serial)).setText("654321");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_change_password)).setText("4321");
        dialog.getDialog().findViewById(R.id.ok).performClick();
        Loopback.waitFor("the handover", 20000, () -> Loopback.web.requests.stream()
                .anyMatch(r -> r.endsWith("action=handover&type=3&serial=654321&password=4321")));
        String moved = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_success");
        Loopback.waitFor("the answer", 20000, () -> moved.equals(lastText(activity)));
        assertTrue(Loopback.web.requests.contains("GET cloud-portal.example/v2/dataout2/login.php?user=123456&ctrlpassword=0000001234"));
    }

    /** The text of the window's last view, where a snack bar shows. */
    static String lastText(FragmentActivity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.getWindow().getDecorView();
        android.view.View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof android.widget.TextView ? ((android.widget.TextView) last).getText().toString() : null;
    }
}
