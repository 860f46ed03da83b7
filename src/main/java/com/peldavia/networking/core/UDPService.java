/*
 * Keeps the session details for one controller: the device's own IP, the controller address,
 * password, app id and serial. It turns each kind of query into a ControllerRequest and sends it
 * through one shared NBEControllerClient. Most request methods follow the same path: build the
 * request from the stored password and a dotted "where" path, resolve the controller address, and
 * send it with the app id, serial, a key and the relay flag. They then unpack the response,
 * passing values through UnitConverter when the current language needs conversion. setDisconnected
 * tracks the connection, notifying ConnectionListeners and starting or stopping ConnectionChecker
 * on each change. init must run before getInstance to attach a Context; the encryption and
 * read-only flags are static and outlive reset.
 */
package com.peldavia.networking.core;

import android.content.Context;
import android.util.Log;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.GsonHelper;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.common.utils.UnitConverter;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ControllerNetworkState;
import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.model.entities.Events;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.core.callback.ConnectionListener;
import com.peldavia.networking.core.controller.RSAHelper;
import com.peldavia.networking.core.controller.XTEAHelper;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Implements controllerVersionDeliverer so the ConnectionChecker built with this instance can ask
 * whether the controller version is above 30.
 */
public class UDPService implements ConnectionChecker.controllerVersionDeliverer {

    /**
     * Created lazily by getInstance or init and cleared by reset; after reset, the next
     * getInstance builds a fresh object with a new client, clock and checker, and no Context.
     */
    private static UDPService instance;
    /**
     * Refreshed on every request, because each send obtains its source address through
     * getLocalIpInet, which writes this field.
     */
    private String localIp;
    public boolean controllerHasInternet = false;
    private String password;
    /**
     * Host name or IP text that InetAddress.getByName resolves on each request;
     * connectedOnAppRelay also inspects it.
     */
    private String controller = "";
    /**
     * Stored padded with leading zeros to at least six characters; requests send the padded form,
     * while getControllerSerial returns it with the zeros removed.
     */
    private String controllerSerial;
    private String appid;
    private String connectedSsid = "";

    public static final int DEFAULT_DISCOVERY_TIMEOUT = 3000;

    /**
     * Major version only; 13 is both the initial value and the value restored when an empty
     * version string is given.
     */
    private int controllerMainVersion = 13;
    public AtomicBoolean pauseCommunication = new AtomicBoolean(false);

    /**
     * Serializes setDisconnected so that the old-versus-new state comparison and the listener
     * callbacks it triggers are not interleaved by concurrent callers.
     */
    private final Object disconnectedLock = new Object();
    private Context context;
    private NBEControllerClient client = new NBEControllerClient();
    /**
     * ControllerClock, NetworkStatsUpdater and ConnectionChecker receive this reference during
     * field initialization, before the constructor body runs.
     */
    private ControllerClock controllerClock = new ControllerClock(this);
    private NetworkStatsUpdater networkStatsUpdater = new NetworkStatsUpdater(this);
    public List<ConnectionListener> connectionListeners = new ArrayList<>();
    private ConnectionChecker connectionChecker = new ConnectionChecker(this);
    private static final String TAG = UDPService.class.getSimpleName();
    /**
     * Starts true in the constructor, so the first setDisconnected(false) counts as a transition
     * to connected and fires onConnected.
     */
    private AtomicBoolean disconnected;
    /**
     * Static, so it is shared by every instance and kept across reset; setRequest and exchangeKeys
     * read it through isEnableEncryption.
     */
    private static AtomicBoolean EnableEncryption = new AtomicBoolean(false);

    private static AtomicBoolean readOnly = new AtomicBoolean(false);

    private UDPService() {
        // The checker needs the stats updater before any checking starts; setDisconnected(false)
        // starts checking later.
        connectionChecker.setNetworkStatsUpdater(networkStatsUpdater);
        disconnected = new AtomicBoolean(true);
    }

