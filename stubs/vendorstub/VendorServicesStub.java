/*
 * STAND-IN for the vendor's web services (licence, update check, bug reports); not the real
 * services.
 */
package vendorstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A JSON-RPC server on 127.0.0.1 that al.class. points at:
 * <ul>
 * <li>/api/license/ bindLicense: always refuses, {"statusCode":-1} (unknown key). No licence is
 * ever issued.</li>
 * <li>/api/update/ checkForUpdates2: statusCode 1 when the "version-edition" sent is older than
 * the configured latest version, else 0.</li>
 * <li>/api/bugreport/ reportBug: appends the report to a file, result null.</li>
 * </ul>
 * Usage: VendorServicesStub [port (18080)] [latest version (1.0)] [bug report file].
 */
public final class VendorServicesStub {
    private static HttpServer server;
    private static String latestVersion;
    private static Path reportFile;

    private VendorServicesStub() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String latest = args.length > 1 ? args[1] : "1.0";
        Path file = args.length > 2 ? Paths.get(args[2])
                : Paths.get(System.getProperty("java.io.tmpdir"), "vendorstub-bugreports.txt");
        start(port, latest, file);
        System.out.println("Vendor services stand-in on http://127.0.0.1:" + port + ", bug reports in " + file);
    }

    public static synchronized void start(int port, String latest, Path file) throws IOException {
        stop();
        latestVersion = latest;
        reportFile = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", VendorServicesStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = (JSONObject) JSONValue.parse(body);
            String method = (String) request.get("method");
            JSONArray params = (JSONArray) request.get("params");
            reply.put("id", request.get("id"));
            if (path.startsWith("/api/license/") && "bindLicense".equals(method)) {
                JSONObject result = new JSONObject();
                result.put("statusCode", -1);
                reply.put("result", result);
            } else if (path.startsWith("/api/update/") && "checkForUpdates2".equals(method)) {
                String sent = String.valueOf(params.get(2));
                String version = sent.contains("-") ? sent.substring(0, sent.indexOf('-')) : sent;
                JSONObject result = new JSONObject();
                result.put("statusCode", compareVersions(version, latestVersion) < 0 ? 1 : 0);
                reply.put("result", result);
            } else if (path.startsWith("/api/bugreport/") && "reportBug".equals(method)) {
                appendReport(params);
                reply.put("result", null);
            } else {
                reply.put("error", "unknown method " + method + " at " + path);
            }
        } catch (RuntimeException e) {
            reply.put("error", "bad request: " + e);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized void appendReport(JSONArray params) throws IOException {
        try (Writer w = Files.newBufferedWriter(reportFile, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(params.toJSONString());
            w.write("\n");
        }
    }

    /** Compares dotted digit versions part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parsePart(pa[i]) : 0;
            int y = i < pb.length ? parsePart(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parsePart(String s) {
        String digits = s.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
