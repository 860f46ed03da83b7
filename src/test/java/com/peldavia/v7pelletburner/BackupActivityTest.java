package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.adaptors.BackupListAdapter;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.dialog.RenameDialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    BackupActivity a;
    ListView list;

    @Before
    public void setUp() throws Exception {
        Loopback.startCloud();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    @Test
    public void backupsAreListedMadeRenamedPushedAndDeleted() throws Exception {
        ActivityController<BackupActivity> screen = Robolectric.buildActivity(BackupActivity.class).setup();
        a = screen.get();
        list = (ListView) a.findViewById(R.id.list_backup);
        Loopback.waitFor("the list", 20000, () -> list.getAdapter().getCount() == 2);
        assertEquals("Before winter", adapter().getItem(0).getName());

        a.findViewById(R.id.backup).performClick();
        snack("lng_backup_in_progress");
        poll();
        Loopback.waitFor("the new backup", 20000, () -> list.getAdapter().getCount() == 3);

        button(0, 2).performClick(); // rename the newest
        shadowOf(Looper.getMainLooper()).idle();
        RenameDialogFragment rename = (RenameDialogFragment) a.getSupportFragmentManager().findFragmentByTag("rename-dialog");
        ((EditText) rename.getDialog().findViewById(R.id.dialog_rename_input)).setText("Spring");
        rename.getDialog().findViewById(R.id.ok).performClick();
        snack("lng_success");
        Loopback.waitFor("the new name", 20000, () -> "Spring".equals(adapter().getItem(0).getName()));
        assertEquals("Spring", Loopback.web.getBackups().get(2)[1]);

        // A failed list keeps the shown one, and the polling goes on once.
        Loopback.web.stop();
        poll();
        Loopback.waitFor("the error", 20000, () -> shown("Error: ") != null);
        Loopback.web.start();
        long lists = lists();
        poll();
        Loopback.waitFor("the next list", 20000, () -> lists() > lists);
        Thread.sleep(1000);
        assertEquals(lists + 1, lists());

        button(1, 1).performClick(); // push "Before winter" (id 2)
        confirm();
        snack("lng_backup_change_success");

        button(2, 3).performClick(); // delete the oldest (id 1)
        confirm();
        Loopback.waitFor("the deletion", 20000, () -> list.getAdapter().getCount() == 2);
        assertEquals(2, Loopback.web.getBackups().size());
        assertTrue(Loopback.web.requests.stream().anyMatch(r -> r.endsWith("action=push&blobid=2")));

        screen.pause();
    }

    BackupListAdapter adapter() {
        return (BackupListAdapter) list.getAdapter();
    }

    /** Button (1 push, 2 rename, 3 delete) of the row at that position. */
    View button(int position, int index) {
        return ((ViewGroup) adapter().getView(position, null, list)).getChildAt(index);
    }

    void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    long lists() {
        return Loopback.web.requests.stream().filter(r -> r.endsWith("action=list")).count();
    }

    void snack(String key) throws Exception {
        String text = LanguageLoaderSingleton.getStringFromLanguage(key);
        Loopback.waitFor(text, 20000, () -> shown(text) != null);
    }

    /** The text view in the window whose text starts with this, as a snack bar shows it. */
    TextView shown(String start) {
        return find(a.getWindow().getDecorView(), start);
    }

    static TextView find(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null)
                    return found;
            }
        return null;
    }
}
