/*
 * Serves one fixed answer from a loopback HttpServer on a free port. The constructor encodes the
 * body once, and every request gets the same status, headers and bytes. Tests use authority to
 * build URLs or to point the api.authority property at this server, read acceptEncoding after a
 * call, and close it in try-with-resources to release its port.
 */
package com.garrovik;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * For answers the server stand-in never gives (gzip bodies, an upload refused in its answer): a
 * server on 127.0.0.1 that answers every request with one JSON body.
 */
final class ApiScriptedServer implements AutoCloseable {
    private final HttpServer http;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile; it holds
     * the header of the latest request, or null if that request had none.
     */
    volatile String acceptEncoding;
    /** The Content-Type of the answers; null sends none. */
    volatile String contentType = "application/json; charset=utf-8";

    ApiScriptedServer(int status, String json, boolean gzip) throws IOException {
        // With gzip the stored bytes are the compressed body, and the length sent below is their
        // compressed length.
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
        }
        byte[] answer = body;
        // Port 0 lets the system pick a free port; authority reads the chosen one back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
            // The request body is read to its end and dropped before answering, whatever it
            // contains.
            ex.getRequestBody().readAllBytes();
            if (contentType != null) {
                ex.getResponseHeaders().set("Content-Type", contentType);
            }
            if (gzip) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The fixed length matches exactly the bytes written next.
            ex.sendResponseHeaders(status, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        http.start();
    }

    String authority() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges under way.
        http.stop(0);
    }
}
