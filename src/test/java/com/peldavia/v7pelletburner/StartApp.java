package com.peldavia.v7pelletburner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavia.common.Constants;
import com.peldavia.testsupport.Loopback;
import com.peldavia.testsupport.RealSleep;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): the controller and web stand-ins on this machine, then the app from its
 * launcher through a first run, with a PNG of each screen under target/start and the main screen's
 * texts printed. Not a test: its name keeps `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class, qualifiers = "w1024dp-h600dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Loopback.resetApp();
        Loopback.startController();
        Loopback.startWeb();
        Launch.wifiAround();
        ActivityController<MainActivity> screen = null;
        try {
            ActivityController<LanguageGuide> guide = Launch.next(Launch.launcher(), LanguageGuide.class);
            png(guide.get().getWindow().getDecorView(), "1-language-guide");
            Launch.choose(guide.get(), Constants.languageNameEnglise);
            screen = Launch.next(guide, MainActivity.class);
            MainActivity main = screen.get();
            AlertDialog list = Launch.controllerList();
            png(list.getWindow().getDecorView(), "2-controller-list");
            list.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Launch.waitFor("the main screen's values", 30000, () -> main.boilertemp.getText().length() > 0
                    && main.wLabels[2].getText().length() > 0);
            png(main.getWindow().getDecorView(), "3-main");
            System.out.println("Main screen:");
            print(main.getWindow().getDecorView());
        } finally {
            if (screen != null)
                screen.pause().stop().destroy();
            Loopback.stopController();
            Loopback.stopWeb();
        }
    }

    static void png(View view, String name) throws Exception {
        // Lays out the next frame, which comes on the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
