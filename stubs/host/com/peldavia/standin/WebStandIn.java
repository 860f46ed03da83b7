// Stand-in for the app's web servers (language files, app versions, cloud portal and backups, package list,
// log upload, crash reports, cloud home page), on this machine's ports 80, 443 and 5984, told apart by host.
package com.peldavia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIn {

    public static final String SERIAL = ControllerStandIn.SERIAL, PASSWORD = ControllerStandIn.PIN, VERSION = "1.13";
    /** Made at build time by keytool (pom.xml), for the HTTPS hosts. */
    public static final String KEYSTORE = "target/web-standin.p12", STORE_PASSWORD = "changeit";
    /** The app's language ids (LanguageDownloader). */
    static final String[] LANGUAGE_IDS = {"1", "lang_dk", "2", "lang_uk", "3", "lang_us", "4", "lang_se", "5", "lang_de",
            "6", "lang_fr", "7", "lang_es", "8", "lang_nl", "9", "lang_ee", "10", "lang_lv", "11", "lang_lt", "12", "lang_it",
            "14", "lang_ru", "15", "lang_bg"};

    private final String serial, password;
    private String version;
    private int httpPort = 80, httpsPort = 443, crashPort = 5984;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, String> languages = new HashMap<>(), checksums = new HashMap<>();
    private final Map<String, String> notifications = new LinkedHashMap<>();
    private final Map<Integer, String[]> backups = new LinkedHashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private int nextBackup = 1;

    /** Every request as "METHOD host/path?query", and the bodies of log uploads and crash reports. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final List<String> logUploads = new CopyOnWriteArrayList<String>();
    public final List<String> crashReports = new CopyOnWriteArrayList<String>();

    public WebStandIn(String serial, String password, String version) {
        this.serial = serial;
        this.password = password;
        this.version = version;
        notifications.put("notify_alarm", "1");
        notifications.put("notify_info", "0");
        notifications.put("notify_email", "");
        notifications.put("notify_phone", "");
        addBackup("", "2026-01-05 10:00");
        addBackup("Before winter", "2026-02-01 18:30");
    }

    public void setPorts(int http, int https, int crash) {
        httpPort = http;
        httpsPort = https;
        crashPort = crash;
    }

    /** Serves the language files found in the folder (named as the app names them, e.g. lang_uk). */
    public void loadLanguages(Path folder) throws IOException {
        for (int i = 0; i < LANGUAGE_IDS.length; i += 2) {
            Path file = folder.resolve(LANGUAGE_IDS[i + 1]);
            if (Files.exists(file))
                setLanguage(LANGUAGE_IDS[i + 1], new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
    }

    /** Puts a language file (e.g. "lang_uk") on the server, with its right checksum. */
    public synchronized void setLanguage(String name, String text) {
        languages.put(name, text);
        checksums.put(name, md5(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The checksum the server gives for a language file, right or not. */
    public synchronized void setChecksum(String name, String checksum) {
        checksums.put(name, checksum);
    }

    public synchronized void setVersion(String version) {
        this.version = version;
    }

    public synchronized String getNotification(String name) {
        return notifications.get(name);
    }

    /** The backups as {id, name, date}, oldest first. */
    public synchronized List<String[]> getBackups() {
        return new ArrayList<>(backups.values());
    }

    public void start() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servers.add(http);
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", crashPort), 0));
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    public void stop() {
        for (HttpServer server : servers)
            server.stop(0);
        servers.clear();
    }

    void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buffer)) != -1; )
            body.write(buffer, 0, n);
        requests.add(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
        Map<String, String> q = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        int code = 200;
        byte[] out;
        synchronized (this) {
            String lang = languageName(q.get("languageid"));
            if (host.equals("translations.example") && path.equals("/import/getlanguagefile.php") && languages.containsKey(lang))
                out = zip(lang.replace("_", ".") + ".prop", languages.get(lang));
            else if (host.equals("translations.example") && path.equals("/import/getlanguagechecksum.php") && checksums.containsKey(lang))
                out = bytes(checksums.get(lang));
            else if (host.equals("versions.example") && path.equals("/appdownloadsite/v7version.php"))
                out = bytes(version);
            else if (host.equals("versions.example") && path.equals("/appdownloadsite/v7pelletburner.apk"))
                out = bytes("app package " + version);
            else if (host.equals("cloud-portal.example") && path.startsWith("/v2/dataout2/"))
                out = bytes(portal(path.substring(13), q));
            else if (host.equals("burner-cloud.example") && path.equals("/v2beta/dataout2/configbackup.php"))
                out = bytes(backup(q));
            else if (host.equals("appserver.example") && path.equals("/appdownloadsite/backdoor/"))
                out = bytes("[{\"title\":\"Remote support\",\"fileName\":\"remotesupport\",\"packageName\":\"com.example.remotesupport\"}]");
            else if (host.equals("appserver.example") && path.startsWith("/appdownloadsite/backdoor/"))
                out = bytes("package " + path.substring(26));
            else if (host.equals("logserver.example") && path.equals("/analytics/log.php") && ex.getRequestMethod().equals("POST")) {
                logUploads.add(body.toString("UTF-8"));
                out = bytes("ok");
            } else if (host.equals("crash-reports.example") && path.startsWith("/acra-v13/_design/acra-storage/_update/report")) {
                crashReports.add(body.toString("UTF-8"));
                code = 201;
                out = bytes("{\"ok\":true}");
            } else if (host.equals("cloud-home.example") && path.equals("/"))
                out = bytes("<html><body>Cloud home (stand-in)</body></html>");
            else {
                code = 404;
                out = bytes("not found");
            }
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** login.php, getmenudata.php and updatevalue.php. */
    String portal(String page, Map<String, String> q) {
        if (page.equals("login.php")) {
            if (!serial.equals(q.get("user")) || !pad10(password).equals(pad10(q.get("ctrlpassword"))))
                return "{\"status\":1,\"message\":\"Wrong serial or password\"}";
            String token = "token" + (tokens.size() + 1);
            tokens.add(token);
            return "{\"status\":0,\"message\":\"\",\"token\":\"" + token + "\"}";
        }
        if (!tokens.contains(q.get("token")))
            return "{\"status\":1,\"message\":\"Not logged in\"}";
        if (page.equals("getmenudata.php")) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, String> e : notifications.entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(":{\"val\":").append(quote(e.getValue())).append("}");
            return sb.append("}").toString();
        }
        if (page.equals("updatevalue.php") && notifications.containsKey(q.get("name"))) {
            notifications.put(q.get("name"), q.get("value"));
            return "{\"status\":0,\"message\":\"\"}";
        }
        return "{\"status\":1,\"message\":\"Unknown value\"}";
    }

    /** configbackup.php by action: list, requestbackup, name, push, handover, delete. */
    String backup(Map<String, String> q) {
        if (!tokens.contains(q.get("token")))
            return status(1, "Not logged in");
        String action = String.valueOf(q.get("action"));
        if (action.equals("list")) {
            StringBuilder sb = new StringBuilder("{\"list\":[");
            for (String[] b : backups.values())
                sb.append(sb.length() > 9 ? "," : "").append("{\"id\":").append(b[0]).append(",\"name\":").append(quote(b[1]))
                        .append(",\"date\":").append(quote(b[2])).append("}");
            return sb.append("]}").toString();
        }
        if (action.equals("requestbackup")) {
            addBackup("", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            return status(0, "");
        }
        if (action.equals("handover"))
            return status(0, "");
        String[] b = backups.get(Integer.valueOf(String.valueOf(q.get("blobid")).replaceAll("\\D", "0")));
        if (b == null)
            return status(3, "No backup");
        if (action.equals("name"))
            b[1] = q.get("name");
        else if (action.equals("delete"))
            backups.remove(Integer.valueOf(b[0]));
        else if (!action.equals("push"))
            return status(1, "Unknown action");
        return status(0, "");
    }

    void addBackup(String name, String date) {
        backups.put(nextBackup, new String[]{String.valueOf(nextBackup), name, date});
        nextBackup++;
    }

    static String languageName(String id) {
        for (int i = 0; i < LANGUAGE_IDS.length; i += 2)
            if (LANGUAGE_IDS[i].equals(id))
                return LANGUAGE_IDS[i + 1];
        return null;
    }

    static String status(int status, String message) {
        return "{\"status\":" + status + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String pad10(String s) {
        s = String.valueOf(s);
        while (s.length() < 10)
            s = "0" + s;
        return s;
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(bytes(text));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2)
            o.put(args[i], args[i + 1]);
        WebStandIn standIn = new WebStandIn(o.getOrDefault("--serial", SERIAL), o.getOrDefault("--password", PASSWORD),
                o.getOrDefault("--version", VERSION));
        standIn.setPorts(Integer.parseInt(o.getOrDefault("--http", "80")), Integer.parseInt(o.getOrDefault("--https", "443")),
                Integer.parseInt(o.getOrDefault("--crash", "5984")));
        standIn.loadLanguages(Paths.get(o.getOrDefault("--languages", "src/main/res/raw")));
        standIn.start();
        System.out.println("Web stand-in on 127.0.0.1 ports " + standIn.httpPort + ", " + standIn.httpsPort + " (HTTPS) and "
                + standIn.crashPort + "; app version " + standIn.version + ", cloud login " + standIn.serial + "/" + standIn.password);
    }
}
