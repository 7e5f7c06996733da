// Stand-in for the purchase verification server: verifies a request that carries product id, order id
// and token, on this machine at the port and path of the given URL.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Serves the URL's path on localhost at its port, and start does nothing if already running; each
 * request gets HTTP 200 with status 0 only when all three fields are present and non-null, unless
 * a pending sNextStatus overrides one answer.
 */
public class VerificationServer {
    private static HttpServer sServer;
    /** Status of the next answer instead of the verification, set by tests. */
    public static volatile Integer sNextStatus;

    public static synchronized void start(String url) {
        if (sServer != null) {
            return;
        }
        URI uri = URI.create(url);
        try {
            sServer = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sServer.createContext(uri.getPath(), exchange -> {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            int status = has(request, "productId") && has(request, "orderId") && has(request, "purchaseToken") ? 0 : 1;
            if (sNextStatus != null) {
                status = sNextStatus;
                sNextStatus = null;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status);
            answer.addProperty("verified", status == 0);
            answer.add("productId", request.get("productId"));
            answer.add("transactionId", request.get("orderId"));
            answer.addProperty("description", status == 0 ? "verified" : "not verified");
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sServer.start();
    }

    public static synchronized void stop() {
        sServer.stop(0);
        sServer = null;
    }

    private static boolean has(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull();
    }
}
