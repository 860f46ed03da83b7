package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
    public void aChosenLanguageIsDownloadedAndTheMainScreenSpeaksIt() throws Exception {
        ActivityController<LanguageGuide> guide = Launch.next(Launch.launcher(), LanguageGuide.class);
        Launch.choose(guide.get(), "lang_de");
        ActivityController<MainActivity> screen = Launch.next(guide, MainActivity.class);
        try {
            assertTrue(Loopback.web.requests.contains("GET translations.example/import/getlanguagechecksum.php?languageid=5"));
            assertEquals("Kessel", ((TextView) screen.get().findViewById(R.id.txt_boiler)).getText().toString());
            assertEquals("Ereignisse", ((TextView) screen.get().findViewById(R.id.txt_log)).getText().toString());
            // A key the German file lacks comes out in English.
            assertEquals("Language", LanguageLoaderSingleton.getStringFromLanguage("lng_settings_language"));
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
