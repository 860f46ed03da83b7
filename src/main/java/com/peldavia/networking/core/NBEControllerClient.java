/*
 * Finds controllers on the network by UDP broadcast and exchanges request and response datagrams
 * with one controller. discoverControllers gathers every reply to a single discovery broadcast,
 * while discoverController returns the first reply whose serial matches. The public sendRequest
 * picks a timeout schedule from the encryption mode, the function id and a LAN/WAN flag, then
 * calls the protected sendRequest up to three times with one shared sequence number. Each attempt
 * opens a socket on CLIENT_PORT, sends once and reads until the reply's sequence number matches.
 * The instance shares sequenceNumber, wan, oldControllerAddress and portChangeRetries across
 * calls, and the static ports and packet counter are shared by every instance.
 */
package com.peldavia.networking.core;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.networking.exception.ControllerNotFoundException;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The main client that sends UDP packets to the controller and handles responses.
 *
 */

public class NBEControllerClient {


    /// Constants
    public static final int CONTROLLER_PORT = 8483;

    /**
     * Target port for discovery broadcasts and normal requests. It is static and changed through
     * setControllerPortWifi, so a change affects every instance from the next call on.
     */
    public static int CONTROLLER_PORT_WIFI = CONTROLLER_PORT;
    /**
     * Local port every socket binds to. It is changed by setClientPort and also by the
     * bind-conflict retry in the protected sendRequest, which persists the new port for all later
     * sockets.
     */
    public static int CLIENT_PORT = 1901;
    /**
     * Reply port written into the request instead of CLIENT_PORT when the relay flag is set.
     */
    public static int APP_RELAY_RECIEVE_PORT = 1901;
    public static int CONTROLLER_PORT_NEW = CONTROLLER_PORT_WIFI;
    public static int CONTROLLER_PORT_OLD = 1900;
    /**
     * Static count of low-level sends, reported through onPacketSend. It is only incremented while
     * a listener is set.
     */
    public static int totalPacketsSend = 0;
    private static final String TAG = "NBEControllerClient";
    /// Networking
    int portChangeRetries = 0;
    private OnCommunicationErrorListener listener;
    /**
     * Remote address for which wan was last evaluated; wan is recomputed only when a request
     * targets a different address.
     */
    private InetAddress oldControllerAddress;
    // The "controller.broadcast" system property points discovery elsewhere.
    public static final String BROADCAST_IP = System.getProperty("controller.broadcast", "255.255.255.255");
    /**
     * Multicast TTL applied to the discovery sockets before the broadcast is sent.
     */
    public static final int DEFAULT_TTL = 16;
    public static final int DEFAULT_DISCOVERY_TIMEOUT = 3000;
    private static RequestResponseListener requestResponseListener;
    /**
     * Size of every receive buffer; a longer datagram is cut to this length by
     * DatagramSocket.receive.
     */
    public static final int BUFFER_SIZE = 1500;

    public void setListener(OnCommunicationErrorListener listener) {
        this.listener = listener;
    }

    public static void setRequestResponseListener(RequestResponseListener listener) {
        NBEControllerClient.requestResponseListener = listener;
    }
    public static void setControllerPortWifi(int controllerPortWifi) {
        CONTROLLER_PORT_WIFI = controllerPortWifi;
    }
    public static void setClientPort(int clientPort) {
        CLIENT_PORT = clientPort;
    }

    /**
     * Timeouts for non-control requests for the lan network
     */
    private final int[] lanTimeouts = new int[]{1000,1500, 3000};

    /**
     * Timeouts for non-control requests for wan networks
     */
    private final int[] wanTimeouts = new int[]{1000,1500, 3000};

    /**
     * Timeout for control requests for lan networks
     */
    private final int[] setLanTimeouts = new int[]{1000,1500, 3000};

    /**
     * Timeout for control requests for wan networks
     */
    private final int[] setWanTimeouts = new int[]{1000,1500, 3000};

