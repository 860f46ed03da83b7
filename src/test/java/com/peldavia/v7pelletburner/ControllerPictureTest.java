package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.GridView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllerPictureTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.waitForTasks();
        Loopback.stopController();
    }

    @Test
    public void aChosenPictureIsPushedWithItsProgress() throws Exception {
        final ControllerStandIn controller = Loopback.startController();
        Loopback.login(context, "1234", false);
        UDPService.getInstance().setDisconnected(false);
        SystemSettings s = Robolectric.buildActivity(SystemSettings.class).setup().get();

        s.findViewById(R.id.settings_picture).performClick();
        GridView pictures = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.pic_grid);
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(0, null, pictures).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        Loopback.waitFor("the picture", 60000, () -> !progress.isShowing());
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_on_pic_succes"), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.getPushedPicture().length > 0);
        assertEquals("1", controller.get("misc.commit_picture"));
    }
}
