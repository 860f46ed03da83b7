package com.peldavia.networking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ConnectionCheckerService extends IntentService {
    /**
     * The action string selects the handler in onHandleIntent; an intent whose action matches
     * neither constant is ignored.
     */
    private static final String ACTION_START = "com.peldavia.networking.action.START_CHECKING";
    private static final String ACTION_STOP = "com.peldavia.networking.action.STOP_CHECKING";

    private static final String EXTRA_PARAM1 = "com.peldavia.networking.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.peldavia.networking.extra.PARAM2";

    /**
     * The system needs a no-argument constructor to create the service. The name passed to super
     * labels its worker thread.
     */
    public ConnectionCheckerService() {
        super("ConnectionCheckerService");
    }

    /**
     * Queues an ACTION_START intent. IntentService handles intents one at a time on its worker
     * thread, so this waits behind any task already running.
     */
    public static void startControllerChecking(Context context, String param1, String param2) {
        Intent intent = new Intent(context, ConnectionCheckerService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Baz with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, ConnectionCheckerService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform may deliver a null intent here; such calls do nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                // getStringExtra returns null for an extra that was not put, so both parameters
                // may be null.
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionFoo(param1, param2);
            } else if (ACTION_STOP.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionBaz(param1, param2);
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Handle action Baz in the provided background thread with the provided
     * parameters.
     */
    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
