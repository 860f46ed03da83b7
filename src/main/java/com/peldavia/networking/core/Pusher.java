package com.peldavia.networking.core;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.io.IOUtils;

public class Pusher {
    // Serial of the controller being pushed to
    String controllerSerial;

    // App ID sent with each request
    String appid;

    // Key on the controller the data is pushed to
    String pushName;

    NBEControllerClient client;

    // Local IP Address:
    InetAddress myAddress;

    // Controller address
    InetAddress controllerAddress;

    // Controller Password:
    String password;


    // Receives progress updates during the transfer:
    PushListener listener;

    private static boolean isPushing = false;

    /**
     * Synchronized on the class so the flag is read and written consistently across threads.
     */
    public synchronized static boolean isPushing() {
        return isPushing;
    }

    public synchronized static void setIsPushing(boolean pushes) {
        isPushing = pushes;
    }

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    // Initialize a new pusher with given parameters.

    public Pusher(InetAddress localAddress, InetAddress controllerAddress, String controllerPass, String appId, String controllerSerial, String pushName) {
        this.myAddress = localAddress;
        this.controllerAddress = controllerAddress;
        this.password = controllerPass;
        this.client = UDPService.getInstance().getClient();

        this.appid = appId;
        this.controllerSerial = controllerSerial;
        this.pushName = pushName;
    }

