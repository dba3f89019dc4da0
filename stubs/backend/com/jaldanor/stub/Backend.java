// Stand-in for the app's backend server, which can't be had here. It runs on a free loopback
// port (the app's "inspect.server" setting points every request at it), keeps what the app sends
// in memory and answers from that. Its endpoints are registered by the *Api classes beside it.
package com.jaldanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Backend {
    public interface Endpoint {
        JSONObject answer(Call call) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        UserApi.register(this);
        CtlApi.register(this);
        DepartApi.register(this);
        PlanApi.register(this);
        RecordApi.register(this);
        ProfileApi.register(this);
        CusApi.register(this);
    }

    // Starts a fresh stand-in and points the app's requests at it.
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        System.setProperty("inspect.server", "http://127.0.0.1:" + backend.server.getAddress().getPort());
        return backend;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("inspect.server");
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    // The rows of a table, by id, in the order they were added.
    public Map<String, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>()));
    }

    // The rows of a table whose field holds the value, in the order they were added.
    List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> rows = new ArrayList<>();
        synchronized (table(table)) {
            for (JSONObject row : table(table).values()) {
                if (value.equals(row.optString(field))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    // Stores the row under the table's next id (1, 2, ...), which is also put in the row as "id".
    public synchronized String insert(String table, JSONObject row) throws Exception {
        String id = String.valueOf(lastIds.merge(table, 1, Integer::sum));
        row.put("id", id);
        table(table).put(id, row);
        return id;
    }

    // Keeps an uploaded file; it is served back at /path.
    String saveFile(String folder, byte[] data) {
        String path = folder + "/" + (files.size() + 1) + ".jpg";
        files.put("/" + path, data);
        return path;
    }

    static JSONObject ret(String code) throws Exception {
        return new JSONObject().put("ret", code);
    }

    // A list answer: "000000" with the rows under "data", or "000002" when there are none.
    static JSONObject list(List<JSONObject> rows) throws Exception {
        return rows.isEmpty() ? ret("000002") : ret("000000").put("data", new JSONArray(rows));
    }

    static String sign(String token, String uid) throws Exception {
        byte[] k = (token.length() < 8 ? (token + "00000000").substring(0, 8) : token).getBytes(StandardCharsets.UTF_8);
        byte[] k24 = new byte[24];
        for (int i = 0; i < 24; i++) {
            k24[i] = k[i % k.length];
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k24)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(uid.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    // One request: its query and form fields, and the files of a multipart upload.
    public class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> uploads = new HashMap<>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        // The user whose uid and sign match, or null.
        JSONObject user() throws Exception {
            JSONObject user = table("user").get(param("uid"));
            if (user == null || !user.has("utoken") || !sign(user.getString("utoken"), param("uid")).equals(param("sign"))) {
                return null;
            }
            return user;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                byte[] file = files.get(path);
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Call call = new Call();
            parse(exchange.getRequestURI().getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), call.params, call.uploads);
            } else if (body.length > 0) {
                parse(new String(body, StandardCharsets.UTF_8), call.params);
            }
            JSONObject answer;
            synchronized (this) {
                answer = endpoint.answer(call);
            }
            log(path + " " + call.params + " -> " + answer);
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, new byte[0]);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
