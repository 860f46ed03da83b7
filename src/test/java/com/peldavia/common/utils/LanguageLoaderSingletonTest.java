package com.peldavia.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.peldavia.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageLoaderSingletonTest {

    @Test
    public void englishTextComesFromTheShippedFileAndAMissingKeyGivesTheKey() {
        Context context = RuntimeEnvironment.getApplication();
        // As SplashScreen does on a first run: English is stored, then the loader is reset.
        SecurePreferences.savePreferences(context, Constants.prefLanguage, Constants.languageNameEnglise);
        LanguageLoaderSingleton.reset();
        LanguageLoaderSingleton.getInstance(context);

        assertEquals("OK", LanguageLoaderSingleton.getStringFromLanguage("lng_ok"));
        assertEquals("lng_no_such_key", LanguageLoaderSingleton.getStringFromLanguage("lng_no_such_key"));
    }
}
