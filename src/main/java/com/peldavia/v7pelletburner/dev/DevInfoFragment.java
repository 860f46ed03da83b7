/*
 * Developer screen that shows the controller serial, the device IP and the controller IP held by
 * the UDPService singleton. It also times a round trip to a remote address built for a chosen
 * serial. The button handler picks the serial (typed, else the current one, else DEFAULT_SERIAL),
 * builds the address and starts PingStokerCloudTask. The task saves the singleton's controller IP
 * and serial and points it at the new target. It times one "wifi.alive" read request, and
 * onPostExecute restores the saved values and shows the time or a failure message. The singleton
 * stays on the temporary target from the start of the background work until onPostExecute, so any
 * other request sent in that span goes to the pinged address.
 */
package com.peldavia.v7pelletburner.dev;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavia.common.Constants;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.R;

import java.io.IOException;

/**
 * Shows the connection details read from UDPService and pings a remote address built for a serial.
 */
public class DevInfoFragment extends Fragment {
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
     * These views are found only when mItem is set, so they stay null otherwise.
     */
    private EditText etKnownSerial;
    private Button bPingStokerCloud;
    private TextView tPingTime;
    private ProgressBar progressBar;

    private LinearLayout mainView;

    /**
     * Used only when both the serial field and UDPService's current serial are empty.
     */
    private final int DEFAULT_SERIAL = 32097;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DevInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without ARG_ITEM_ID, mItem stays null and onCreateView shows neither the details nor the
        // ping button.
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
        View rootView = inflater.inflate(R.layout.devoperation_info, container, false);

        // The three values are read once, when the view is built, and are not refreshed after a
        // ping.
        if (mItem != null) {
            // Serial and addresses
            String controllerSerial = UDPService.getInstance().getControllerSerial();
            String localIp = UDPService.getInstance().getLocalIp();
            String controllerIp = UDPService.getInstance().getController();

            ((TextView) rootView.findViewById(R.id.dev_info_controller_serial)).setText(controllerSerial);
            ((TextView) rootView.findViewById(R.id.dev_info_device_ip)).setText(localIp);
            ((TextView) rootView.findViewById(R.id.dev_info_controller_ip)).setText(controllerIp);


            mainView = (LinearLayout) rootView.findViewById(R.id.devoperation_detail);
            bPingStokerCloud = (Button) rootView.findViewById(R.id.dev_ping_stoker);
            etKnownSerial = (EditText) rootView.findViewById(R.id.input_serial);
            tPingTime = (TextView) rootView.findViewById(R.id.dev_ping_time);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);


            bPingStokerCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String serial = etKnownSerial.getText().toString();
                    // The address is built from the raw field text before the empty check; when
                    // the field is empty, the address is built again from the fallback serial.
                    String stokerCloudAddress = Constants.getStokerCloudAddress(serial, 13);

                    // An exact empty-string check; a field holding only spaces counts as a serial
                    // and is sent as typed.
                    if (serial.equals("")) {
                        // no serial entered: use the current one, or the default
                        String controllerSerial;
                        // The current serial is preferred over DEFAULT_SERIAL, so pinging with an
                        // empty field targets the connected controller's address.
                        if (!UDPService.getInstance().getControllerSerial().equals("")) {
                            controllerSerial = UDPService.getInstance().getControllerSerial();
                        } else {
                            controllerSerial = String.valueOf(DEFAULT_SERIAL);
                        }

                        Snackbar.make(mainView, "Pinging Default (" + controllerSerial + ")", Snackbar.LENGTH_LONG).show();
                        // The address is built again from the fallback serial, because the one
                        // built above used the empty field text.
                        new PingStokerCloudTask().execute(Constants.getStokerCloudAddress(controllerSerial, 13), controllerSerial);
                    } else {
                        Snackbar.make(mainView, "Pinging " + serial, Snackbar.LENGTH_LONG).show();
                        new PingStokerCloudTask().execute(stokerCloudAddress, serial);
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Takes {address, serial}, returns the round-trip time in milliseconds or -1 when the request
     * failed.
     */
    private class PingStokerCloudTask extends AsyncTask<String, Void, Long> {
        String controllerAddress;
        String serial;
        ControllerIp currentController;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(String... params) {
            // Fields rather than locals, so onPostExecute can name the address in its failure
            // message.
            controllerAddress = params[0];
            serial = params[1];

            // The pair is wrapped and read back through getIp and getSerial before being set on
            // the singleton.
            ControllerIp tempController = new ControllerIp(serial, controllerAddress);

            // get old information
            String currentSerial = UDPService.getInstance().getControllerSerial();
            String currentIp = UDPService.getInstance().getController();
            currentController = new ControllerIp(currentSerial, currentIp);

            // set new information
            UDPService.getInstance().setController(tempController.getIp());
            UDPService.getInstance().setControllerSerial(tempController.getSerial());

            try {
                // Wall-clock milliseconds around a single request, so the figure includes the
                // whole send, wait and parse.
                long start = System.currentTimeMillis();
                UDPService.getInstance().readRequest("wifi.alive");
                return System.currentTimeMillis() - start;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both ParseException and IOException end here, so the caller cannot tell them apart;
            // -1 stands for either.
            return -1L;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            progressBar.setVisibility(View.GONE);

            // restore the previous controller information
            UDPService.getInstance().setController(currentController.getIp());
            UDPService.getInstance().setControllerSerial(currentController.getSerial());

            // A successful time of 120 is shown as "120ms"; -1 gives the failure message with the
            // address that was tried.
            if (aLong == -1L) {
                tPingTime.setText("Could not connect to " + controllerAddress + " (Possible packet loss)");
            } else {
                tPingTime.setText(aLong + "ms");
            }
        }
    }
}
