package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.timingview.Cell;
import com.peldavia.timingview.TimeSelectionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeManagementActivityReworkTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        LanguageLoaderSingleton.getInstance(context);
        Loopback.startController();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    /** Where the view drew day x, hour y. */
    @SuppressWarnings("unchecked")
    static RectF cell(TimeSelectionView view, int x, int y) throws Exception {
        Field cells = TimeSelectionView.class.getDeclaredField("cells");
        cells.setAccessible(true);
        for (Cell c : (List<Cell>) cells.get(view))
            if (c.getxIndex() == x && c.getyIndex() == y)
                return c.getRect();
        throw new AssertionError("no cell " + x + "," + y);
    }

    static void touch(TimeSelectionView view, int action, RectF r) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0));
    }

    static String day(TimeManagementActivityRework timer, int x) {
        StringBuilder s = new StringBuilder();
        for (int v : timer.weekData[x].getValues())
            s.append(v);
        return s.toString();
    }

    @Test
    public void externalFeedTimerShowsChangesAndSavesTheControllersHours() throws Exception {
        assertTrue(Loopback.login(context, "1234", false)[0]);
        UDPService.getInstance().setDisconnected(false);
        Loopback.controller.set("vacuum.tuesday", "000000001111111111111111");
        TimeManagementActivityRework timer = Robolectric.buildActivity(TimeManagementActivityRework.class,
                new Intent(context, TimeManagementActivityRework.class).putExtra("udp_prefix", "vacuum.")).setup().get();
        Loopback.waitFor("the controller's hours", 20000, () -> timer.weekData != null);
        TimeSelectionView view = timer.timeSelectionView;
        assertEquals("000000001111111111111111", day(timer, 1));

        // A tap switches Monday 05 on; a second tap would leave all Monday off, which the view refuses.
        touch(view, MotionEvent.ACTION_DOWN, cell(view, 0, 5));
        touch(view, MotionEvent.ACTION_UP, cell(view, 0, 5));
        assertEquals("111110111111111111111111", day(timer, 0));
        touch(view, MotionEvent.ACTION_DOWN, cell(view, 0, 5));
        touch(view, MotionEvent.ACTION_UP, cell(view, 0, 5));
        assertEquals("111110111111111111111111", day(timer, 0));
        assertEquals("At least one hour must stay on.", ShadowToast.getTextOfLatestToast());

        // A drag over Tuesday 07 to 09 flips each hour it crosses.
        touch(view, MotionEvent.ACTION_DOWN, cell(view, 1, 7));
        touch(view, MotionEvent.ACTION_MOVE, cell(view, 1, 8));
        touch(view, MotionEvent.ACTION_MOVE, cell(view, 1, 9));
        touch(view, MotionEvent.ACTION_UP, cell(view, 1, 9));
        assertEquals("000000010011111111111111", day(timer, 1));

        timer.save.performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        Loopback.waitFor("the save", 20000, () -> !saving.isShowing());
        assertEquals("111110111111111111111111", Loopback.controller.get("vacuum.monday"));
        assertEquals("000000010011111111111111", Loopback.controller.get("vacuum.tuesday"));
    }
}