    /**
     * Resolves the device's current address from Utils.getIPAddress(true, context) and caches its
     * text form in localIp. Request methods call this for the source address they hand to the
     * client, so it needs the Context set by init.
     */
    private InetAddress getLocalIpInet() throws UnknownHostException {
        InetAddress localIpInet = InetAddress.getByName(Utils.getIPAddress(true, context));
        setLocalIp(localIpInet.getHostAddress());
        return localIpInet;
    }

    public static UDPService getInstance() {
        if (instance == null) {
            instance = new UDPService();
        }
        return instance;
    }

    /**
     * Attaches the Context only when this call creates the instance. If getInstance ran first, the
     * instance already exists and this call leaves its context unset.
     */
    public static void init(Context applicationContext) {
        if (instance == null) {
            instance = new UDPService();
            instance.setContext(applicationContext);
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String psw) {
        this.password = psw;
    }

    /**
     * This is the IP of your user device. This is not your controller IP.
     */
    public String getLocalIp() {
        return localIp;
    }

    /**
     * This is the IP of your user device. This is not your controller IP.
     */
    public void setLocalIp(String localIp) {
        Log.d("asdasdasd", "IP: " + localIp);
        this.localIp = localIp;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public String getController() {
        return this.controller;
    }

    public static void setEnableEncryption(boolean EnableEncryption) {
        UDPService.EnableEncryption.set(EnableEncryption);
    }

    public ControllerClock getControllerClock() {
        return controllerClock;
    }

    public boolean isDisconnected() {
        return disconnected.get();
    }

    public int getControllerMainVersion() {
        return controllerMainVersion;
    }

    /**
     * Keeps only the text before the first dot: "31.5.2" splits into ["31","5","2"], giving 31. A
     * non-numeric first part throws NumberFormatException. An input of "." splits to an empty
     * array, so the current value stays unchanged.
     */
    public void setControllerMainVersion(String version) {
        if (!version.equals("")) {
            String[] valArr = version.split("\\.");
            int n = valArr.length;
            if (n > 0) {
                this.controllerMainVersion = Integer.parseInt(valArr[0]);
            }
        } else {
            this.controllerMainVersion = 13;
        }
    }

    /**
     * Callbacks fire only on a real change. Going from connected to disconnected calls
     * onDisconnected on each listener and then stops the checker. Going from disconnected to
     * connected clears the packet status queue, starts the checker and then calls onConnected.
     * Calling with the current state fires neither.
     */
    public void setDisconnected(boolean disconnected) {
        synchronized (disconnectedLock) {
            if (connectionListeners != null) {
                Logs.getInstance().createLog("Setting as disconnected", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                // The comparison uses the stored flag, which still holds the old state here; it is
                // only overwritten after both branches.
                if (!this.disconnected.get() && disconnected) {
                    for (ConnectionListener connectionListener : connectionListeners) {
                        connectionListener.onDisconnected();
                    }
                    connectionChecker.stopChecking();
                } else if (this.disconnected.get() && !disconnected) {
                    // The packet status queue is cleared before checking restarts, so statistics
                    // from the previous session do not count toward the new one.
                    networkStatsUpdater.resetPacketStatusQueue();
                    Logs.getInstance().createLog("Setting as connected", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    connectionChecker.StartChecking();
                    for (ConnectionListener connectionListener : connectionListeners) {
                        connectionListener.onConnected();
                    }
                }
            }
            // Must come after the transition checks; setting it earlier would make old and new
            // states equal and suppress every callback.
            this.disconnected.set(disconnected);

            // Unlike the transition callbacks, onNotConnected fires on every call that leaves the
            // state disconnected, including repeated calls.
            if (this.disconnected.get()) {
                for (ConnectionListener connectionListener : connectionListeners) {
                    connectionListener.onNotConnected();
                }
            }
        }
    }

    /**
     * Pads on the left until six characters: "1234" becomes "001234", while "12345678" is kept as
     * is. A null argument throws on length().
     */
    public synchronized void setControllerSerial(String controllerSerial) {
        while (controllerSerial.length() < 6) {
            controllerSerial = "0" + controllerSerial;
        }
        Logs.getInstance().createLog("Setting controller serial to " + controllerSerial, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        this.controllerSerial = controllerSerial;
    }

    public static boolean isReadOnly() {
        return readOnly.get();
    }

    public static void setReadOnly(boolean readOnly) {
        UDPService.readOnly.set(readOnly);
    }

    public ConnectionChecker getConnectionChecker() {
        return connectionChecker;
    }

    public NBEControllerClient getClient() {
        return client;
    }

    public NetworkStatsUpdater getNetworkStatsUpdater() {
        return networkStatsUpdater;
    }

    public static boolean isEnableEncryption() {
        return EnableEncryption.get();
    }

    public static void reset() {
        instance = null;
    }

    public synchronized void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }

    public String getControllerSerial() {
        // A null serial is returned as null; otherwise the zero padding added by
        // setControllerSerial is stripped.
        return controllerSerial != null ? ControllerConnectionAdmin.removePrefixedZeroes(controllerSerial) : controllerSerial;
    }

    /**
     * Reads "wifi.router"; its "router" value is one comma-separated record. By position: 0 ssid,
     * 1 ip, 2 done, 3 show, 4 wifi, 5 gateway, 6 signal, 7 and 8 connection counts, 9 hardware
     * address. The counts are read only when there are at least nine fields, and the address only
     * when there are at least ten. A nine-field record therefore gets counts but an empty address.
     * Fewer than seven fields throws ArrayIndexOutOfBoundsException.
     */
    public ControllerNetworkState getControllerNetworkState() throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setReadRequest(this.password, "wifi.router");

        // Read-style requests pass a single space as the key; only setRequest forwards a caller's
        // key, and only while encryption is enabled.
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        Map<String, String> readValues;
        if (unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())) {
            // Conversion is keyed by the group, the part before the first dot, which here is
            // "wifi".
            readValues = unitConverter.convertReadValues(response.getReadValues(), "wifi.router".split("\\.")[0], this.context);
        } else {
            readValues = response.getReadValues();
        }

        String wifiStr = readValues.get("router");
        String[] wifiArr = wifiStr.split(",");

        String ssid = wifiArr[0];
        int ip = Integer.parseInt(wifiArr[1]);
        int done = Integer.parseInt(wifiArr[2]);
        int show = Integer.parseInt(wifiArr[3]);
        String wifi = wifiArr[4];
        String gateway = wifiArr[5];
        int signal = Integer.parseInt(wifiArr[6]);
        String hardwareAdress = wifiArr.length > 9 ? wifiArr[9] : "";
        int successful_connections = 0;
        int failed_connections = 0;
        if (wifiArr.length > 8) {
            successful_connections = Integer.parseInt(wifiArr[7]);
            failed_connections = Integer.parseInt(wifiArr[8]);
        }

        Log.d(TAG, GsonHelper.getInstance().toJson(readValues));
        return new ControllerNetworkState(ssid, ip, done, show, wifi, gateway, signal, successful_connections, failed_connections, hardwareAdress);
    }

    /**
     * Sends with "-" as the key, which is forwarded only while encryption is enabled.
     */
    public boolean setRequest(String where, String what) throws ParseException, IOException {
        return setRequest(where, what, "-");
    }

    /**
     * The value is converted into the controller's units before sending when the current language
     * needs conversion. Returns true only when the response status code is 0; any other code
     * yields false rather than an exception.
     */
    public boolean setRequest(String where, String what, String key) throws ParseException, IOException {
        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();
        InetAddress localIpInet = InetAddress.getByName(localIp);

        InetAddress controllerDest = InetAddress.getByName(this.controller);


        String newWhat = what;
        if (unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())) {
            newWhat = unitConverter.convertSetValues(where, what, this.context);
        }

        request.setSetRequest(this.password, where, newWhat);

        // With encryption off the key argument is ignored and " " is sent instead.
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, isEnableEncryption() ? key : " ", connectedOnAppRelay());
        return response.getStatusCode() == 0;
    }

