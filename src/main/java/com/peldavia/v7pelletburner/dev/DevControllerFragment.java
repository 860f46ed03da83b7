/*
 * Developer screen that sends one hand-typed request to the controller through the shared
 * UDPService singleton and keeps a running log of the answers. A click on submit reads the chosen
 * radio button, the command and the payload. getCommandType turns the radio button into a numeric
 * code sent as text, and UdpRequestTask parses it back and picks the matching UDPService call. The
 * result is serialized to JSON off the main thread, then appended to logText and shown in the
 * console. The views are stored as fields in onCreateView, so every click handler depends on that
 * having run. A second button opens a dialog that switches the app to another controller.
 */
package com.peldavia.v7pelletburner.dev;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.GsonHelper;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.BackupActivity;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.controllers.BackupController;
import com.peldavia.v7pelletburner.dialog.ChangeControllerDialog;
import com.peldavia.v7pelletburner.helper.StokerCloudService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles all three buttons of its layout through one onClick, which tells them apart by view id.
 */
public class DevControllerFragment extends Fragment implements View.OnClickListener {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Request codes travel to the task as strings and are parsed back there, so each value must
     * stay distinct and match a case in doInBackground.
     */
    public static final int REQUEST_READ = 0;
    public static final int REQUEST_WRITE = 1;
    public static final int REQUEST_OPERATION = 2;
    public static final int REQUEST_ADVANCED = 3;
    public static final int REQUEST_CONSUMPTION = 4;
    public static final int REQUEST_EVENT = 5;
    public static final int REQUEST_GRAPH = 6;
    public static final int REQUEST_INFO = 7;



    /**
     * Looked up from DevOptionsContent.ITEM_MAP in onCreate and used here only for the toolbar
     * title.
     */
    private DevOptionsContent.DevOption mItem;

    private LinearLayout mRoot;

    private TextView console;
    /**
     * Holds every response since the last clear; the console is given the whole text each time
     * rather than just the newest entry.
     */
    private String logText = "";
    private EditText controlleCommand;
    private EditText controlleCommandPayload;
    private ProgressBar progressBar;
    private RadioGroup radioGroup;
    private BackupController backupController;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DevControllerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments were set; without ARG_ITEM_ID, mItem and backupController stay null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Look up the option specified by the fragment arguments.
            mItem = DevOptionsContent.ITEM_MAP.get(getArguments().getInt(ARG_ITEM_ID)
            );