    // Updates the values for the progess lsitener
    protected void updateProgress(double percentage){
        Logs.getInstance().createLog("Status on pusing version is " +percentage, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        if (listener != null)
            listener.progress(percentage);
    }

    // Updates the values for the progess listener
    private void updateProgress(double percentage, int ms, int msSending, int msTotal){

        if (listener != null)
            listener.progress(percentage, ms, msSending, msTotal);
    }

    // Sets the given key to the raw bytes array, retrying up to maxRetries times
    public void setValueStringRaw(String key, byte[] array, int maxRetries, int retries) throws IOException, ParseException {
        // retries counts attempts already made; with maxRetries 5 the request is tried at most
        // five times before IOException.
        if (retries >= maxRetries) {
            Logs.getInstance().createLog("Max number of retries reached. Throwing exception", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            throw new IOException("Reached max number of retries");
        }
        try {
            // Brief pause before each request:
            Thread.sleep(1);
            ControllerRequest request = new ControllerRequestImpl();
            request.setSetRequestRaw(password, key, array);
            // The last argument tells the client whether the controller is reached through the relay.
            ControllerResponse response = client.sendRequest(myAddress, controllerAddress, request, appid, controllerSerial, "-", UDPService.getInstance().connectedOnAppRelay());
            // Status code 0 is taken as success; any other code triggers a retry through
            // recursion.
            if (response.getStatusCode() == 0) {
                Logs.getInstance().createLog("value set ok to " + array, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            } else {
                Logs.getInstance().createLog("failed to set, error code " + response.getStatusCode(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

                // Retry:
                setValueStringRaw(key, array, maxRetries, ++retries);
            }
        } catch (Exception e) {
            Logs.getInstance().createLog("An error happened transfering the the packet, retrying -- " + e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            // Retry:
            setValueStringRaw(key, array, maxRetries, ++retries);
        }

    }


    /**
     * Sends the given input stream to the controller, notifying the listener of its progress
     * @param is input stream to send
     * @return int with file size
     * @throws IOException If the transfer fails
     */
    public int sendFile(InputStream is) throws IOException, ParseException {
        // Reads the whole stream into memory before sending; the stream is not closed here.
        byte[] byteArrray = IOUtils.toByteArray(is);
        return sendFile(byteArrray);
    }

    public int sendFile(byte[] bytes) throws IOException, ParseException {
        // The static flag and the pause are shared process-wide, so other code can see that a push
        // is in progress.
        Pusher.setIsPushing(true);
        // Pause all other communication while we're actually pushing the version:
        UDPService.getInstance().pauseCommunication.set(true);
        try {

        // Get the length, first and most:
        int total_len = bytes.length;

        // chunk it into 512 byte pieces:
        int chunk_size = 512;
        // Each full chunk is 512 bytes; the remainder is sent after the loop. Example: 1300 bytes
        // give 2 full chunks (0 and 512) and a 276-byte rest at offset 1024.
        int chunks = bytes.length / chunk_size;

        Logs.getInstance().createLog("The number of chunks we are sendng is, ", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        int i = 0;
        // Take first pieces, easy one:
        for (; i < chunks; i++) {
            long msStart = System.currentTimeMillis();

            byte[] chunk = new byte[chunk_size];
            int packet_num = i * chunk_size;
            System.arraycopy(bytes, packet_num, chunk, 0, chunk_size);

            // Adapted packaging of the file:

            // Prefix with the 6 digit, 0 padded offset:
            byte[] skipstr = new byte[519];
            // Adding 1000000 and dropping the first digit yields a 6-digit zero-padded byte
            // offset, e.g. 512 becomes "000512". Offsets of 1000000 or more would no longer fit in
            // six digits.
            System.arraycopy(Integer.toString(1000000 + (packet_num)).substring(1).getBytes(), 0, skipstr, 0, 6);
            System.arraycopy(chunk, 0, skipstr, 6, chunk_size);


            // Run through all bytes, XOR'd:
            byte c = 0;
            // The last byte is excluded because it receives the XOR of all preceding offset and
            // data bytes.
            for (int j = 0; j < skipstr.length - 1; j++) {
                byte b = skipstr[j];
                c = (byte) (c ^ b); // XOR
            }

            // Should be at the end:
            skipstr[skipstr.length - 1] = c;

            // How long did that take?
            long msBuildTime = System.currentTimeMillis() - msStart;


            long msStartSending = System.currentTimeMillis();
            setValueStringRaw(pushName, skipstr, 5, 0);
            long msSent = System.currentTimeMillis();
            long msTotal = System.currentTimeMillis() - msStart;
            // Progress is reported as the offset at the start of this chunk, so it stays below 100
            // until the final updateProgress(100).
            updateProgress((double) packet_num / total_len * 100.0, (int) msBuildTime, (int) (msSent - msStartSending), (int) msTotal);

        }

        // Take care of the rest bytes:
        int rest_bytes_int = bytes.length % chunk_size;


        if (rest_bytes_int != 0) {
            byte[] rest_bytes = new byte[rest_bytes_int];
            int last_section = i * chunk_size;
            System.arraycopy(bytes, last_section, rest_bytes, 0, rest_bytes_int);

            // Same frame layout as a full chunk, sized to the remainder: 6 + rest + 1.
            byte[] skipstr = new byte[rest_bytes_int + 6 + 1];

            System.arraycopy(Integer.toString(1000000 + last_section).substring(1).getBytes(), 0, skipstr, 0, 6);
            System.arraycopy(rest_bytes, 0, skipstr, 6, rest_bytes_int);

            byte c = 0;

            for (int j = 0; j < skipstr.length - 1; j++) {
                byte b = skipstr[j];
                c = (byte) (c ^ b); // XOR
            }

            // Should be at the end:
            skipstr[skipstr.length - 1] = c;

            setValueStringRaw(pushName, skipstr, 5, 0);

        }

        // Communication is resumed and isPushing cleared both on normal completion and, in the
        // finally block, when a chunk throws after its retries.
        UDPService.getInstance().pauseCommunication.set(false);

        updateProgress(100);
        Pusher.setIsPushing(false);
        return total_len;
        } finally {
            UDPService.getInstance().pauseCommunication.set(false);
            Pusher.setIsPushing(false);
        }
    }

    public interface PushListener {
        void progress(double percentage);

        void progress(double percentage, int ms, int msSent, int msTotal);
    }
}