    /**
     * The "where" path is "group.item" or "group.*". Conversion receives only the group, so
     * "weather.*" is converted as "weather".
     */
    public Map<String, String> readRequest(String where) throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();
        InetAddress localIpInet = InetAddress.getByName(localIp);

        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setReadRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        if (unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())) {
            return unitConverter.convertReadValues(response.getReadValues(), where.split("\\.")[0], this.context);
        } else {
            return response.getReadValues();
        }
    }

    /**
     * Returns the consumption values from the response, converted as a whole rather than per
     * group.
     */
    public Map<String, String> consumptionRequest(String where) throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();

        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setConsuptionRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        if (unitConverter.checkIfConvertionLanguage(Constants.currentLang)) {
            return unitConverter.convertConsumptionValues(response.getConsuptionValues());
        } else {
            return response.getConsuptionValues();
        }
    }

    /**
     * Asks for every info value with "*" and returns the response's integer list unconverted.
     */
    public List<Integer> infoRequest() throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();

        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setInfoRequest(this.password, "*");
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        return response.getInfoValues();
    }

    /**
     * Operation values are returned as a map, converted when the current language needs it.
     */
    public Map<String, String> operationRequest(String where) throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();

        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setOperationRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        if (unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())) {
            return unitConverter.convertOperationValues(response.getOperationValues());
        } else {
            return response.getOperationValues();
        }
    }

    /**
     * Advanced values go through the same operation-value conversion as operationRequest.
     */
    public Map<String, String> advancedRequest(String where) throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();

        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setAdvancedRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        if (unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())) {
            return unitConverter.convertOperationValues(response.getAdvancedValues());
        } else {
            return response.getAdvancedValues();
        }
    }

    /**
     * localIp must already be non-null here, since it is compared with the empty string before
     * sending. The values come back as a raw string array with no unit conversion.
     */
    public String[] customRequest(String where) throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();

        if (localIp.equals("")) {
            String ip = Utils.getIPAddress(true, context);
        }
        InetAddress localIpInet = InetAddress.getByName(localIp);

        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setCustomRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        return response.getCustomValues();

    }

    /**
     * Pairs identifiers with custom values by position, stopping at the shorter array. Identifiers
     * [a, b, c] with values [1, 2] give {a=1, b=2}, and c is dropped. A repeated identifier keeps
     * only its last value.
     */
    public Map<String, String> customRequestWithIdentifiers(String[] identifiers, String where) throws ParseException, IOException {

        String[] custom = customRequest(where);
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();

        Map<String, String> map = new HashMap<>();
        int t = custom.length < identifiers.length ? custom.length : identifiers.length;
        for (int i = 0; i < t; i++) {
            map.put(identifiers[i], custom[i]);
        }

        if (unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())) {
            return unitConverter.converCustomValues(map);
        } else {
            return map;
        }
    }

    /**
     * Returns the controller's version list as parsed by the response.
     */
    public List<ControllerVersion> verionList() throws ParseException, IOException {

        ControllerRequest request = new ControllerRequestImpl();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);

        request.setVersionListRequest(this.password);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        return response.getVersionListValues();

    }

    /**
     * Events come back as a Set.
     */
    public Set<Events> eventInfo(String where) throws ParseException, IOException {
        ControllerRequest request = new ControllerRequestImpl();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setEventRequest(this.password, where);

        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        return response.getEventValues();
    }

    /**
     * Min/max conversion is keyed by the group before the first dot, as in readRequest.
     */
    public Map<String, String> MinMaxRequest(String where) throws ParseException, IOException {
        ControllerRequest request = new ControllerRequestImpl();
        com.peldavia.common.utils.UnitConverter unitConverter = new UnitConverter();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setMinMaxRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        if (unitConverter.checkIfConvertionLanguage(Constants.currentLang)) {
            return unitConverter.convertMinMax(response.getMinMaxValues(), where.split("\\.")[0]);
        } else {
            return response.getMinMaxValues();
        }
    }

    /**
     * The chart data is returned as one unparsed string.
     */
    public String graphRequest(String where) throws ParseException, IOException {
        ControllerRequest request = new ControllerRequestImpl();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setChartRequest(this.password, where);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());

        return response.getChartValues();
    }

    /**
     * Sends a discovery request to the currently stored controller address, not as a broadcast
     * from this method.
     */
    public String[] discoveryRequest() throws IOException, ParseException {
        ControllerRequest request = new ControllerRequestImpl();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setDiscoveryRequest();
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        return response.getDiscoveryValues();
    }

    /**
     * Returns the raw status code, the same code setRequest compares with 0, instead of a boolean.
     */
    public int remoteSensorWriteRequest(RemoteSensor sensor) throws IOException, ParseException {
        ControllerRequest request = new ControllerRequestImpl();
        InetAddress localIpInet = InetAddress.getByName(localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setRemoteSensorWriteRequest(sensor);
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        return response.getStatusCode();
    }

    /**
     * The payload is UTF text of records separated by ";" with fields separated by ",". The
     * constructor takes, in order, field 1 as double, field 4 as int, field 0 as text, field 2 as
     * double and field 3 as int. Field 5 is not read. A record with fewer than five fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException; both
     * are declared.
     */
    public ArrayList<RemoteSensor> remoteSensorRequest() throws IOException, ParseException, NumberFormatException, ArrayIndexOutOfBoundsException {
        ControllerRequest request = new ControllerRequestImpl();
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        request.setRemoteSensorReadRequest();
        ControllerResponse response = client.sendRequest(getLocalIpInet(), controllerDest, request, this.appid, controllerSerial, " ", connectedOnAppRelay());
        // A null or empty payload yields an empty list instead of a parse failure.
        if (response.getPayload() == null || response.getPayload().length == 0)
            return new ArrayList<>();
        String payLoadUTF = Utils.bytesToUTFString(response.getPayload());
        // String.split drops trailing empty strings, so a payload ending in ";" yields no empty
        // final record.
        String[] payloadSlitList = payLoadUTF.split(";");

        ArrayList<RemoteSensor> sensorList = new ArrayList<>();

        for (int i = 0; i < payloadSlitList.length; i++) {
            String[] lightSenderData = payloadSlitList[i].split(",");
            RemoteSensor sensor = new RemoteSensor(Double.parseDouble(lightSenderData[1]), Integer.parseInt(lightSenderData[4])
                    , lightSenderData[0], Double.parseDouble(lightSenderData[2]), Integer.parseInt(lightSenderData[3]));

            // The seventh field is optional; when it is not a number, the sensor is still added
            // and the error is only printed.
            if (lightSenderData.length > 6) {
                try {
                    sensor.setTransmissionsSent(Integer.parseInt(lightSenderData[6]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            sensorList.add(sensor);
        }
        return sensorList;
    }

    /**
     * Builds a reverse map from each output value read from the controller to a label key, using
     * ten sequential reads. When two functions report the same output, the later put wins, so the
     * order of the reads decides which label remains. Any missing entries all land on the null
     * key, which HashMap allows, and the last such label is kept.
     */
    public Map<String, String> getOutputMappings() throws ParseException, IOException {
        Map<String, String> outputMappings = new HashMap<>();

        Map<String, String> alarmMap = readRequest("alarm.output");
        outputMappings.put(alarmMap.get("output"), "LNG_SETUP_ALARM_UDGANG");

        Map<String, String> cleaningMap = readRequest("cleaning.*");
        outputMappings.put(cleaningMap.get("output_ash"), "LNG_SETUP_RENS_UDGANG_ASKESNEGL");
        outputMappings.put(cleaningMap.get("output_burner"), "LNG_SETUP_UDGANG_KOMPRESSOR");
        outputMappings.put(cleaningMap.get("output_boiler1"), "LNG_SETUP_KOMP_RENS_VENTIL1");
        outputMappings.put(cleaningMap.get("output_boiler2"), "LNG_SETUP_KOMP_RENS_VENTIL2");

        Map<String, String> fanMap = readRequest("fan.output_exhaust");
        outputMappings.put(fanMap.get("output_exhaust"), "LNG_SETUP_ROGSUGER_UDGANG");

        Map<String, String> pumpMap = readRequest("pump.output");
        outputMappings.put(pumpMap.get("output"), "LNG_SETUP_UDGANG_PUMPE");

        Map<String, String> hotWaterMap = readRequest("hot_water.output");
        outputMappings.put(hotWaterMap.get("output"), "LNG_SETUP_UDGANG_VVB");

        Map<String, String> weatherMap = readRequest("weather.*");
        outputMappings.put(weatherMap.get("output_pump"), "LNG_SETUP_VEJR_UDGANG_PUMPE");
        outputMappings.put(weatherMap.get("output_up"), "LNG_SETUP_VEJR_UDGANG_VENTIL_1");
        outputMappings.put(weatherMap.get("output_down"), "LNG_SETUP_VEJR_UDGANG_VENTIL_2");

        Map<String, String> weather2Map = readRequest("weather2.*");
        outputMappings.put(weather2Map.get("output_pump"), "LNG_SETUP_VEJR_UDGANG_PUMPE_2");
        outputMappings.put(weather2Map.get("output_up"), "LNG_SETUP_VEJR_UDGANG_VENTIL_1_2");
        outputMappings.put(weather2Map.get("output_down"), "LNG_SETUP_VEJR_UDGANG_VENTIL_2_2");

        Map<String, String> sunMap = readRequest("sun.*");
        outputMappings.put(sunMap.get("output_pump"), "LNG_SETUP_UDGANG_SOLFANGERPUMPE");
        outputMappings.put(sunMap.get("output_excess"), "LNG_SETUP_UDGANG_OVERSKUDSVARME");

        Map<String, String> vacuumMap = readRequest("vacuum.*");
        outputMappings.put(vacuumMap.get("output_auger"), "LNG_SETUP_UDGANG_VACUUM_AUGER");
        outputMappings.put(vacuumMap.get("output_vacuum"), "LNG_SETUP_UDGANG_VACUUM_VACUUM");


        return outputMappings;
    }

    /**
     * Multi-valued put: appends the value to the key's list, creating the list on first use.
     * Inputs shared by several functions therefore keep every label. A null key is accepted like
     * any other.
     */
    private void putSelection(Map<String, List<String>> inputMappings, String key, String value) {
        List<String> selections = inputMappings.get(key);
        if (selections == null) {
            selections = new ArrayList<>();
        }
        selections.add(value);
        inputMappings.put(key, selections);
    }

    /**
     * Maps each input value read from the sun, weather and weather2 groups to every label that
     * uses it, through putSelection.
     */
    public Map<String, List<String>> getInputMappings() throws ParseException, IOException {
        Map<String, List<String>> inputMappings = new HashMap<>();
        inputMappings = new HashMap<>();

        Map<String, String> sunMap = readRequest("sun.*");
        putSelection(inputMappings, sunMap.get("input_collector"), "LNG_SETUP_INDGANG_FANGER_1");
        putSelection(inputMappings, sunMap.get("input_collector_2"), "LNG_SETUP_INDGANG_FANGER_2");
        putSelection(inputMappings, sunMap.get("input_dhw"), "LNG_SETUP_INDGANG_VVB");
        putSelection(inputMappings, sunMap.get("input_excess"), "LNG_SETUP_INDGANG_OVERSKUDSVARME");

        Map<String, String> weatherMap = readRequest("weather.*");
        putSelection(inputMappings, weatherMap.get("input_forward"), "LNG_SETUP_INPUT_FORWARD_PUMPE");
        putSelection(inputMappings, weatherMap.get("input_reference"), "LNG_SETUP_INPUT_REFERENCE_PUMPE");

        Map<String, String> weather2Map = readRequest("weather2.*");
        putSelection(inputMappings, weather2Map.get("input_forward"), "LNG_SETUP_INPUT_FORWARD_PUMPE_2");
        putSelection(inputMappings, weather2Map.get("input_reference"), "LNG_SETUP_INPUT_REFERENCE_PUMPE_2");

        return inputMappings;
    }

    /**
     * Uses the stored localIp as it stands; unlike the request methods, it does not refresh it
     * through getLocalIpInet. Returns whatever Pusher.sendFile returns for the stream.
     */
    public int pushVersion(InputStream is, Pusher.PushListener pushListener) throws Exception {
        InetAddress localIpInet = InetAddress.getByName(this.localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        Pusher pusher = new Pusher(localIpInet, controllerDest, this.password, this.appid, controllerSerial, "misc.push_version");
        pusher.setListener(pushListener);
        return pusher.sendFile(is);
    }

    /**
     * The image is first converted by ImageManager.prepareBMPForController, and the converted
     * stream is what gets pushed.
     */
    public int pushPic(InputStream is, Pusher.PushListener pushListener) throws Exception {
        InetAddress localIpInet = InetAddress.getByName(this.localIp);
        InetAddress controllerDest = InetAddress.getByName(this.controller);
        Pusher pusher = new Pusher(localIpInet, controllerDest, this.password, this.appid, controllerSerial, "misc.push_picture");
        pusher.setListener(pushListener);
        return pusher.sendFile((new ImageManager(is)).prepareBMPForController());
    }

    public static String createAppId(Context ctx) {
        // In testing mode each call returns a new random 12-letter id and stores nothing.
        if (Logs.testing) {
            return RandomStringUtils.randomAlphabetic(12);
        }
        // We generate a random 12 character id once and store it.
        String uniqeappid = SecurePreferences.getStringPreference(ctx, "uniqeappid");
        // An empty stored value is treated as no id yet, so the id is generated and saved only on
        // the first call.
        if (uniqeappid.equals("")) {
            uniqeappid = RandomStringUtils.randomAlphabetic(12);
            SecurePreferences.savePreferences(ctx, "uniqeappid", uniqeappid);
        }
        Logs.getInstance().createLog("Requsted appid. returning " + uniqeappid, TimeUtils.getNow());
        return uniqeappid;
    }

    /**
     * Returns true without contacting the controller when encryption is off. Otherwise it reads
     * the controller's public key from "misc.rsa_key" and loads it into an RSAHelper. If
     * checkRemoteXTEA is false it stops there and returns true. Otherwise it sends the XTEA value
     * from loadKey to the controller and returns whether the controller accepted it.
     */
    public boolean exchangeKeys(boolean checkRemoteXTEA) throws Exception {
        if (!UDPService.isEnableEncryption()) return true;
        Map<String, String> rsaKeyReadValues = this.readRequest("misc.rsa_key");
        String pubStr = rsaKeyReadValues.get("rsa_key");
        Logs.getInstance().createLog("This is the public key: " + pubStr, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        RSAHelper rsaHelper = new RSAHelper();
        rsaHelper.loadPubKey(pubStr);
        if (checkRemoteXTEA)
            Logs.getInstance().createLog("Public key was " + pubStr, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        else
            return true;


        XTEAHelper xteaHelper = new XTEAHelper();
        // The key returned by getKey is captured before loadKey runs, so it can be restored if the
        // controller rejects the new one.
        String virtualKey = XTEAHelper.getKey();
        String loadKey = XTEAHelper.loadKey();
        Logs.getInstance().createLog("The Generated xteakey is ............", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        // Sent with "*" as the key; since encryption is enabled on this path, setRequest forwards
        // it.
        if (!setRequest(XTEAHelper.XTEA_SETUP_VALUE, loadKey, "*")) {
            // On rejection the earlier key is put back, so a failed exchange leaves the previous
            // XTEA key in use.
            XTEAHelper.setKey(virtualKey);
            return false;
        }
        return true;
    }

    public String getConnectedSsid() {
        return connectedSsid;
    }

    public void setConnectedSsid(String connectedSsid) {
        this.connectedSsid = connectedSsid;
    }

    /**
     * True when the controller address text contains "apprelay"; every sendRequest receives this
     * flag.
     */
    public boolean connectedOnAppRelay() {
        return controller.contains("apprelay");
    }

    @Override
    public boolean controllerVersionHigherThan30() {
        ControllerVersionManager cvm = new ControllerVersionManager(context);
        return cvm.versionHigherThan(ControllerVersionManager.getVer(), 30);
    }
}
