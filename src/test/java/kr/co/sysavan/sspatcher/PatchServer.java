/*
 * Runs a real HTTP server on a free loopback port for the tests. Every request is counted under
 * its path, POST bodies are kept as UTF-8 text, and the reply is the bytes stored under that exact
 * path. The maps and the list are concurrent because the server's handler thread writes them while
 * test threads read them.
 */
package kr.co.sysavan.sspatcher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A loopback HTTP server for the tests: serves the files put in it, counts the requests and keeps POST bodies. */
public final class PatchServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
    public final List<String> posts = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public PatchServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // merge starts a path at 1 and adds 1 per request, so an unrequested path stays null.
            requests.merge(path, 1, Integer::sum);
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = files.get(path);
            // An empty file is answered 204 No Content.
            exchange.sendResponseHeaders(body == null ? 404 : body.length == 0 ? 204 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    static String md5(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        // Signum 1 keeps the digest positive and %032x pads leading zeros, giving the 32-character
        // lowercase hex that checksums in the test JSON use.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
