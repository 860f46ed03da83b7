// Stand-in for the boiler controller device, on this machine's loopback: it answers the app's UDP
// requests (discovery, reads, writes, pushes) from a table of settings kept in memory.
package com.peldavia.standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ControllerStandIn {

    public static final String SERIAL = "123456", PIN = "1234", TYPE = "v7std", VERSION = "974", BUILD = "1";
    public static final int PORT = 8483;

    static final int DELTA = 0x9E3779B9;
    static final int MAX_PAYLOAD = 999;
    static final long DOWNLOAD_MS = 5000, CALIBRATION_MS = 6000;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM-yy HH:mm:ss");
    /** The versions it offers (function 10): "yymmdd,version,type" each. */
    static final String VERSIONS = "241001," + VERSION + ",0;240601,960,1;240101,950,2";

    /** The order of the `11 main` answer (the app's MainDataFetcher.customIdentifiers). */
    static final String[] MAIN = ("boiler_temp,boiler_ref,content,dhw_temp,dhw_ref,dhw_valve_state,state,"
            + "substate_sec,substate,ash_clean,compressor_clean,boiler_pump_state,house_valve_state,house_pump_state,"
            + "house2_pump_state,exhaust_speed,off_on_alarm,chill_out,external_temp,forward_temp,forward_ref,"
            + "mean_out_temp,distance,pressure,feed_high,feed_low,oxygen,oxygen_ref,photo_level,corr_low,corr_high,"
            + "power_kw,return_temp,flow1,corr_medium,shaft_temp,power_pct,smoke_temp,internet_uptime,sun_pumpspeed,"
            + "sun_temp,sun2_temp,sun_power_kw,sun_dhw_temp,city,outdoor_temp,house2_valve_state,clouds,"
            + "mean2_out_temp,humidity,wind_direction,chill2_out,air_pressure,wind_speed,forward2_temp,forward2_ref,"
            + "boiler.diff_over,auger.kw_min,auger.kw_max,auger.auger_capacity,hot_water.diff_under,hot_water.output,"
            + "hot_water.timer,regulation.boiler_gain_i,regulation.boiler_gain_p,hopper.trip1,hopper.trip2,"
            + "hopper.auger_capacity,wifi.router,cleaning.output_ash,cleaning.output_burner,cleaning.output_boiler1,"
            + "cleaning.output_boiler2,cleaning.pressure_t7,pump.output,pump.start_temp_run,pump.start_temp_idle,"
            + "weather.active,weather.output_pump,weather.output_up,weather.output_down,weather2.active,"
            + "weather2.output_pump,weather2.output_up,weather2.output_down,fan.output_exhaust,fan.exhaust_10,"
            + "fan.exhaust_50,fan.exhaust_100,sun.output_pump,sun.output_excess,consumption_midnight,"
            + "consumption_total,consumption_heat_vvb,time,sun_pump_state,sun_surplus_state,weather1_out,"
            + "weather2_out,forbrug_trip_ned,calorifere.exhaust_temp,co_level,inlet_speed,t1_temp,wifi_load,"
            + "air_quality,hopper_min,compressor_countdown,drift.vacuum_aktiv,asd,drift.askeskuffekontakt,"
            + "drift.askeskuffe_minutter,boiler.timer,vac.vacuum_min,vac.vacuum_max,hopper.distance_max,wanted_temp,"
            + "boiler.reduction,reduction,rssi,room_sensor_selected,boiler.boost_period,boiler.boost_temp,airflow,"
            + "fan_speed_percent,airflow_max_percent,boiler_vacuum").split(",");

    private final String serial, pin, type, build;
    private String version;
    private int port = PORT;
    private final long startMs = System.currentTimeMillis();
    private long clockOffsetMs, downloadStart, calibrationStart;
    private String downloadVersion;
    /**
     * How the next download of an offered version ends: 2 done, or an error code (3 timeout, 4 checksum, 5 none,
     * 6 install). A version it does not offer ends in 5.
     */
    public volatile String downloadResult = "2";
    /** The last remote-sensor write (function 13) as sent. */
    public volatile String sensorWrite;
    /** Every n-th request goes unanswered, as on a lossy network (0: none). */
    public volatile int loseEvery;
    private int received;

    /** Settings by namespace; "operating" answers function 04, "advanced" 05, "info.items" 09. */
    private final Map<String, Map<String, String>> table = new LinkedHashMap<>();
    /** "min,max,interval,decimals" by "ns.key", answered by 03. */
    private final Map<String, String> minMax = new HashMap<>();
    private final Map<String, String> xteaKeys = new HashMap<>();
    private final Map<String, Integer> lastSequence = new HashMap<>();
    private final Map<String, byte[]> pushed = new HashMap<>();
    private final List<String> sensors = new ArrayList<>();
    private final RSAPrivateKey rsa;
    private DatagramSocket socket;
    private Thread thread;

    public ControllerStandIn(String serial, String pin, String type, String version, String build) {
        this.serial = serial;
        this.pin = pin;
        this.type = type;
        this.version = version;
        this.build = build;
        KeyPair keys;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(512);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        rsa = (RSAPrivateKey) keys.getPrivate();
        seed();
        table.get("misc").put("rsa_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void start() throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress("0.0.0.0", port));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                        if (reply != null && (loseEvery == 0 || ++received % loseEvery != 0))
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    } catch (Exception e) {
                        if (!socket.isClosed())
                            e.printStackTrace();
                    }
                }
            }
        }, "controller-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws InterruptedException {
        socket.close();
        thread.join();
    }

    /** Value of "ns.key" as a read would give it now, or null. */
    public synchronized String get(String nsKey) {
        refresh();
        String[] p = nsKey.split("\\.", 2);
        Map<String, String> ns = table.get(p[0]);
        return ns == null ? null : ns.get(p[1]);
    }

    /** Sets "ns.key", adding it if new; values that move over time are recomputed on each read. */
    public synchronized void set(String nsKey, String value) {
        String[] p = nsKey.split("\\.", 2);
        if (!table.containsKey(p[0]))
            table.put(p[0], new LinkedHashMap<String, String>());
        table.get(p[0]).put(p[1], value);
    }

    /** The firmware bytes received so far by `misc.push_version` chunks, or null. */
    public synchronized byte[] getPushedFirmware() {
        return pushed.get("push_version");
    }

    /** The picture bytes received so far by `misc.push_picture` chunks, or null. */
    public synchronized byte[] getPushedPicture() {
        return pushed.get("push_picture");
    }

    public synchronized String getVersion() {
        return version;
    }

    // ------------------------------------------------------------------------------------------
    // Request and reply

    /**
     * Request: appId 0:12, serial 12:6, mode 18, STX 19, function 20:2, sequence 22:2, PIN 24:10,
     * time 34:10, "pad " 44:4, length 48:3, payload from 51. Modes '*' and '-' encrypt bytes 19..82.
     */
    synchronized byte[] answer(byte[] in) {
        if (in.length < 51)
            return null;
        String appId = ascii(in, 0, 12);
        char mode = (char) in[18];
        byte[] d = in.clone();
        boolean ok = mode == ' ' || (in.length >= 83 && decrypt(d, mode, appId));
        ok = ok && d[19] == 2 && ascii(d, 20, 4).matches("\\d{4}") && ascii(d, 44, 4).equals("pad ")
                && ascii(d, 48, 3).matches("\\d{3}");
        if (!ok) {
            // The sequence was encrypted too; the app's counter moves on by one per request.
            Integer last = lastSequence.get(appId);
            int guess = last == null || last >= 99 ? 0 : last + 1;
            lastSequence.put(appId, guess);
            return reply(in, 2, guess, null);
        }
        int function = Integer.parseInt(ascii(d, 20, 2));
        int sequence = Integer.parseInt(ascii(d, 22, 2));
        lastSequence.put(appId, sequence);
        byte[] payload = Arrays.copyOfRange(d, 51, Math.min(d.length, 51 + Integer.parseInt(ascii(d, 48, 3))));
        if (function == 2 && mode != ' ' && !ascii(d, 24, 10).equals(pin10()))
            return reply(in, function, sequence, null);
        refresh();
        return reply(in, function, sequence, handle(function, payload, appId, mode));
    }

    /** Reply: the request's first 18 bytes, STX, function, sequence, status, length, payload, EOT. */
    private byte[] reply(byte[] in, int function, int sequence, String payload) {
        byte[] body = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        String head = String.format(Locale.ROOT, "%02d%02d%d%03d", function, sequence, payload == null ? 1 : 0, body.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(in, 0, 18);
        out.write(2);
        out.write(head.getBytes(StandardCharsets.US_ASCII), 0, head.length());
        out.write(body, 0, body.length);
        out.write(4);
        return out.toByteArray();
    }

    /** The answer's payload, or null for status 1. */
    private String handle(int function, byte[] payload, String appId, char mode) {
        String text = new String(payload, StandardCharsets.UTF_8);
        switch (function) {
            case 0:
                return "Serial=" + serial + ";IP=127.0.0.1;Type=" + type + ";Ver=" + version + ";Build=" + build;
            case 1:
                return read(text);
            case 2:
                return write(payload, appId, mode) ? "" : null;
            case 3:
                return minMax(text);
            case 4:
                return keyed(table.get("operating"), text);
            case 5:
                return keyed(table.get("advanced"), text);
            case 6:
                String values = consumption(text);
                return values == null ? null : text + "=" + values;
            case 7:
                return chart(text);
            case 8:
                return events(text);
            case 9:
                return table.get("info").get("items");
            case 10:
                return VERSIONS;
            case 11:
                return main();
            case 12:
                return join(sensors, ";");
            case 13:
                // "<mac>,<isDead>,<name>;": a dead flag for a known sensor removes it.
                sensorWrite = text;
                String[] w = text.split(",");
                if (w.length > 1 && w[1].equals("1"))
                    for (int i = 0; i < sensors.size(); i++)
                        if (sensors.get(i).startsWith(w[0] + ","))
                            sensors.remove(i);
                return "";
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Encryption

    private boolean decrypt(byte[] d, char mode, String appId) {
        byte[] block = Arrays.copyOfRange(d, 19, 83);
        byte[] plain;
        if (mode == '*') {
            // Raw RSA: c^d mod n, left-padded to 64 bytes.
            byte[] m = new BigInteger(1, block).modPow(rsa.getPrivateExponent(), rsa.getModulus()).toByteArray();
            plain = new byte[64];
            int n = Math.min(64, m.length);
            System.arraycopy(m, m.length - n, plain, 64 - n, n);
        } else if (mode == '-') {
            String key = xteaKeys.get(appId);
            plain = xteaDecrypt(block, key == null ? "0000000000000000" : key);
        } else {
            return false;
        }
        System.arraycopy(plain, 0, d, 19, 64);
        return true;
    }

    /** XTEA, 32 cycles, on independent 8-byte big-endian blocks; key = 4 big-endian ints of 16 chars. */
    static byte[] xteaDecrypt(byte[] data, String key) {
        ByteBuffer k = ByteBuffer.wrap(key.getBytes(StandardCharsets.US_ASCII));
        int[] kk = {k.getInt(), k.getInt(), k.getInt(), k.getInt()};
        ByteBuffer b = ByteBuffer.wrap(data.clone());
        for (int i = 0; i + 8 <= data.length; i += 8) {
            int v0 = b.getInt(i), v1 = b.getInt(i + 4), sum = DELTA * 32;
            for (int r = 0; r < 32; r++) {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + kk[(sum >>> 11) & 3]);
                sum -= DELTA;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + kk[sum & 3]);
            }
            b.putInt(i, v0).putInt(i + 4, v1);
        }
        return b.array();
    }

    private String pin10() {
        String p = pin;
        while (p.length() < 10)
            p = "0" + p;
        return p.substring(0, 10);
    }

    // ------------------------------------------------------------------------------------------
    // Reads and writes

    /** 01 "ns.key" or "ns.*": bare "key=value;..." pairs. */
    private String read(String what) {
        String[] p = what.split("\\.", 2);
        Map<String, String> ns = table.get(p[0]);
        if (ns == null || p.length < 2)
            return null;
        if (what.equals("wifi.networklist"))
            return "networklist=\"HomeNet\",-52;\"Neighbour\",-78;\"HomeNet\",-60";
        if (p[1].equals("*"))
            return ns.isEmpty() ? null : pairs(ns);
        return ns.containsKey(p[1]) ? p[1] + "=" + ns.get(p[1]) : null;
    }

    /** 02 "ns.key=value"; the value may be raw bytes (pushes). */
    private boolean write(byte[] payload, String appId, char mode) {
        int eq = 0;
        while (eq < payload.length && payload[eq] != '=')
            eq++;
        if (eq == payload.length)
            return false;
        String name = new String(payload, 0, eq, StandardCharsets.US_ASCII);
        byte[] raw = Arrays.copyOfRange(payload, eq + 1, payload.length);
        String value = new String(raw, StandardCharsets.UTF_8);
        String[] p = name.split("\\.", 2);
        Map<String, String> ns = table.get(p[0]);
        if (ns == null || p.length < 2)
            return false;
        String key = p[1];
        Map<String, String> misc = table.get("misc");
        switch (name) {
            case "misc.xtea_key":
                if (raw.length != 16)
                    return false;
                xteaKeys.put(appId, value);
                return true;
            case "misc.push_version":
            case "misc.push_picture":
                return chunk(key, raw);
            case "misc.push_prog_size":
                byte[] firmware = pushed.get("push_version");
                if (firmware == null || !value.equals(String.valueOf(firmware.length)))
                    return false;
                // The placeholder firmware holds its version number; installing it takes that version.
                String pushedText = new String(firmware, StandardCharsets.US_ASCII).trim();
                if (pushedText.matches("\\d+"))
                    version = pushedText;
                return true;
            case "misc.commit_picture":
                if (!value.equals("1227") || pushed.get("push_picture") == null)
                    return false;
                misc.put("commit_picture", "1");
                return true;
            case "wifi.router":
                // "<ssid>,<password>": the controller joins that network and reports it first.
                String[] router = ns.get("router").split(",", -1);
                router[0] = value.split(",", -1)[0];
                ns.put("router", join(Arrays.asList(router), ","));
                return true;
            case "misc.dl_version":
                downloadVersion = value;
                downloadStart = System.currentTimeMillis();
                misc.put("dl_version", "1");
                table.get("operating").put("dl_progress", "0");
                return true;
        }
        if (!ns.containsKey(key))
            return false;
        ns.put(key, value);
        Map<String, String> op = table.get("operating");
        switch (name) {
            case "misc.start":
                op.put("off_on_alarm", "1");
                op.put("state", "5");
                break;
            case "misc.stop":
                op.put("off_on_alarm", "0");
                op.put("state", "14");
                break;
            case "misc.reset_alarm":
                if (op.get("off_on_alarm").equals("2")) {
                    op.put("off_on_alarm", "1");
                    op.put("state", "5");
                }
                break;
            case "misc.clock_changed":
                LocalDateTime wanted = LocalDateTime.of(2000 + num(misc, "clock_year"), num(misc, "clock_month"),
                        num(misc, "clock_date"), num(misc, "clock_hour"), num(misc, "clock_minute"), num(misc, "clock_second"));
                clockOffsetMs = Duration.between(LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS), wanted).toMillis();
                break;
            case "oxygen.start_calibrate":
                calibrationStart = System.currentTimeMillis();
                return true;
            case "ignition.clear_ignitions":
                ns.put("ignition_number", "0");
                break;
            case "vacuum.clear_alarm":
                // Clears the external feed's warnings (info 40 and 41).
                table.get("info").put("items", table.get("info").get("items").replaceAll("\\b4[01]\\b,?", "").replaceAll(",$", ""));
                break;
            default:
                return true;
        }
        // Commands act once and read back as 0.
        ns.put(key, "0");
        return true;
    }

    /** A push chunk: 6-digit offset, data, and a last byte that makes the chunk XOR to 0. */
    private boolean chunk(String key, byte[] raw) {
        byte x = 0;
        for (byte b : raw)
            x ^= b;
        String offsetText = raw.length > 7 ? ascii(raw, 0, 6) : "";
        if (x != 0 || !offsetText.matches("\\d{6}"))
            return false;
        int offset = Integer.parseInt(offsetText);
        byte[] sofar = pushed.containsKey(key) && offset > 0 ? pushed.get(key) : new byte[0];
        if (offset > sofar.length)
            return false;
        byte[] all = Arrays.copyOf(sofar, Math.max(sofar.length, offset + raw.length - 7));
        System.arraycopy(raw, 6, all, offset, raw.length - 7);
        pushed.put(key, all);
        return true;
    }

    /** 03 "ns.*" or "ns.key": "key=min,max,interval,decimals;...". */
    private String minMax(String what) {
        String[] p = what.split("\\.", 2);
        Map<String, String> ns = table.get(p[0]);
        if (ns == null || p.length < 2)
            return null;
        Map<String, String> found = new LinkedHashMap<>();
        for (String key : ns.keySet())
            if ((p[1].equals("*") || p[1].equals(key)) && minMax.containsKey(p[0] + "." + key))
                found.put(key, minMax.get(p[0] + "." + key));
        return found.isEmpty() ? null : pairs(found);
    }

    /** 04 / 05: "*" for all (as many as fit) or one key. */
    private String keyed(Map<String, String> ns, String what) {
        if (what.equals("*"))
            return pairs(ns);
        return ns.containsKey(what) ? what + "=" + ns.get(what) : null;
    }

    /** 11 "main": the 127 values in the app's order, comma-separated. */
    private String main() {
        List<String> values = new ArrayList<>();
        for (String id : MAIN) {
            String value;
            if (id.contains(".")) {
                String[] p = id.split("\\.", 2);
                value = table.get(p[0]).get(p[1]);
                if (id.equals("wifi.router"))
                    value = value.split(",", -1)[0];
            } else {
                value = table.get("operating").get(id);
                if (value == null)
                    value = table.get("advanced").get(id);
            }
            values.add(value == null ? "0" : value);
        }
        return join(values, ",");
    }

    // ------------------------------------------------------------------------------------------
    // Consumption, charts and events

    /** 06 "{total,dhw}_{hours,days,months,years}": kg per hour of day, day of month, month, year since 2013. */
    private String consumption(String what) {
        // A series set as "consumption.<series>" is answered as set (e.g. "" for one without values).
        Map<String, String> fixed = table.get("consumption");
        if (fixed != null && fixed.containsKey(what))
            return fixed.get(what);
        String[] p = what.split("_");
        if (p.length != 2 || !(p[0].equals("total") || p[0].equals("dhw")))
            return null;
        boolean dhw = p[0].equals("dhw");
        List<String> values = new ArrayList<>();
        int count = p[1].equals("hours") ? 24 : p[1].equals("days") ? 31 : p[1].equals("months") ? 12
                : p[1].equals("years") ? Math.min(13, now().getYear() - 2012) : 0;
        for (int i = 0; i < count; i++) {
            double total = p[1].equals("hours") ? 1.2 + 0.1 * (i % 4) : p[1].equals("days") ? 24.5 + i % 5
                    : p[1].equals("months") ? 300 + 30 * (i % 6) : 5000 + 100 * i;
            values.add(fmt(dhw ? total / 5 : total, 1));
        }
        return count == 0 ? null : join(values, ",");
    }

    /** 07 "yyMMdd,HHmmss(end),HHmmss(start)[,step=N],ids...;": newest line first, then one step back per line. */
    private String chart(String what) {
        String[] p = what.replace(";", "").split(",");
        if (p.length < 3)
            return null;
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyMMddHHmmss");
        LocalDateTime end = LocalDateTime.parse(p[0] + p[1], f), start = LocalDateTime.parse(p[0] + p[2], f);
        if (end.isAfter(now()))
            end = now();
        end = end.withSecond(0).withNano(0);
        int step = 1, first = 3;
        if (p.length > 3 && p[3].startsWith("step=")) {
            step = Integer.parseInt(p[3].substring(5));
            first = 4;
        }
        StringBuilder out = new StringBuilder();
        for (LocalDateTime t = end; !t.isBefore(start); t = t.minusMinutes(step)) {
            StringBuilder line = new StringBuilder(out.length() == 0 ? t.format(DateTimeFormatter.ofPattern("HHmmss")) : "");
            for (int i = first; i < p.length; i++) {
                int id = Integer.parseInt(p[i]);
                line.append(',').append(fmt(20 + 5 * id + 5 * Math.sin(t.getHour() * 2 + t.getMinute() / 30.0 + id), 1));
            }
            line.append(';');
            if (out.length() + line.length() > MAX_PAYLOAD)
                break;
            out.append(line);
        }
        return out.toString();
    }

    /** 08 "yyMMdd-HHmmss": the ten events at or before it, newest first (one every 15 minutes). */
    private String events(String what) {
        LocalDateTime cursor = LocalDateTime.parse(what.trim(), DateTimeFormatter.ofPattern("yyMMdd-HHmmss"));
        if (cursor.isAfter(now()))
            cursor = now();
        LocalDateTime t = cursor.withSecond(0).withNano(0).withMinute(cursor.getMinute() / 15 * 15);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++, t = t.minusMinutes(15)) {
            String[] kinds = {"1,0,5,14,0", "0,1,65,70,0", "7,5,0,1,0", "4,1,0,0,0"};
            list.add(t.format(DateTimeFormatter.ofPattern("yyMMdd,HHmmss")) + "," + kinds[t.getMinute() / 15]);
        }
        return join(list, ";");
    }

    // ------------------------------------------------------------------------------------------
    // State that moves over time

    private LocalDateTime now() {
        return LocalDateTime.now().plusNanos(clockOffsetMs * 1000000);
    }

    private void refresh() {
        long nowMs = System.currentTimeMillis();
        double t = (nowMs - startMs) / 1000.0;
        Map<String, String> op = table.get("operating"), misc = table.get("misc");
        boolean on = op.get("off_on_alarm").equals("1");
        double boilerRef = Double.parseDouble(table.get("boiler").get("temp"));
        double dhwRef = Double.parseDouble(table.get("hot_water").get("temp"));
        op.put("time", now().format(TIME));
        op.put("boiler_ref", fmt(boilerRef, 0));
        op.put("boiler_temp", fmt(boilerRef - 1 + 2 * Math.sin(t / 30), 1));
        op.put("dhw_ref", fmt(dhwRef, 0));
        op.put("dhw_temp", fmt(dhwRef - 2 + 1.5 * Math.sin(t / 50), 1));
        op.put("smoke_temp", on ? fmt(135 + 10 * Math.sin(t / 20), 1) : "35.0");
        op.put("power_kw", on ? fmt(9 + 3 * Math.sin(t / 40), 1) : "0.0");
        op.put("power_pct", on ? fmt(60 + 20 * Math.sin(t / 40), 0) : "0");
        op.put("oxygen", on ? fmt(9 + Math.sin(t / 25), 1) : "20.9");
        op.put("external_temp", fmt(6 + 2 * Math.sin(t / 300), 1));
        op.put("content", fmt(Math.max(0, 180 - t / 120), 1));
        op.put("substate_sec", String.valueOf(59 - (int) t % 60));
        if (downloadStart > 0) {
            long elapsed = nowMs - downloadStart;
            op.put("dl_progress", String.valueOf(Math.min(100, elapsed * 100 / DOWNLOAD_MS)));
            if (elapsed >= DOWNLOAD_MS) {
                String result = VERSIONS.contains("," + downloadVersion + ",") ? downloadResult : "5";
                misc.put("dl_version", result);
                if (result.equals("2"))
                    version = downloadVersion;
                downloadStart = 0;
            }
        }
        if (calibrationStart > 0 && nowMs - calibrationStart >= CALIBRATION_MS) {
            table.get("oxygen").put("start_calibrate", "0");
            table.get("oxygen").put("calibration_number", "215");
            calibrationStart = 0;
        }
        table.get("advanced").put("program_version", version);
        String[] days = consumption("total_days").split(","), dhwDays = consumption("dhw_days").split(",");
        int today = now().getDayOfMonth() - 1;
        double sum = 0;
        for (String year : consumption("total_years").split(","))
            sum += Double.parseDouble(year);
        double share = Double.parseDouble(dhwDays[today]) / Double.parseDouble(days[today]) * 100;
        op.put("consumption_midnight", days[today]);
        op.put("consumption_total", fmt(sum, 0));
        op.put("consumption_heat_vvb", fmt(100 - share, 0) + "/" + fmt(share, 0));
    }

    // ------------------------------------------------------------------------------------------
    // Settings at start

    /**
     * Each entry is "key=value", optionally followed by "|min,max,interval,decimals" for 03. A plain
     * number without one gets 0..100 (or -100..100, or 0..10000) in steps of its last decimal.
     */
    private void ns(String name, String entries) {
        Map<String, String> ns = new LinkedHashMap<>();
        for (String entry : entries.split(";")) {
            if (entry.isEmpty())
                continue;
            int eq = entry.indexOf('='), bar = entry.indexOf('|');
            String key = entry.substring(0, eq), value = entry.substring(eq + 1, bar < 0 ? entry.length() : bar);
            ns.put(key, value);
            if (bar >= 0) {
                minMax.put(name + "." + key, entry.substring(bar + 1));
            } else if (value.matches("-?\\d{1,4}(\\.\\d{1,2})?")) {
                int decimals = value.contains(".") ? value.length() - value.indexOf('.') - 1 : 0;
                double v = Double.parseDouble(value);
                minMax.put(name + "." + key, (v < 0 ? "-100" : "0") + "," + (Math.abs(v) > 100 ? "10000" : "100")
                        + "," + fmt(Math.pow(10, -decimals), decimals) + "," + decimals);
            }
        }
        table.put(name, ns);
    }

    /** Adds a setup menu's "key=value|min,max,interval,decimals" entries, keeping values already there. */
    private void menu(String name, String entries) {
        for (String entry : entries.split(";")) {
            int eq = entry.indexOf('='), bar = entry.indexOf('|');
            table.get(name).putIfAbsent(entry.substring(0, eq), entry.substring(eq + 1, bar));
            minMax.put(name + "." + entry.substring(0, eq), entry.substring(bar + 1));
        }
    }

    private void seed() {
        String week = "monday=%1$s;tuesday=%1$s;wednesday=%1$s;thursday=%1$s;friday=%1$s;saturday=%1$s;sunday=%1$s;";
        ns("boiler", "temp=65|10,85,1,0;diff_over=5|1,30,1,0;diff_under=5|1,30,1,0;ext_input=0;timer=0|0,1,1,0;"
                + "reduction=10|0,30,1,0;boost_period=0|0,240,1,0;boost_temp=5|0,20,1,0;min_power=30;max_power=100;"
                + String.format(week, "000022220000"));
        ns("auger", "auto_calculation=1|0,1,1,0;auger_10=420;auger_50=2150;auger_100=4300;auger_capacity=4300|0,9999,1,0;"
                + "kw_min=3.0;kw_max=15.0;auger_time=10");
        ns("hot_water", "temp=55|10,80,1,0;diff_under=5|1,30,1,0;output=2;input=2;timer=0|0,1,1,0;"
                + String.format(week, "000011110000"));
        ns("regulation", "boiler_gain_p=5|1,20,1,0;boiler_gain_i=1.5;min_power=10;max_power=100;"
                + "fixed_power=50|10,100,1,0");
        ns("hopper", "trip1=125.5;trip2=2340.0;auger_capacity=4300|0,9999,1,0;auger_consumption=1500;distance_max=100;"
                + "content_max=300");
        ns("cleaning", "output_ash=5;output_burner=7;output_boiler1=0;output_boiler2=0;pressure_t7=1;interval=60;"
                + String.format(week, "111111110000000011111111"));
        ns("pump", "output=1;start_temp_run=60|20,85,1,0;start_temp_idle=70|20,85,1,0");
        String weather = "active=%s|0,1,1,0;output_pump=%s;output_up=%s;output_down=%s;input_forward=%s;"
                + "input_reference=%s;ref_1=20;ref_2=15;ref_3=10;ref_4=5;ref_5=0;ref_6=-5;ref_7=-10;temp_1=30;"
                + "temp_2=35;temp_3=40;temp_4=45;temp_5=50;temp_6=55;temp_7=60;pow_1=20;pow_2=30;pow_3=40;"
                + "pow_4=50;pow_5=60;pow_6=70;pow_7=80;comfort=20|10,30,0.5,1";
        ns("weather", String.format(weather, "1", "9", "11", "0", "3", "4"));
        ns("weather2", String.format(weather, "0", "0", "0", "0", "0", "0"));
        ns("fan", "output_exhaust=0;exhaust_10=30;exhaust_50=55;exhaust_100=90;speed_10=25;speed_50=50;speed_100=85;"
                + "use_fan_rpm=0;airflow_10=25;airflow_50=50;airflow_100=85");
        ns("sun", "output_pump=0;output_excess=0;input_collector=0;input_collector_2=0;input_dhw=0;input_excess=0;"
                + "diff_on=8|2,30,1,0;diff_off=3|1,20,1,0");
        ns("oxygen", "regulation=1|0,2,1,0;start_calibrate=0;calibration_number=215|50,400,1,0;oxygen_10=12.0;"
                + "oxygen_50=10.0;oxygen_100=8.5");
        ns("ignition", "clear_ignitions=0;ignition_number=1542|0,99999,1,0;ignition_time=600;ignition_power=90");
        ns("alarm", "output=0;min_temp=40;max_temp=95");
        ns("misc", "commit_picture=1;expansion_module=0;wifi_network_status=1;dl_version=0;fahrenheit=0|0,1,1,0;"
                + "start=0;stop=0;reset_alarm=0;clock_year=0;clock_month=0;clock_date=0;clock_hour=0;clock_minute=0;"
                + "clock_second=0;clock_changed=0");
        ns("wifi", "alive=1;router=HomeNet,16777343,1,1,127.0.0.1,127.0.0.1,-55,3,0,02:00:00:00:00:01;networklist=0");
        ns("manual", "manual_mode=0;keep_alive=0;output_std=0;output_ext=0");
        ns("vacuum", "clear_alarm=0;output_auger=0;output_vacuum=0;" + String.format(week, "111111111111111111111111"));
        ns("vac", "vacuum_min=20;vacuum_max=80");
        ns("drift", "vacuum_aktiv=0;askeskuffekontakt=0;askeskuffe_minutter=0");
        ns("calorifere", "exhaust_temp=0");
        ns("info", "items=");
        ns("operating", "time=;off_on_alarm=1;state=5;substate=0;substate_sec=0;boiler_temp=0;boiler_ref=0;dhw_temp=0;"
                + "dhw_ref=0;content=0;power_kw=0;power_pct=0;smoke_temp=0;oxygen=0;oxygen_ref=9.0;photo_level=850;"
                + "fan_speed=45;exhaust_speed=40;external_temp=0;chill_out=4.5;chill2_out=4.5;forward_temp=42.0;"
                + "forward_ref=45.0;forward2_ref=0;return_temp=48.0;shaft_temp=35.0;distance=45;pressure=1.5;"
                + "feed_low=30;feed_high=100;corr_low=0;corr_medium=0;corr_high=0;flow1=0;dhw_valve_state=0;"
                + "ash_clean=0;compressor_clean=0;boiler_pump_state=1;house_valve_state=50;house_pump_state=1;"
                + "house2_valve_state=0;house2_pump_state=0;sun_pumpspeed=0;sun_temp=0;sun2_temp=0;sun_power_kw=0;"
                + "sun_dhw_temp=0;sun_pump_state=0;sun_surplus_state=0;weather1_out=42;weather2_out=0;"
                + "internet_uptime=99;rssi=-55;dl_progress=0;co_level=0;inlet_speed=0;t1_temp=0;wifi_load=3;"
                + "air_quality=0;hopper_min=0;compressor_countdown=0;forbrug_trip_ned=0;wanted_temp=65;reduction=0;"
                + "room_sensor_selected=0;airflow=0;fan_speed_percent=45;airflow_max_percent=0;boiler_vacuum=0;"
                + "consumption_midnight=0;consumption_total=0;consumption_heat_vvb=0");
        ns("advanced", "program_version=;city=Hometown;outdoor_temp=5.5;wind_speed=4.2;wind_direction=225;humidity=81;"
                + "air_pressure=1012;clouds=75;mean_out_temp=6.1;mean2_out_temp=6.1;forward2_temp=0");
        // The setup menus' keys (src/main/assets), with their min/max; values seeded above stay.
        menu("boiler", "temp=65|40,85,1,0;diff_over=5|1,20,1,0;diff_under=5|1,20,1,0;reduction=10|0,30,1,0;"
                + "ext_input=0|0,4,1,0;boost_period=30|0,120,1,0;timer=0|0,1,1,0");
        menu("alarm", "output=0|0,31,1,0");
        menu("hot_water", "temp=55|10,80,1,0;diff_under=5|1,30,1,0;output=1|0,31,1,0;input=1|0,4,1,0;timer=0|0,1,1,0");
        menu("hopper", "auger_consumption=1500|100,5000,10,0;distance_max=100|10,300,1,0;trip1=120.5|0.0,9999.9,0.1,1;"
                + "content=150|0,2000,1,0");
        menu("auger", "auto_calculation=0|0,1,1,0;auger_capacity=1500|100,5000,10,0;auger_10=150|0,5000,10,0;"
                + "auger_50=750|0,5000,10,0;auger_100=1500|0,5000,10,0;forced_run=0|0,600,1,0;calibration=0|0,360,1,0;"
                + "kw_min=4.0|1.0,10.0,0.5,1;kw_max=16.0|5.0,40.0,0.5,1");
        menu("regulation", "min_power=20|10,100,1,0;max_power=100|10,100,1,0;boiler_gain_p=5.0|0.1,20.0,0.1,1;"
                + "boiler_gain_i=1.5|0.0,10.0,0.1,1");
        menu("cleaning", "output_burner=7|0,31,1,0;output_boiler1=9|0,31,1,0;output_boiler2=0|0,31,1,0;pressure_t7=1|0,1,1,0;"
                + "output_ash=5|0,31,1,0;trip_setpoint=1|0,1,1,0;ash_interval=50|10,500,1,0");
        menu("vacuum", "output_auger=0|0,31,1,0;output_vacuum=0|0,31,1,0;fill_time=60|10,600,1,0");
        menu("fan", "speed_10=20|0,100,1,0;speed_50=50|0,100,1,0;speed_100=100|0,100,1,0;output_exhaust=0|0,31,1,0;"
                + "exhaust_10=30|0,100,1,0;exhaust_50=60|0,100,1,0;exhaust_100=100|0,100,1,0");
        menu("ignition", "ignition_number=125|0,99999,1,0;max_time=600|60,1800,10,0;fan_speed=30|0,100,1,0;"
                + "clear_ignitions=0|0,1,1,0");
        menu("oxygen", "regulation=1|0,1,1,0;o2_low=12.0|5.0,21.0,0.1,1;o2_medium=10.0|5.0,21.0,0.1,1;"
                + "o2_high=8.0|5.0,21.0,0.1,1;calibration_number=200|0,999,1,0;start_calibrate=0|0,1,1,0");
        menu("pump", "output=2|0,31,1,0;start_temp_run=60|20,90,1,0;start_temp_idle=55|20,90,1,0");
        menu("sun", "output_pump=0|0,31,1,0;output_excess=0|0,31,1,0;input_collector=0|0,4,1,0;input_collector_2=0|0,4,1,0;"
                + "input_dhw=0|0,4,1,0;input_excess=0|0,4,1,0;diff_on=8|2,30,1,0;diff_off=4|1,20,1,0;max_dhw_temp=70|30,95,1,0");
        for (String w : new String[]{"weather", "weather2"}) {
            menu(w, "active=0|0,1,1,0;output_pump=0|0,31,1,0;output_up=0|0,31,1,0;output_down=0|0,31,1,0;"
                    + "input_forward=0|0,4,1,0;input_reference=0|0,4,1,0");
            for (int i = 1; i <= 7; i++)
                menu(w, "ref_" + i + "=0|-30,30,1,0;temp_" + i + "=0|20,90,1,0;pow_" + i + "=0|0,100,1,0");
        }
        table.get("advanced").put("lambda_mv", "512");
        table.get("advanced").put("board_temp", "35.2");
        sensors.add("02:00:00:00:00:11,21.5,3.0,600,12,0,150");
        sensors.add("02:00:00:00:00:12,19.0,2.9,600,40,0,98");
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers

    /** "key=value;..." with as many pairs as fit the 3-digit length. */
    private static String pairs(Map<String, String> map) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet())
            list.add(e.getKey() + "=" + e.getValue());
        return join(list, ";");
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (out.length() + separator.length() + part.length() > MAX_PAYLOAD)
                break;
            out.append(out.length() == 0 ? "" : separator).append(part);
        }
        return out.toString();
    }

    private static String fmt(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    private static int num(Map<String, String> ns, String key) {
        return Integer.parseInt(ns.get(key));
    }

    private static String ascii(byte[] d, int from, int length) {
        return new String(d, from, length, StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2)
            o.put(args[i], args[i + 1]);
        ControllerStandIn standIn = new ControllerStandIn(o.getOrDefault("--serial", SERIAL), o.getOrDefault("--pin", PIN),
                o.getOrDefault("--type", TYPE), o.getOrDefault("--ver", VERSION), o.getOrDefault("--build", BUILD));
        standIn.setPort(Integer.parseInt(o.getOrDefault("--port", String.valueOf(PORT))));
        standIn.start();
        System.out.println("Controller stand-in " + standIn.serial + " (" + standIn.type + " " + standIn.version
                + ") on UDP port " + standIn.port);
        standIn.thread.join();
    }
}
