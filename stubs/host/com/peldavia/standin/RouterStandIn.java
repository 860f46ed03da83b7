// Stand-in for the wireless router that WnetSettings programs: its web pages and setup wizard form
// over HTTP with Basic authentication (admin:admin), on this machine's loopback; keeps what it is sent.
package com.peldavia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class RouterStandIn {

    public static final int PORT = 8480;
    static final String CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes());
    static final String[] PAGES = {"/", "/index.htm", "/wizard.htm"};

    private final Map<String, String> settings = new LinkedHashMap<>();
    private HttpServer server;

    /** Starts on the given port of 127.0.0.1 (0 picks a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The settings the wizard form has been sent, by name. */
    public synchronized Map<String, String> getSettings() {
        return new LinkedHashMap<>(settings);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!CREDENTIALS.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"router\"");
            reply(exchange, 401, "<html><body>401 Unauthorized</body></html>");
        } else if (method.equals("POST") && path.equals("/boafrm/formWizard")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            synchronized (this) {
                for (String field : form.split("&")) {
                    int eq = field.indexOf('=');
                    if (eq > 0)
                        settings.put(field.substring(0, eq), field.substring(eq + 1));
                }
                System.out.println("Router stand-in kept " + settings.size() + " settings, ssid0=" + settings.get("ssid0"));
            }
            reply(exchange, 200, "<html><body>Change setting successfully!</body></html>");
        } else if (method.equals("GET") && Arrays.asList(PAGES).contains(path)) {
            reply(exchange, 200, "<html><body>" + path + "</body></html>");
        } else {
            reply(exchange, 404, "<html><body>404 Not Found</body></html>");
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        RouterStandIn standIn = new RouterStandIn();
        standIn.start(args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : PORT);
        System.out.println("Router stand-in on http://127.0.0.1:" + standIn.getPort());
    }
}
