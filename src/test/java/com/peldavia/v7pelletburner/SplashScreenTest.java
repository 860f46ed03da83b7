package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.testsupport.Loopback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
    }

    @Test
    public void aFirstRunGoesThroughTheLanguageGuideToTheMainScreenWithEnglishSaved() throws Exception {
        ActivityController<LanguageGuide> guide = Launch.next(Launch.launcher(), LanguageGuide.class);
        // Another language stands stored, so only the tap on English leaves English saved.
        SecurePreferences.savePreferences(context, Constants.prefLanguage, "lang_de");
        Launch.choose(guide.get(), Constants.languageNameEnglise);

        assertEquals(MainActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SecurePreferences.getIntPreference(context, "lng_chosen"));
        assertEquals(Constants.languageNameEnglise, SecurePreferences.getStringPreference(context, Constants.prefLanguage));
        guide.pause().stop().destroy();
    }
}
