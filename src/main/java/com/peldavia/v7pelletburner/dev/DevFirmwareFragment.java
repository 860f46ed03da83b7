/*
 * Pushes the firmware bundled with the app to the controller in two steps: UpdateVersionTask runs
 * first, and only on success does a confirmation dialog start PushAppTask with the firmware file
 * stream. The fragment is the listener for NBEControllerClient's static request/response listener.
 * It is unregistered while UpdateVersionTask runs and registered again when that task ends, so
 * lines from the push reach the on-screen log. The listener is cleared again in onDestroyView.
 */
package com.peldavia.v7pelletburner.dev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.PushAppTask;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.utils.UpdateVersionTask;

import java.io.InputStream;

/**
 * Developer screen that shows the bundled controller firmware version and pushes it to the
 * controller, showing the communication log from then on.
 */
public class DevFirmwareFragment extends Fragment implements NBEControllerClient.RequestResponseListener {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The option this fragment is presenting.
     */
    private DevOptionsContent.DevOption mItem;

    /**
     * Both views are assigned only when mItem is set, so they stay null otherwise.
     */
    private Button pushButton;
    private TextView log;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DevFirmwareFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without ARG_ITEM_ID, mItem stays null and onCreateView builds no version text and no
        // push button.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Look up the option specified by the fragment arguments.
            mItem = DevOptionsContent.ITEM_MAP.get(getArguments().getInt(ARG_ITEM_ID)
            );

            Activity activity = this.getActivity();
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout)
                    activity.findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                appBarLayout.setTitle(mItem.content);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.devoperation_firmware, container, false);

        // Show the bundled firmware version and wire up the push button.
        if (mItem != null) {
            TextView controllerVTextView = ((TextView) rootView.findViewById(R.id.dev_firmware_version));

            // Prefixes the integer resource with "v13.0", so a resource value of 5 gives "v13.05"
            // and a value of 12 gives "v13.012".
            String newFirmwareVersion = "v" + 13 + ".0" + getResources().getInteger(R.integer.controller13v);
            controllerVTextView.setText(newFirmwareVersion);

            log = (TextView) rootView.findViewById(R.id.dev_firmware_log);
            pushButton = (Button) rootView.findViewById(R.id.dev_firmware_push);
            // The anonymous listener holds a reference to this fragment; the button only starts
            // push().
            pushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    push();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The log goes with its view.
        NBEControllerClient.setRequestResponseListener(null);
        // Clearing happens before super so the static listener no longer points at this fragment
        // once its views go away.
        super.onDestroyView();
    }

    private void push() {
        // Anonymous UpdateVersionTask subclass; its success field decides whether the push is
        // offered.
        new UpdateVersionTask(getActivity()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // With the listener cleared, nothing the update step sends is passed to
                // getCommunicationLog.
                NBEControllerClient.setRequestResponseListener(null);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Registered from here on, so the push started below writes its traffic to the
                // log.
                NBEControllerClient.setRequestResponseListener(DevFirmwareFragment.this);

                final Activity activity = getActivity();
                // getActivity() is null when the fragment was detached while the task ran; the
                // dialog is then skipped.
                if (success && activity != null) {
                    // The stream is opened before the dialog appears and is only used if the user
                    // presses OK.
                    final InputStream fileStream = new ControllerVersionManager(activity).getFileStream();
                    new AlertDialog.Builder(activity)
                            .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_push_version_warning"))
                            .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // PushAppTask gets the stream opened above; Cancel leaves it
                                    // unused.
                                    new PushAppTask(activity).execute(fileStream);
                                }
                            })
                            .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null)
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Communication log lines come on the request's thread and are added to the log on screen.
     */
    @Override
    public void getCommunicationLog(final String data) {
        // Lines that arrive while the fragment has no activity are dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each line is followed by a blank line, matching the spacing of the
                    // controller console.
                    log.append(data + "\n\n");
                }
            });
        }
    }
}
