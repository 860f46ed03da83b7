package com.peldavia.v7pelletburner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.peldavia.common.Authentication;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.core.ControllerClock;
import com.peldavia.networking.core.NetworkStatsUpdater;
import com.peldavia.networking.core.UDPService;

import pl.polidea.view.ZoomView;

/**
 * Base of the app's screens. onCreate sets the view from getInflatedView as content and keeps it
 * in v. While a screen is resumed the app counts as visible and the screen is on the event bus.
 */
public abstract class BaseActivity extends FragmentActivity implements NetworkStatsUpdater.OnNetworkStatsMessageListener {

    public View v;
    public boolean isTablet;
    public boolean zoomedIn;
    /**
     * Stays null unless a screen sets it.
     */
    public ZoomView zoom;
    protected Authentication auth = Authentication.getInstance();
    protected ControllerClock controllerClock = UDPService.getInstance().getControllerClock();

    protected abstract View getInflatedView();

    /**
     * Runs in onCreate before the view is inflated.
     */
    protected void LoadBeforeContentView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        LoadBeforeContentView();
        v = getInflatedView();
        setContentView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.setAppVisible(true);
        // Paired with the unregister in onPause, as the bus refuses a second register.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        App.setAppVisible(false);
    }

    public boolean showTabletLayout() {
        return Utils.isTabletLayout(this);
    }

    public void animateView(View view) {
    }

    @Override
    public void onPackageLossAcceptable(float errorPercentage) {
    }

    @Override
    public void onPackageLossCritical(float errorPercentage) {
    }

    @Override
    public void onPackageSuccess(int amountSend, int amountFailed) {
    }

    @Override
    public void onPacketFail(int amountSend, int amountFailed) {
    }

    @Override
    public void onPacketSend(int amountSend, int amountFailed, float errorPercentage) {
    }
}
