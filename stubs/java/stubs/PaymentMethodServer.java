/*
 * Stand-in for the payment-method server, which can't be reached from here. A JDK HTTP server on
 * 127.0.0.1 (an ephemeral port) serves merchants' payment-method JSON files from a data folder,
 * <acquirerId>/<merchantId>.json, in both request forms of AlipayCashierClient:
 * - production: GET .../<acquirerId>/<hex SHA-256 of merchantId>.json
 * - sandbox: POST of {"merchantId": ..., "acquirerId": ...}
 * An unknown merchant gets 404. interceptor() points the client's requests at this server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import sdk.core.base.common.network.client.Interceptor;
import sdk.core.base.common.network.model.HttpRequest;
import sdk.core.util.SdkUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodServer {

    /** The host of the production URL in AlipayCashierClient and of the sandbox request. */
    public static final String PRODUCTION_HOST = "https://cdn.checkout-storage.example";

    private final File dataDir;
    private final HttpServer server;

    public PaymentMethodServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Swaps the production host for this server's address. */
    public Interceptor interceptor() {
        return request -> {
            request.url = request.url.replace(PRODUCTION_HOST, address());
            return request;
        };
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = null;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                file = new File(new File(dataDir, body.optString("acquirerId")), body.optString("merchantId") + ".json");
            } else {
                String[] segments = exchange.getRequestURI().getPath().split("/");
                if (segments.length >= 2) {
                    file = findByHash(new File(dataDir, segments[segments.length - 2]),
                            segments[segments.length - 1].replace(".json", ""));
                }
            }
        } catch (JSONException e) {
            file = null;
        }
        byte[] response = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(response == null ? 404 : 200, response == null ? -1 : response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (response != null) {
                out.write(response);
            }
        }
    }

    /** The merchant file of the acquirer's folder whose name hashes to the requested id. */
    private static File findByHash(File acquirerDir, String hexId) {
        File[] files = acquirerDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (sha256Hex(file.getName().substring(0, file.getName().length() - ".json".length())).equals(hexId)) {
                return file;
            }
        }
        return null;
    }

    private static String sha256Hex(String text) {
        try {
            return SdkUtils.toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