    /**
     * Timeouts used when the encryption mode is "*"
     */
    private final int[] setRSALanTimeouts = new int[]{4000,5000, 5000};

    /**
     * Whether the controller is outside the local network
     */
    private boolean wan = false;

    /**
     * Buffer to recieve UDP packet
     */
    private byte[] receiveData;


    /**
     * Incremented before every discovery and every public sendRequest and wrapped to 0 once it
     * passes 99. Starting from 0 the values run 1, 2 … 99, then 0. For example, 99 becomes 100,
     * which is over 99, so it is reset to 0.
     */
    private int sequenceNumber = 0;

    /**
     * Receives the hex and text dumps produced by LogByteArrayToHex when one is registered.
     */
    public interface RequestResponseListener {

        void getCommunicationLog(String log);
    }

    /**
     * onPacketSend fires before each low-level send, onSuccess fires with the wait in ms for each
     * packet received, and onError fires for each failed attempt in the retry loop.
     */
    public interface OnCommunicationErrorListener {
        void onError(Throwable error);
        void onPacketSend(int packetsSendNumber);
        void onSuccess(long ping);
    }

    public NBEControllerClient() {
        receiveData = getReceiveBuffer();
    }

    /**
     * Discover new controllers in the network
     *
     * @param localAddress
     * @param timeoutMillis
     * @return
     * @throws IOException
     * @throws ParseException
     */
    public synchronized List<ControllerResponse> discoverControllers(InetAddress localAddress, int timeoutMillis, String appId) throws IOException, ParseException {
        // Any failure in setup, sending or receiving that escapes the inner handling is rethrown
        // wrapped in an IOException.
        try {
            MulticastSocket socket;
            InetAddress broadCastAddress;
            boolean timeout = false;
            int testCount = 0;
            int testFails = 0;
            broadCastAddress = InetAddress.getByName(BROADCAST_IP);
            List<ControllerResponse> list = null;
            InetSocketAddress broadCastSocketAddress = new InetSocketAddress(broadCastAddress, CONTROLLER_PORT_WIFI);
            Logs.getInstance().createLog("Using port: " + CONTROLLER_PORT_WIFI + " discoveryRequest from: " + localAddress.getHostName(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            // The int constructor already binds to the wildcard address on CLIENT_PORT, so the
            // bind branch below runs only if the socket reports itself unbound. A port already in
            // use fails here.
            socket = new MulticastSocket(CLIENT_PORT);

            try {

                if (!socket.isBound()){
                    Logs.getInstance().createLog("InetAdress: " + localAddress.getAddress());
                  socket.bind(new InetSocketAddress(getIPAddress(true), CLIENT_PORT));
                }
                socket.setTimeToLive(DEFAULT_TTL);
                // The timeout applies to each receive call separately, so the whole discovery can
                // last longer than timeoutMillis while replies keep arriving.
                socket.setSoTimeout(timeoutMillis);
                list = new ArrayList<>();
                if (++sequenceNumber > 99)
                    sequenceNumber = 0;
                ControllerRequest request = new ControllerRequestImpl();
                request.setLocalIp(localAddress.getHostAddress());
                request.setPort(String.valueOf(CLIENT_PORT));
                request.setDiscoveryRequest();
                request.setAppId(appId);
                // Discovery targets no particular controller, so the serial is a placeholder of
                // spaces and the encryption mode is a single space.
                request.setSerial("      ");
                request.setEncryptionMode(" ");
                request.setSequenceNumber(sequenceNumber);
                byte[] data = request.getRawRequest();
                DatagramPacket packet = new DatagramPacket(data, data.length, broadCastSocketAddress);
                socket.send(packet);

                // Waits for the time out for others to respond
                while (!timeout && testFails < 8) {
                    try {
                        // Keeps receiving requests from other controllers until the timeout occurs

                        data = getReceiveBuffer();
                        DatagramPacket p = new DatagramPacket(data, data.length);
                        long startTime = System.nanoTime();
                        socket.receive(p);
                        String packetRecievedString = new String(p.getData(), 0, p.getLength());;

                        Logs.getInstance().createLog("Discovery address found " +packetRecievedString,TimeUtils.getNow());

                        // Measures only the wait inside receive. For the second and later replies
                        // this is time since the previous receive returned, not time since the
                        // broadcast.
                        long estimatedTime = System.nanoTime() - startTime;
                        ControllerResponse resp = new ControllerResponseImpl();
                        resp.setSenderIp(p.getAddress().getHostAddress());
                        resp.setData(p.getData());
                        resp.setReceiveTime(estimatedTime);
                        // The sender address is set to the local address passed in, while the
                        // replying controller's IP comes from the packet's source address.
                        resp.setSenderAddress(localAddress);

                        list.add(resp);
                        // Stops after too many received responses
                        if (testCount++ > 50)
                            timeout = true;
                    } catch (SocketTimeoutException ste) {
                        timeout = true;
                    } catch (Exception e) {
                        try {
                            testFails++;

                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            ;
                        }
                    }
                }

            } finally {
                // Disconnect and close are guarded separately, so a failure in one still lets
                // close run. Both errors are ignored.
                try {
                    socket.disconnect();
                } catch (Throwable t) {
                }
                try {
                    socket.close();
                } catch (Throwable t) {
                }
            }

            return list;


        } catch (Exception e) {
            throw new IOException(e);
        }

    }

    /**
     * Sends the same broadcast as discoverControllers but stops at the first reply whose second
     * discovery field equals serial and whose source IP is not 0.0.0.0. A timeout, the reply cap,
     * the failure cap and every exception all end in ControllerNotFoundException, and errors are
     * only printed.
     */
    public synchronized ControllerIp discoverController(String serial, final String localAddressString, int timeout, String appId) throws ControllerNotFoundException {
        try {
            MulticastSocket socket;
            InetAddress broadCastAddress;
            boolean timeoutBool = false;
            int testCount = 0;
            int testFails = 0;
            broadCastAddress = InetAddress.getByName(BROADCAST_IP);
            InetSocketAddress socketAddress = new InetSocketAddress(broadCastAddress, CONTROLLER_PORT_WIFI);
            socket = new MulticastSocket(CLIENT_PORT);


            ControllerIp ip = null;
            try {

                if (!socket.isBound())
                    socket.bind(new InetSocketAddress(getIPAddress(true), CLIENT_PORT));

                socket.setTimeToLive(DEFAULT_TTL);
                socket.setSoTimeout(timeout);
                if (++sequenceNumber > 99)
                    sequenceNumber = 0;
                ControllerRequest request = new ControllerRequestImpl();
                request.setLocalIp(localAddressString);
                request.setPort(String.valueOf(CLIENT_PORT));
                request.setDiscoveryRequest();
                request.setAppId(appId);
                request.setSerial("      ");
                request.setEncryptionMode(" ");
                request.setSequenceNumber(sequenceNumber);
                byte[] data = request.getRawRequest();
                DatagramPacket packet = new DatagramPacket(data, data.length, socketAddress);
                socket.send(packet);

                // Waits for the time out for others to respond
                while (!timeoutBool && testFails < 8) {
                    try {
                        // Keeps receiving requests from other controllers until the timeout occurs

                        data = getReceiveBuffer();
                        DatagramPacket p = new DatagramPacket(data, data.length);
                        long startTime = System.nanoTime();
                        socket.receive(p);
                        String packetRecievedString = new String(p.getData(), 0, p.getLength());;

                        Logs.getInstance().createLog("Discovery address found " +packetRecievedString,TimeUtils.getNow());

                        WifiManager.calculateSignalLevel(-1, 1);
                        long estimatedTime = System.nanoTime() - startTime;
                        // The local address string is resolved again for every reply; a resolution
                        // failure counts as one of the 8 tolerated failures.
                        InetAddress localAddress = InetAddress.getByName(localAddressString);
                        ControllerResponse resp = new ControllerResponseImpl();
                        resp.setSenderIp(p.getAddress().getHostAddress());
                        resp.setData(p.getData());
                        resp.setReceiveTime(estimatedTime);
                        resp.setSenderAddress(localAddress);
                        String controllerSerial = resp.getDiscoveryValues()[1];
                        String controllerIp = resp.getSenderIp();
                        if (controllerSerial.equals(serial) && !controllerIp.equals("0.0.0.0")) {
                            Log.d(TAG, "Found: " + serial + " ip: " + controllerIp);
                            ip = new ControllerIp(controllerSerial, controllerIp);
                            // Returning from inside the try still runs the finally block, so the
                            // socket is closed on success too.
                            return ip;
                        }
                        // Stops after too many received responses
                        if (testCount++ > 50)
                            timeoutBool = true;
                    } catch (SocketTimeoutException ste) {
                        timeoutBool = true;
                    } catch (Exception e) {
                        try {
                            testFails++;

                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            ;
                        }
                    }
                }

            } catch (Exception e) {
                // Errors from bind, option setup or send land here, are printed, and fall through
                // to the not-found exception.
                e.printStackTrace();
            } finally {
                try {
                    socket.disconnect();
                } catch (Throwable t) {
                }
                try {
                    socket.close();
                } catch (Throwable t) {
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a timeout, after either cap, or after any error.
        throw new ControllerNotFoundException(serial + " Not Found");
    }

    /**
     * This sends a request to the controller that is used for communicating information with the controller.
     * Wraps the lower level sendRequest() and retries it with increasing timeouts.
     *
     * @param localAddress
     * @param remoteAddress
     * @param request
     * @return
     * @throws IOException
     * @throws ParseException
     */
    public synchronized ControllerResponse sendRequest(InetAddress localAddress,
                                                       InetAddress remoteAddress, ControllerRequest request, String appId,
                                                       String serial, String encryptionMode, boolean masterRelaySend) throws IOException, ParseException {
        ControllerResponse response = null;
        try {
            if (oldControllerAddress == null || !oldControllerAddress.equals(remoteAddress)
                    ) {
                this.oldControllerAddress = remoteAddress;
                try {
                    if (!compareIp(localAddress, remoteAddress, "255.255.0.0")) {
                        wan = true;
                    }
                } catch (Exception e) {
                    wan = false;
                }
            }
            int[] timeouts;

            // The "*" mode uses the longer 4000/5000/5000 ms schedule whether or not the
            // controller is remote. Otherwise function id 2 selects the control schedules and
            // every other id selects the plain ones.
            if(encryptionMode.equals("*")){

                timeouts = setRSALanTimeouts;
            }else if (wan) {
                if(request.getFunctionId() == 2){
                    timeouts = setWanTimeouts;
                }else {
                    timeouts = wanTimeouts;
                }
            } else {

                if(request.getFunctionId() == 2){
                    timeouts = setLanTimeouts;
                }else {
                    timeouts = lanTimeouts;
                }
            }
            // One sequence number covers all retries of this request, so a late reply to an
            // earlier attempt still matches in a later one.
            if(++sequenceNumber > 99)
                sequenceNumber = 0;
            IOException exception = null;
            SocketTimeoutException e = null;
            boolean throwTimeout = false;
            // Up to three attempts are made, each waiting as long as its timeout entry allows.
            // After a failure the method sleeps for that same duration, then notifies the
            // listener. With 1000/1500/3000 ms, three timeouts cost about 2×(1000+1500+3000) =
            // 11000 ms. SocketTimeoutException is caught first because it is itself an
            // IOException.
            for (int a = 0; a < timeouts.length; a++) {
                try {
                    response = sendRequest(localAddress, remoteAddress, request, appId, serial, encryptionMode, timeouts[a], sequenceNumber, masterRelaySend);
                    // Clearing both markers on success means failures in earlier attempts do not
                    // stop the response from being returned.
                    exception = null;
                    throwTimeout = false;
                    break;
                } catch (SocketTimeoutException ste2) {
                    throwTimeout = true;
                    e = ste2;
                    Thread.sleep(timeouts[a]);
                    notifyListener(ste2);
                } catch (IOException ex) {
                    Logs.getInstance().createLog("Packet send time with exception: " +  Constants.measureTimeSinceLastTimeStamp() + " ms -- " + ex.toString(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    Thread.sleep(timeouts[a]);
                    notifyListener(ex);
                    exception = ex;
                }

            }
            // A non-timeout IOException from any attempt takes precedence over a later timeout
            // when both occurred and no attempt succeeded.
            if (exception != null)
                throw exception;
            else if (throwTimeout)
                throw e;
        }catch (Exception ex){
            // Every failure is logged and rethrown wrapped in an IOException, including the
            // rethrown attempt errors and an InterruptedException from the sleeps.
            Logs.getInstance().createLog("An error happened in the communication layer: " + ex.toString(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            throw new IOException(ex);
        }
        return response;
    }



    /**
     * Sends a request to a controller by creating a UDP message which is sent to a port number gived by a static variable.
     *
     * @param localAddress
     * @param remoteAddress
     * @param request
     * @param timeout
     * @return
     * @throws IOException
     * @throws ParseException
     */
    protected synchronized ControllerResponse sendRequest(InetAddress localAddress,
                                                          InetAddress remoteAddress, ControllerRequest request, String appId,
                                                          String serial, String encryptionMode, int timeout, int sequenceNumber, boolean luanchMasterRelay) throws IOException, ParseException {
        if (listener != null)
            listener.onPacketSend(++totalPacketsSend);
        Logs.getInstance().createLog("Using port: " + (luanchMasterRelay ? 8483 : CONTROLLER_PORT_WIFI) + " sendRequest from: " + localAddress.getHostName() + " to: " + remoteAddress.getHostName(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        // With the relay flag set, the packet goes to the fixed CONTROLLER_PORT and the request
        // advertises the remote address and APP_RELAY_RECIEVE_PORT as its reply point. Otherwise
        // it goes to CONTROLLER_PORT_WIFI and advertises the local IP and CLIENT_PORT.
        InetSocketAddress socketAddress = new InetSocketAddress(remoteAddress, !luanchMasterRelay ? CONTROLLER_PORT_WIFI : CONTROLLER_PORT);
        ControllerResponse response = new ControllerResponseImpl();




        DatagramSocket socket = null;

        // The caller's request object is modified in place; each retry writes the same fields
        // again before encoding.
        request.setSequenceNumber(sequenceNumber);
        request.setAppId(appId);
        request.setSerial(serial);
        request.setEncryptionMode(encryptionMode);
        request.setLocalIp(luanchMasterRelay ? remoteAddress.getHostAddress() : localAddress.getHostAddress());
        request.setPort(String.valueOf(luanchMasterRelay ? APP_RELAY_RECIEVE_PORT : CLIENT_PORT));
        try {
            // The int constructor binds to the wildcard address immediately, so a port clash shows
            // up as the BindException handled below.
            socket = new DatagramSocket(CLIENT_PORT);
            Logs.getInstance().createLog("Using client port " + CLIENT_PORT, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            if (!socket.isBound()) {
                Logs.getInstance().createLog("Port " + CLIENT_PORT + " is not bound, Binding");
                socket.bind(new InetSocketAddress(getIPAddress(true), CLIENT_PORT));
            }
            socket.setSoTimeout(timeout);

            Constants.measureTimeSinceLastTimeStamp();
            byte[] requestBytes = request.getRawRequest();
            String packetToSendString = new String(requestBytes);
            Logs.getInstance().createLog("Time it took to build the request " + Constants.measureTimeSinceLastTimeStamp() + " ms" ,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            DatagramPacket packetToSend = new DatagramPacket(requestBytes, requestBytes.length, socketAddress);


            socket.send(packetToSend);

            Logs.getInstance().createLog("Socket send following packet - " + packetToSendString,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            DatagramPacket packet = new DatagramPacket(getReceiveBuffer(), getReceiveBuffer().length);
            int count = 0;

            // Keeps reading until the stored response carries the sent sequence number or 10
            // packets have been read. Any single receive that exceeds the timeout throws out of
            // the loop. After 10 non-matching packets, the data of the last one is returned.
            while (sequenceNumber != response.getSequenceNumber() && count < 10) {
                long startTime = System.nanoTime();
                socket.receive(packet);
                long estimatedTime = System.nanoTime() - startTime;
                String packetString = new String(packet.getData(), 0, packet.getLength());
                Logs.getInstance().createLog("Socket recieved following packet - " +packetString,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                // This reply text triggers a key check and a nested send of the same request.
                // Errors from either are only logged, and the loop still stores the current packet
                // as the response.
                if(packetString.contains("Illegal start character")){
                    try {
                        UDPService.getInstance().getConnectionChecker().checkXTEAKey();
                        sendRequest(localAddress, remoteAddress, request, appId, serial, encryptionMode, timeout, sequenceNumber, luanchMasterRelay);
                    }catch (Exception e){
                        e.printStackTrace();
                        Logs.getInstance().createLog(e.getMessage());
                    }

                }
                if (this.listener != null)
                    this.listener.onSuccess(estimatedTime / 1000000);
                Logs.getInstance().createLog("Packet send time: " + estimatedTime / 1000000 + " ms",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

                response.setData(packet.getData());
                response.setReceiveTime(estimatedTime);
                response.setSenderAddress(localAddress);
                Logs.getInstance().createLog("Time it took  to make response packet " + Constants.measureTimeSinceLastTimeStamp(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                ++count;
            }
            // A completed exchange resets the bind-retry budget for the next call.
            portChangeRetries = 0;
        } catch (BindException e){
            Logs.getInstance().createLog("A bind conflict happenede and client port is " + CLIENT_PORT + " And retries number is " + portChangeRetries + " -- " + e.toString(),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            // Up to five retries move CLIENT_PORT up by a random 0–4, for example from 1901 to
            // 1904, and wrap back to 1901 above 9999. A "Cannot assign requested address" failure
            // is rethrown at once instead. With the budget used up, the exception is not rethrown
            // and the unfilled response is returned.
            if(portChangeRetries < 5) {
                if(e.getMessage().contains("Cannot assign requested address")){
                    Logs.getInstance().createLog("Bind failed due to 'Cannot Assign Requested Address' error",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    throw e;
                }
                Random rand = new Random(System.nanoTime());
                int newPort = CLIENT_PORT + rand.nextInt(5);
                setClientPort(newPort > 9999 ? 1901 : newPort);
                portChangeRetries++;
                return sendRequest(localAddress, remoteAddress, request, appId, serial, encryptionMode, timeout, sequenceNumber, luanchMasterRelay);
            }
        } catch (SocketTimeoutException ste) {
            // The timeout is logged and rethrown so the public sendRequest can count it and retry.
            Logs.getInstance().createLog("Timeout happened on packet: " + new String(request.getRawRequest()),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            throw ste;
        } finally {
            try {
                // If the socket constructor threw, socket is still null; both calls then throw,
                // and only the log messages result.
                socket.disconnect();
            } catch (Throwable t) {
                Logs.getInstance().createLog("Socket was not disconnected",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            }
            try {
                socket.close();
            } catch (Throwable t) {
                Logs.getInstance().createLog("Socket was not closed",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            }
        }
        return response;
    }

    /**
     * Compares if ips are in the same network
     *
     * @param ip1
     * @param ip2
     * @param mask
     * @return
     * @throws Exception
     */
    protected boolean compareIp(InetAddress ip1, InetAddress ip2, String mask) throws Exception {
        byte[] ip1Bytes = ip1.getAddress();
        byte[] ip2Bytes = ip2.getAddress();
        byte[] maskBytes = InetAddress.getByName(mask).getAddress();

        for (int a = 0; a < ip1Bytes.length; a++) {
            if ((ip1Bytes[a] & maskBytes[a]) != (ip2Bytes[a] & maskBytes[a]))
                return false;
        }
        return true;
    }

    /**
     * Non-forced variant; it logs only when upload logging or a request/response listener is
     * enabled.
     */
    public static void LogByteArrayToHex(byte[] bytes, String tag) {
        LogByteArrayToHex(bytes, tag, false);
    }

    public static void LogByteArrayToHex(byte[] bytes, String tag, boolean force) {

        // A forced dump is written here with the extra true flag and is then written again by the
        // block below, unless Pusher.isPushing() skips it.
        if(force){
            tag = "ByteToLog " + tag;
            Logs.getInstance().createLog("",true,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("",true,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog(tag + ", lenght: " + bytes.length,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            String retVal = "";
            for (int a = 0; a < bytes.length; ++a) {
                // Integer.toHexString widens the signed byte without padding: 0x0A gives "a" and
                // (byte)0xF0 gives "fffffff0".
                retVal = retVal + " " + Integer.toHexString(bytes[a]);
            }

            Logs.getInstance().createLog(tag + "As Hex values " + retVal,true,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog(tag + " As string : " + new String(bytes),true,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("",true,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("",true,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        }

        // The second dump runs when upload logging is on, when force is set, or when a
        // request/response listener is registered, but never while Pusher.isPushing() is true.
        if (Constants.uploadLogs || force || requestResponseListener != null) {

            if (Pusher.isPushing()) {
                return;
            }

            long startTime = System.nanoTime();
            tag = "ByteToLog " + tag;
            Logs.getInstance().createLog("",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog(tag + ", lenght: " + bytes.length,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            String retVal = "";
            for (int a = 0; a < bytes.length; ++a) {
                retVal = retVal + " " + Integer.toHexString(bytes[a]);
            }

            Logs.getInstance().createLog(tag + "As Hex values " + retVal,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog(tag + " As string : " + new String(bytes),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            Logs.getInstance().createLog("",UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            if (Logs.testing) {
                System.out.println(tag + " Test output " + retVal);
                System.out.println(tag + " As string : " + new String(bytes));
            }
            if (requestResponseListener != null) {
                requestResponseListener.getCommunicationLog(tag + "\n" + retVal);
                requestResponseListener.getCommunicationLog(tag + " as string\n" + new String(bytes));

            }

            long endTime = System.nanoTime();
            long dif = endTime - startTime;
            // Elapsed logging time is reported in whole milliseconds.
            Logs.getInstance().createLog("Logging the communication took " + (dif/1000000),UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        }

    }

    /**
     * Each failed attempt in the public sendRequest is passed here and forwarded only when a
     * listener is set.
     */
    protected void notifyListener(Throwable error) {
        if (listener != null)
            listener.onError(error);
    }


    /**
     * A new zeroed array of BUFFER_SIZE bytes is returned on every call, never a shared one.
     */
    private byte[] getReceiveBuffer() {
        return new byte[BUFFER_SIZE];
    }

    /**
     * The flag is ignored and "::" is always returned. When passed to InetSocketAddress, it
     * resolves to the unspecified IPv6 address, so the fallback binds use the wildcard address.
     */
    public String getIPAddress(boolean useIPv4) {


        return "::";
    }
}
