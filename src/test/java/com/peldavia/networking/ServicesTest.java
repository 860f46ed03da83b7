package com.peldavia.networking;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void theControllerCheckingServiceRefusesItsActions() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionCheckerService.startControllerChecking(app, "a", "b");
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<ConnectionCheckerService> checker =
                Robolectric.buildService(ConnectionCheckerService.class, start).create();
        checker.get().onHandleIntent(null);
        checker.get().onHandleIntent(new Intent("other"));
        assertThrows(UnsupportedOperationException.class, () -> checker.get().onHandleIntent(start));
        checker.destroy();
    }
}
