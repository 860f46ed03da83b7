package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.GridView;

import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageGuideTest {

    @Before
    public void setUp() throws Exception {
        Loopback.resetApp();
        Loopback.startWeb();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    @Test
    public void aChosenLanguageIsDownloadedAndShown() throws Exception {
        Loopback.web.setLanguage("lang_uk", "lng_choose=Take this one\nlng_cancel=Leave\n");
        LanguageGuide guide = Robolectric.buildActivity(LanguageGuide.class).setup().get();
        GridView list = (GridView) guide.findViewById(R.id.languageList);
        list.performItemClick(null, 1, 1); // English (UK), the language shipped with the app
        guide.findViewById(R.id.btnSave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the download", 20000, guide::isFinishing);

        assertTrue(Loopback.web.requests.contains("GET translations.example/import/getlanguagechecksum.php?languageid=2"));
        LanguageGuide again = Robolectric.buildActivity(LanguageGuide.class).setup().get();
        assertEquals("Take this one", ((Button) again.findViewById(R.id.btnSave)).getText().toString());
        assertEquals("Leave", ((Button) again.findViewById(R.id.btnCancel)).getText().toString());
    }
}
