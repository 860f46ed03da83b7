package com.peldavia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peldavia.common.Constants;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageDownloaderTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startWeb();
        SecurePreferences.savePreferences(context, Constants.prefLanguage, "lang_uk");
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    /** A file is used only when its MD5 matches the server's checksum; a newer right one replaces it. */
    @Test
    public void onlyAFileMatchingItsChecksumIsStored() {
        Loopback.web.setLanguage("lang_uk", "lng_ok=Fine\n");
        assertTrue(new LanguageDownloader(context, "lang_uk").checkForLanguage());
        assertEquals("Fine", LanguageLoaderSingleton.getStringFromLanguage("lng_ok"));

        Loopback.web.setLanguage("lang_uk", "lng_ok=Better\n");
        Loopback.web.setChecksum("lang_uk", "0123456789abcdef0123456789abcdef");
        assertFalse(new LanguageDownloader(context, "lang_uk").checkForLanguage());
        assertEquals("Fine", LanguageLoaderSingleton.getStringFromLanguage("lng_ok"));

        Loopback.web.setLanguage("lang_uk", "lng_ok=Better\n");
        assertTrue(new LanguageDownloader(context, "lang_uk").checkForLanguage());
        assertEquals("Better", LanguageLoaderSingleton.getStringFromLanguage("lng_ok"));
    }
}
