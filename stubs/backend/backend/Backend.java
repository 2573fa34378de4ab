/*
 * Stand-in for the servers that the app and its ID-check SDK call: the company's backend
 * (Constants.service_1 … service_6) and the SDK vendor's /sdk/faceid/3.0/{appKey}/… API.
 * A small working replacement on the JDK's HTTP server: it loads stubs/seed.json, answers each
 * call the code makes in the JSON shape the code reads, and keeps what write calls change in memory.
 * Run alone: java -cp <classes and fastjson> backend.Backend 8080
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

    /** Answers one call: a JSONObject or JSONArray is sent as JSON, a String as HTML, a byte[] as PNG, a Reply as given. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A reply with an HTTP status other than 200. */
    public static class Reply {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request: path, method, headers, and the query, form and multipart fields merged. */
    public static class Call {
        public final String path;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final HttpExchange exchange;
        public byte[] body = new byte[0];

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.method = exchange.getRequestMethod();
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** Every call that reached the stand-in, oldest first, for tests to look at. */
    public final List<Call> calls = new ArrayList<>();
    /** The seed data, changed in memory by the write calls. */
    public final JSONObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private HttpServer server;
    private String base;

    public Backend() {
        data = JSON.parseObject(new String(read(seedFile()), StandardCharsets.UTF_8));
        Account.register(this);
        Tabs.register(this);
        Wallet.register(this);
        Benefit.register(this);
        Partners.register(this);
        Machines.register(this);
        Points.register(this);
        Loans.register(this);
        Verify.register(this);
        FaceSdk.register(this);
    }

    /**
     * Adds a route. The key is either a "*.do" name with its action ("user.do?login"), an exact path
     * below the server's root ("/api/informApi/inform"), or a path prefix ending in "*".
     */
    public void on(String key, Handler handler) {
        if (key.endsWith("*")) {
            prefixes.put(key.substring(0, key.length() - 1), handler);
        } else {
            routes.put(key, handler);
        }
    }

    public JSONObject section(String name) {
        return data.getJSONObject(name);
    }

    /** The address that the app's setting takes, such as http://127.0.0.1:40123 */
    public String base() {
        return base;
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int bound = server.getAddress().getPort();
        base = "http://127.0.0.1:" + bound;
        return bound;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object result;
        int status = 200;
        Call call = new Call(exchange);
        try {
            parse(call);
            synchronized (this) {
                calls.add(call);
                Handler handler = find(call);
                if (!tokenValid(call.header("authorization"))) {
                    result = new Reply(401, "登录已失效");
                } else {
                    result = handler == null ? fallback(call) : handler.handle(call);
                }
            }
            if (result instanceof Reply) {
                status = ((Reply) result).status;
                result = ((Reply) result).body;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = "error: " + e;
        }
        byte[] bytes;
        String type;
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
            type = call.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        } else if (result instanceof String) {
            bytes = ((String) result).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            // The seed's paths on this server (pictures, the update file, pages) go out as absolute addresses.
            String json = JSON.toJSONString(result);
            for (String root : new String[]{"/img/", "/download/", "/McangPartner/", "/h5/"}) {
                json = json.replace("\"" + root, "\"" + base + root);
            }
            bytes = json.getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A session token that the stand-in never issued, or that a later login replaced, is refused. */
    private boolean tokenValid(String token) {
        if (token == null || token.isEmpty()) {
            return true;
        }
        for (Object u : section("account").getJSONArray("users")) {
            if (token.equals(((JSONObject) u).getString("token"))) {
                return true;
            }
        }
        return false;
    }

    private Handler find(Call call) {
        String path = call.path.replaceAll("/{2,}", "/");
        Handler handler = routes.get(path);
        if (handler == null && path.endsWith(".do")) {
            handler = routes.get(path.substring(path.lastIndexOf('/') + 1) + "?" + call.param("action"));
        }
        if (handler == null) {
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
        }
        return handler;
    }

    /** Images get a placeholder PNG and pages a plain page; anything else is unknown here. */
    private Object fallback(Call call) {
        String path = call.path.toLowerCase();
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif") || path.contains("/img/")) {
            return png(path.hashCode());
        }
        if (path.endsWith(".html") || path.endsWith(".htm")) {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + name + "</h3></body></html>";
        }
        return new Reply(404, "no such call: " + call.path + " action=" + call.param("action"));
    }

    private static void parse(Call call) throws IOException {
        String query = call.exchange.getRequestURI().getRawQuery();
        form(call, query);
        try (InputStream in = call.exchange.getRequestBody()) {
            call.body = readAll(in);
        }
        String type = call.header("Content-Type");
        if (type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(call, new String(call.body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            multipart(call, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json") && call.body.length > 0) {
            JSONObject json = JSON.parseObject(new String(call.body, StandardCharsets.UTF_8));
            for (String k : json.keySet()) {
                call.params.put(k, json.getString(k));
            }
        }
    }

    private static void form(Call call, String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            call.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(Call call, String boundary) {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                call.files.put(name.group(1), bytes);
            } else {
                call.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** A page of a list, by page (from 1) and size. */
    public static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** {"data": list}, the shape most list calls read. */
    public static JSONObject list(Object data) {
        JSONObject o = new JSONObject();
        o.put("data", data);
        return o;
    }

    public static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A small solid PNG, its colour taken from the seed value. */
    public static byte[] png(int seed) {
        int w = 64;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++) {
            int row = y * (w * 3 + 1);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (80 + (seed & 0x7f));
                raw[row + 2 + x * 3] = (byte) (80 + ((seed >> 8) & 0x7f));
                raw[row + 3 + x * 3] = (byte) (80 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static File seedFile() {
        File f = new File("stubs/seed.json");
        return f.exists() ? f : new File(System.getProperty("mcpartner.seed", "stubs/seed.json"));
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found: " + f.getAbsolutePath(), e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + backend.base() + " (set -Dmcpartner.server=" + backend.base() + ")");
    }
}
