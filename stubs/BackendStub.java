/*
 * Stand-in for the maker's configuration server and speed-test server, which cannot be had here.
 * Run it as `java stubs/BackendStub.java [port]` (default 8080); tests start it in-process on port 0.
 *   GET  /config    the JSON configuration, with download and upload URLs on this server itself
 *   GET  /download  random bytes until the client goes away (at most STREAM_MS)
 *   POST /upload    reads the whole body and answers with the number of bytes it counted
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds an HTTP server to the loopback address in the constructor, registers the three handlers,
 * runs them on a cached thread pool and starts at once. The volatile settings are read anew on
 * each /config request, so a test may change them while the server runs. url() reports the port
 * actually bound, which matters when port 0 was asked for, and stop() halts the server, then the
 * pool.
 */
public final class BackendStub {
    static final long STREAM_MS = 60000L;

    // The settings the configuration carries.
    public volatile int threads = 2;
    public volatile long duration = 2000L;
    public volatile long interval = 60000L;
    public volatile boolean osTraffic;
    public volatile String payload = "datacollection";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(pool);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                answer(exchange, "{\"serverId\":\"" + base + "\",\"downloadUrl\":\"" + base + "/download\","
                        + "\"uploadUrl\":\"" + base + "/upload\",\"payload\":\"" + payload + "\",\"threads\":" + threads
                        + ",\"duration\":" + duration + ",\"interval\":" + interval + ",\"osTraffic\":" + osTraffic + "}");
            }
        });
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] chunk = new byte[65536];
                new Random().nextBytes(chunk);
                exchange.sendResponseHeaders(200, 0);
                long end = System.currentTimeMillis() + STREAM_MS;
                try (OutputStream body = exchange.getResponseBody()) {
                    while (System.currentTimeMillis() < end) {
                        body.write(chunk);
                    }
                } catch (IOException clientGone) {
                    exchange.close();
                }
            }
        });
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                long count = 0;
                byte[] buffer = new byte[65536];
                InputStream body = exchange.getRequestBody();
                for (int read; (read = body.read(buffer)) != -1; ) {
                    count += read;
                }
                answer(exchange, String.valueOf(count));
            }
        });
        server.start();
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + stub.url() + " (/config, /download, /upload)");
    }
}
