package com.peldavia.networking;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class TestService extends IntentService {


    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public TestService() {
        super("TestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getDataString();
    }
}
