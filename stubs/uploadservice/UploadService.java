/*
 * Stand-in for the upload service, a server that can't be had here: a small working replacement
 * that the example and the tests start on 127.0.0.1. It knows one app's credentials. Init gives a
 * token, bucket and object (the same object again for the same account and file name, so that an
 * upload can resume); it stores the chunks it gets at their offsets under an upload context, tells
 * the offset that a context holds, and refuses an unknown token or context.
 */
package uploadservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {
    public static final String BUCKET = "shortvideo";

    private final String appKey;
    private final String accid;
    private final String appToken;
    private final HttpServer server;
    /** token to "bucket/object" */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** upload context to the bytes received under it */
    private final Map<String, ByteArrayOutputStream> contexts = new ConcurrentHashMap<>();
    private final Map<String, String> contextObjects = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final AtomicLong receivedBytes = new AtomicLong();
    private volatile long refuseAbove = Long.MAX_VALUE;

    public UploadService(String appKey, String accid, String appToken) throws IOException {
        this.appKey = appKey;
        this.accid = accid;
        this.appToken = appToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to set as the app's upload server. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The whole file of a finished upload, or null. */
    public byte[] object(String bucket, String object) {
        return objects.get(bucket + "/" + object);
    }

    /** Chunk bytes stored since the start. */
    public long receivedBytes() {
        return receivedBytes.get();
    }

    /** Chunks that would take an object past this size are refused with 503 (storage full). */
    public void refuseAbove(long size) {
        refuseAbove = size;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String token = exchange.getRequestHeaders().getFirst("x-nos-token");
            if (path.equals("/init")) {
                code = init(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)), answer);
            } else if (token == null || !path.equals("/" + tokens.get(token))) {
                code = 403;
                answer.put("message", "unknown token");
            } else if (exchange.getRequestMethod().equals("GET")) {
                code = offset(query.get("context"), answer);
            } else {
                code = chunk(path.substring(1), query, body, answer);
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private int init(HttpExchange exchange, JSONObject request, JSONObject answer) throws JSONException {
        if (!appKey.equals(exchange.getRequestHeaders().getFirst("AppKey"))
                || !accid.equals(exchange.getRequestHeaders().getFirst("Accid"))
                || !appToken.equals(exchange.getRequestHeaders().getFirst("Token"))) {
            answer.put("message", "invalid app credentials");
            return 403;
        }
        String object = accid + "-" + request.getString("originFileName");
        String token = UUID.randomUUID().toString();
        tokens.put(token, BUCKET + "/" + object);
        answer.put("token", token).put("bucket", BUCKET).put("object", object);
        return 200;
    }

    private int offset(String context, JSONObject answer) throws JSONException {
        ByteArrayOutputStream data = context == null ? null : contexts.get(context);
        if (data == null) {
            answer.put("message", "unknown upload context");
            return 404;
        }
        answer.put("offset", data.size());
        return 200;
    }

    private synchronized int chunk(String object, Map<String, String> query, byte[] body, JSONObject answer)
            throws JSONException {
        String context = query.get("context");
        if (context == null) {
            context = UUID.randomUUID().toString();
            contexts.put(context, new ByteArrayOutputStream());
            contextObjects.put(context, object);
        }
        ByteArrayOutputStream data = contexts.get(context);
        long offset = Long.parseLong(query.get("offset"));
        if (data == null || !object.equals(contextObjects.get(context))) {
            answer.put("message", "unknown upload context");
            return 404;
        }
        if (offset != data.size()) {
            answer.put("message", "offset " + offset + " but " + data.size() + " held");
            return 409;
        }
        if (offset + body.length > refuseAbove) {
            answer.put("message", "storage full");
            return 503;
        }
        data.write(body, 0, body.length);
        receivedBytes.addAndGet(body.length);
        if (Boolean.parseBoolean(query.get("complete"))) {
            objects.put(object, data.toByteArray());
        }
        answer.put("context", context).put("offset", data.size());
        return 200;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
