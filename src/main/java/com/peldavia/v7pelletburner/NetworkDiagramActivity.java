/*
 * Shows a diagram of the device's network link to the controller and keeps it up to date. A
 * background task reads the state from NetworkDiagramController, with a progress bar showing
 * meanwhile; it runs on create and again whenever a controller-found event arrives. Between
 * onResume and onPause the controller also pushes changes through onStateChanged. Touching the
 * cloud opens a browser page for this controller, and touching the router opens the system Wi-Fi
 * settings.
 */
package com.peldavia.v7pelletburner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavia.common.events.ControllerFoundEvent;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.NetworkConnectionState;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.controllers.NetworkDiagramController;
import com.peldavia.v7pelletburner.views.NetworkDiagramView;
import com.squareup.otto.Subscribe;

/**
 * Acts as both the diagram's touch listener and the controller's state-change listener.
 */
public class NetworkDiagramActivity extends BaseActivity
				implements NetworkDiagramView.OnNetworkDiagramTouched, NetworkDiagramController.NetworkStateChangedListener {
    private ConnectivityManager connManager;
    private NetworkInfo mWifi;
    private NetworkDiagramController controller;
    private NetworkDiagramView networkDiagramView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always uses the tablet layout, whatever the screen size.
        setContentView(R.layout.tablet_activity_network_diagram);

        TextView txtHeaderTop = (TextView) findViewById(R.id.txtHeaderTop);
        TextView txtBack = (TextView) findViewById(R.id.txtBack);

        txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        txtHeaderTop.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_network_diagram_title"));
        connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        networkDiagramView = (NetworkDiagramView)findViewById(R.id.network_diagram);
        progressBar = (ProgressBar)findViewById(R.id.network_diagram_progress);
        controller = new NetworkDiagramController(this);
        // Lets the controller push later state changes into onStateChanged, which redraws the
        // diagram.
        controller.setStateChangedListener(this);
        UpdateNetworkStateTask updateTask = new UpdateNetworkStateTask();
        updateTask.execute();
        networkDiagramView.setOnNetworkDiagramTouched(this);
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }

    @Override
    protected View getInflatedView() {
        // Both branches inflate the same tablet layout.
        if(showTabletLayout())
            return ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.tablet_activity_network_diagram, null, false);
        else
            return ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.tablet_activity_network_diagram, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopUpdating in onPause, so state updates are pushed only while the screen
        // is in the foreground.
        controller.startListening();
    }


    @Override
    public void onPause(){
        super.onPause();
        controller.stopUpdating();
    }

    @Override
    public void onCloudTouched(String controllerIpAddress) {
        // Appends the web path straight onto the given address, so the address must end in a
        // slash. For example, "base/" with serial "S" gives "base/v3/#/S/main-page".
        String url = controllerIpAddress;
        url += "v3/#/";
        String serial = UDPService.getInstance().getControllerSerial();
        url += serial;
        url += "/main-page";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Opens the URL only if some app can handle it; starting the intent without a handler
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onRouterTouched() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Override
    public void onStateChanged(NetworkConnectionState state) {
        networkDiagramView.setNetworkConnectionState(state);
    }

    @Subscribe
    public void onControllerIpChanged(ControllerFoundEvent event) {
        // Points UDPService at the newly found controller first, so the refresh that follows reads
        // that controller's state.
        UDPService.getInstance().setController(event.getContoller().getIp());
        UpdateNetworkStateTask updateStateTask = new UpdateNetworkStateTask();
        updateStateTask.execute();
    }

    private class UpdateNetworkStateTask extends AsyncTask<Void, Void, NetworkConnectionState> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected NetworkConnectionState doInBackground(Void... params) {
            // Runs the state query off the main thread; the result is drawn in onPostExecute.
            return controller.getState();
        }

        @Override
        protected void onPostExecute(NetworkConnectionState state) {
            super.onPostExecute(state);
            progressBar.setVisibility(View.GONE);
            networkDiagramView.setNetworkConnectionState(state);
        }
    }

}