            Activity activity = this.getActivity();
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout)
                    activity.findViewById(R.id.toolbar_layout);
            // The activity's layout may lack the collapsing toolbar, so the title is set only when
            // one is found.
            if (appBarLayout != null) {
                appBarLayout.setTitle(mItem.content);
            }


            StokerCloudService service = new StokerCloudService(UDPService.getInstance());
            backupController = new BackupController(service);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.devoperation_controller, container, false);

        rootView.findViewById(R.id.dev_controller_command_submit).setOnClickListener(this);
        rootView.findViewById(R.id.dev_controller_clear_log).setOnClickListener(this);
        rootView.findViewById(R.id.dev_controller_button_change).setOnClickListener(this);
        mRoot = (LinearLayout) rootView.findViewById(R.id.devoperation_detail);
        console = (TextView) rootView.findViewById(R.id.dev_controller_response);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        controlleCommand = (EditText) rootView.findViewById(R.id.dev_controller_command);
        controlleCommandPayload = (EditText) rootView.findViewById(R.id.dev_controller_command_payload);
        progressBar = (ProgressBar) rootView.findViewById(R.id.dev_controller_progress);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dev_controller_command_submit) {
            try {
                String requestType = getCommandType(radioGroup);
                // Command and payload are trimmed and lower-cased, so " Wifi.Alive " is sent as
                // "wifi.alive".
                String controllerCommand = controlleCommand.getText().toString().trim().toLowerCase();
                String controllerCommandPayload = this.controlleCommandPayload.getText().toString().trim().toLowerCase();
                // Exactly three strings are passed; doInBackground answers with an empty string
                // for any other count.
                new UdpRequestTask().execute(requestType, controllerCommand, controllerCommandPayload);
            } catch (RequestNotFoundException e) {
                e.printStackTrace();
                Snackbar.make(mRoot, "No Command Selected", Snackbar.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == R.id.dev_controller_clear_log) {
            clearLog();
        }
        if (v.getId() == R.id.dev_controller_button_change) {
            showChangeControllerDialog();
        }
    }

    /**
     * Maps the checked radio button to its request code as a string, e.g. the graph button gives
     * "6".
     */
    private String getCommandType(RadioGroup radioGroup) throws RequestNotFoundException {
        int checkedId = radioGroup.getCheckedRadioButtonId();

        if (checkedId == R.id.dev_radio_read) {
            return Integer.toString(REQUEST_READ);
        } else if (checkedId == R.id.dev_radio_write) {
            return Integer.toString(REQUEST_WRITE);
        } else if (checkedId == R.id.dev_radio_operation) {
            return Integer.toString(REQUEST_OPERATION);
        } else if (checkedId == R.id.dev_radio_advanced) {
            return Integer.toString(REQUEST_ADVANCED);
        } else if (checkedId == R.id.dev_radio_consumption) {
            return Integer.toString(REQUEST_CONSUMPTION);
        } else if (checkedId == R.id.dev_radio_event) {
            return Integer.toString(REQUEST_EVENT);
        } else if (checkedId == R.id.dev_radio_graph) {
            return Integer.toString(REQUEST_GRAPH);
        } else if (checkedId == R.id.dev_radio_info) {
            return Integer.toString(REQUEST_INFO);
        }
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no id and ends
        // here.
        throw new RequestNotFoundException();
    }

    /**
     * Both the buffer and the view are reset, so the next response starts a fresh log.
     */
    private void clearLog() {
        logText = "";
        console.setText("");
    }

    /**
     * Extends Throwable directly, so it is checked and getCommandType must declare it and onClick
     * must catch it.
     */
    private class RequestNotFoundException extends Throwable {
    }

    /**
     * Takes {code, command, payload}, runs the matching UDPService call in the background and
     * hands the text to onPostExecute for the log.
     */
    private class UdpRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Made visible on the UI thread before the work starts; onPostExecute hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Guards against a call with the wrong number of arguments; the log then gets only
            // blank lines.
            if (params.length != 3) return "";

            int requesTyp = Integer.parseInt(params[0]);
            String value1 = params[1];
            String value2 = params[2];

            UDPService udpService = UDPService.getInstance();
            Map<String, String> responseMap;
            Set<Events> eventList;
            List<Integer> Integers;
            String graphString;
            boolean booleanReturn;

            // Each case makes one UDPService call with the command. Only WRITE also sends the
            // payload, and INFO sends neither. On ParseException or IOException the exception
            // message is returned, so the error text reaches the log instead of a result.
            switch (requesTyp) {
                case REQUEST_READ:
                    try {
                        responseMap = udpService.readRequest(value1);
                        return GsonHelper.getInstance().toJson(responseMap);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_ADVANCED:
                    try {
                        responseMap = udpService.advancedRequest(value1);
                        return GsonHelper.getInstance().toJson(responseMap);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_WRITE:
                    try {
                        booleanReturn = udpService.setRequest(value1, value2);
                        // A boolean serializes to the JSON literal true or false.
                        return GsonHelper.getInstance().toJson(booleanReturn);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_OPERATION:
                    try {
                        responseMap = udpService.operationRequest(value1);
                        return GsonHelper.getInstance().toJson(responseMap);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_CONSUMPTION:
                    try {
                        responseMap = udpService.consumptionRequest(value1);
                        return GsonHelper.getInstance().toJson(responseMap);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_EVENT:
                    try {
                        // The event set is serialized as a JSON array.
                        eventList = udpService.eventInfo(value1);
                        return GsonHelper.getInstance().toJson(eventList);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_GRAPH:
                    try {
                        graphString = udpService.graphRequest(value1);
                        // A plain string serializes as a quoted, escaped JSON string, not as raw
                        // text.
                        return GsonHelper.getInstance().toJson(graphString);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
                case REQUEST_INFO:
                    try {
                        Integers = udpService.infoRequest();
                        return GsonHelper.getInstance().toJson(Integers);
                    } catch (ParseException | IOException e) {
                        e.printStackTrace();
                        Snackbar.make(mRoot, "An error occurred when sending the request", Snackbar.LENGTH_SHORT).show();
                        return e.getMessage();
                    }
            }
            // Only reached for a code with no case; returns nothing to log.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the UI thread, so touching the views here is allowed. A null result is
            // appended as the text "null" by string concatenation.
            progressBar.setVisibility(View.GONE);
            logText += s;
            // Each entry is followed by a blank line to separate responses in the console.
            logText += "\n\n";

            console.setText(logText);
        }
    }

    /**
     * Shows the change-controller dialog under the tag "change-dialog", first removing a dialog
     * already shown under that tag.
     */
    private void showChangeControllerDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("change-dialog");
        if (prev != null) {
            ft.remove(prev).commit();
        }
        ft.addToBackStack(null);
        ChangeControllerDialog changeControllerDialog = ChangeControllerDialog.getInstance();
        // Both onChanged overloads start the same ChangeControllerTask. The four-argument form
        // always passes false for fullTransfer, and the five-argument form forwards the caller's
        // flag.
        changeControllerDialog.setListener(new ChangeControllerDialog.ChangeControllerDialogFragmentListener() {
            @Override
            public void onChanged(String serialNumber, String password, int process) {
                new BackupController.ChangeControllerTask(serialNumber, password, process, false, new BackupController.ChangeControllerTaskListener() {
                    @Override
                    public void onFinished(AsyncTaskResult<BackupController.BackupResponse> response) {
                        // A null error means the task succeeded; its status is turned into text by
                        // BackupActivity.handleStatus. Otherwise the error message is shown.
                        if (response.getError() == null) {
                            String status = BackupActivity.handleStatus(response.getResult().getStatus());
                            Snackbar.make(mRoot, status, Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(mRoot, response.getError().getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
            }

            @Override
            public void onChanged(String serialNumber, String password, int process, boolean fullTransfer) {
                new BackupController.ChangeControllerTask(serialNumber, password, process, fullTransfer, new BackupController.ChangeControllerTaskListener() {
                    @Override
                    public void onFinished(AsyncTaskResult<BackupController.BackupResponse> response) {
                        if (response.getError() == null) {
                            String status = BackupActivity.handleStatus(response.getResult().getStatus());
                            Snackbar.make(mRoot, status, Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(mRoot, response.getError().getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
            }
        });
        // The tag must match the one looked up above, or an earlier dialog would not be found and
        // removed.
        changeControllerDialog.show(getActivity().getSupportFragmentManager(), "change-dialog");
    }
}
