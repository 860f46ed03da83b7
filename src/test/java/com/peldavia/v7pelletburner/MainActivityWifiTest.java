package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.WifiTools.WifiPasswordManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;
import com.peldavia.testsupport.RealSleep;
import com.peldavia.v7pelletburner.model.NetworkState;
import com.peldavia.v7pelletburner.views.NetworkStateView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The phone's radio is played here: its scans, and joining the network the app asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class MainActivityWifiTest {
    Context context;
    WifiManager wifi;
    ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        SecurePreferences.savePreferences(context, "lng_chosen", 1);
        SecurePreferences.savePreferences(context, "password_for_" + ControllerStandIn.SERIAL, ControllerStandIn.PIN);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("home"), network("RTB-" + ControllerStandIn.SERIAL)));
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null)
            screen.pause().stop().destroy();
        Loopback.stopController();
    }

    static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = -50;
        return result;
    }

    /** Waits until the app asks the phone to join a network, then joins it. */
    void joinWhenAsked(String ssid) throws Exception {
        Launch.waitFor("the phone asked to join " + ssid, 30000, () -> shadowOf(wifi).getLastEnabledNetwork() != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(shadowOf(wifi).getLastEnabledNetwork().first);
        shadowOf(wifi).setConnectionInfo(info);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
    }

    /** Waits until the main screen shows its new-network offer. */
    AlertDialog offer() throws Exception {
        Launch.waitFor("the new-network offer", 30000, () -> {
            DialogFragment offer = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("new_wifi");
            return offer != null && offer.getDialog() != null && offer.getDialog().isShowing();
        });
        return (AlertDialog) ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("new_wifi")).getDialog();
    }

    @Test
    public void anIgnoredNetworkIsNotOfferedAgain() throws Exception {
        SecurePreferences.savePreferences(context, "controllerSerial", ControllerStandIn.SERIAL);
        Loopback.controller.set("wifi.router", "");
        shadowOf(wifi).setScanResults(Arrays.asList(network("CafeNet"), network("Neighbour2")));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog offer = offer();
        assertEquals(2, ((ListView) offer.findViewById(R.id.new_wifi_list)).getCount());
        offer.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(wifi).setScanResults(Arrays.asList(network("CafeNet"), network("Neighbour2"), network("Library")));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) offer().findViewById(R.id.new_wifi_list);
        assertEquals(1, list.getCount());
        assertEquals("Library", list.getItemAtPosition(0));
    }

    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aControllerWithoutRouterIsOfferedThePhonesNetworkAndFollowedThere() throws Exception {
        // From the launcher, on the screen and graphics the start command runs the app with.
        SecurePreferences.savePreferences(context, "lng_chosen", 0);
        Loopback.controller.set("wifi.router", "");
        ActivityController<LanguageGuide> guide = Launch.next(Launch.launcher(), LanguageGuide.class);
        Launch.choose(guide.get(), Constants.languageNameEnglise);
        screen = Launch.next(guide, MainActivity.class);
        Launch.controllerList().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AlertDialog offer = offer();
        ListView list = (ListView) offer.findViewById(R.id.new_wifi_list);
        assertEquals(1, list.getCount());
        assertEquals("home", list.getItemAtPosition(0));
        ((EditText) offer.findViewById(R.id.new_wifi_password)).setText("secret");
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();

        // A phone takes a few seconds to join; the app waits for it on its clock.
        long joining = System.currentTimeMillis() + 3000;
        Launch.waitFor("the phone to join", 10000, () -> System.currentTimeMillis() > joining);
        joinWhenAsked("home");
        // Success leaves no dialog open; a failure would end with its message showing.
        Launch.waitFor("the login on the new network", 30000, () -> !progress.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UDPService.getInstance().isDisconnected());
        assertTrue(Loopback.controller.get("wifi.router").startsWith("home"));
        assertEquals("secret", new WifiPasswordManager(context).getPassword("home"));

        // The main screen's network icon shows the controller's network, and opens the diagram.
        NetworkStateView icon = (NetworkStateView) screen.get().findViewById(R.id.network_state);
        Launch.waitFor("the network icon", 20000, () -> "home".equals(((NetworkState) ReflectionHelpers.getField(icon, "controllerState")).getSsid()));
        // A state given as null keeps the one shown.
        icon.setState(null, null);
        icon.draw(new Canvas(Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("home", ((NetworkState) ReflectionHelpers.getField(icon, "controllerState")).getSsid());
        icon.performClick();
        assertEquals(NetworkDiagramActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoveryOffersTheControllersAccessPointWhichConnectsWithTheSavedPin() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        String accessPoint = ControllerStandIn.SERIAL + " (" + LanguageLoaderSingleton.getStringFromLanguage("lng_access_point") + ")";
        Launch.waitFor("the controller list", 30000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.controller_list) != null);
        ListView controllers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.controller_list);
        int row = Arrays.asList(controllers.getItemAtPosition(0), controllers.getItemAtPosition(1)).indexOf(accessPoint);
        controllers.performItemClick(controllers.getAdapter().getView(row, null, controllers), row, row);

        joinWhenAsked("RTB-" + ControllerStandIn.SERIAL);
        Launch.waitFor("the login", 30000, () -> !UDPService.getInstance().isDisconnected());
        assertEquals(ControllerStandIn.SERIAL, UDPService.getInstance().getControllerSerial());
        assertFalse(UDPService.isReadOnly());
    }
}
