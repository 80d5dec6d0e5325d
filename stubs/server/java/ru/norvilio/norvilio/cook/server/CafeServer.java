/*
 * Stand-in for the cafe's server, which the app reaches through NorvilioApi (the same paths)
 * and which cannot be had here. A separate program: it uses none of the
 * app's classes and reads every request as plain JSON.
 *
 * Data: stubs/server/demo-cafe.json (cafe "1" with code "1", the demo, and cafe "7" with code
 * "secret7", whose own settings turn on ticket, scheck and ordlist). Each cafe gets its own copy of
 * the settings, with the cafe's own keys put in, and the plan; the documents it receives
 * are kept in memory and applied to that copy's stock (settings.prodsklad), never to the file.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=ru.norvilio.norvilio.cook.server.CafeServer -Dexec.args="8089"
 * (first argument the port, 0 = any free one; an optional second one the data file).
 * Tests: CafeServer.start(0, Paths.get("stubs/server/demo-cafe.json")), getPort(), stop().
 */
package ru.norvilio.norvilio.cook.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CafeServer {

    /** Bytes served as the self-update APK; not a real APK. */
    static final byte[] APK = "cook.apk of the cafe server stand-in\n".getBytes(StandardCharsets.UTF_8);

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One cafe: its code, its own copy of the settings and plan, and whether a document changed
     * its data since its last settings download. */
    private static class CafeData {
        String code;
        JsonObject settings;
        JsonObject plan;
        boolean changed;
    }

    private final HttpServer http;
    private final Map<String, CafeData> cafes = new LinkedHashMap<>();

    // Received documents, as they came: one entry per Make, Remake, WriteOff and Inventarisation
    // line; one per request body for supplier receipts, shipments, store moves and product orders.
    private final List<JsonObject> makes = new ArrayList<>();
    private final List<JsonObject> remakes = new ArrayList<>();
    private final List<JsonObject> writeOffs = new ArrayList<>();
    private final List<JsonObject> inventars = new ArrayList<>();
    private final List<JsonObject> sellerDocs = new ArrayList<>();
    private final List<JsonObject> mooverDocs = new ArrayList<>();
    private final List<JsonObject> skladDocs = new ArrayList<>();
    private final List<JsonObject> zakazs = new ArrayList<>();

    private CafeServer(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("cafes")) {
            JsonObject c = e.getAsJsonObject();
            CafeData cafe = new CafeData();
            cafe.code = c.get("code").getAsString();
            cafe.settings = data.getAsJsonObject("settings").deepCopy();
            cafe.settings.addProperty("idcafe", c.get("idcafe").getAsString());
            cafe.settings.addProperty("cafename", c.get("cafename").getAsString());
            if (c.has("settings")) {
                for (Map.Entry<String, JsonElement> own : c.getAsJsonObject("settings").entrySet()) {
                    cafe.settings.add(own.getKey(), own.getValue());
                }
            }
            cafe.plan = data.getAsJsonObject("plan").deepCopy();
            cafes.put(c.get("idcafe").getAsString(), cafe);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static CafeServer start(int port, Path dataFile) throws IOException {
        CafeServer server = new CafeServer(port, dataFile);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The port actually bound (the free one picked when started with 0). */
    public int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized List<JsonObject> getMakes() { return new ArrayList<>(makes); }
    public synchronized List<JsonObject> getRemakes() { return new ArrayList<>(remakes); }
    public synchronized List<JsonObject> getWriteOffs() { return new ArrayList<>(writeOffs); }
    public synchronized List<JsonObject> getInventars() { return new ArrayList<>(inventars); }
    public synchronized List<JsonObject> getSellerDocs() { return new ArrayList<>(sellerDocs); }
    public synchronized List<JsonObject> getMooverDocs() { return new ArrayList<>(mooverDocs); }
    public synchronized List<JsonObject> getSkladDocs() { return new ArrayList<>(skladDocs); }
    public synchronized List<JsonObject> getZakazs() { return new ArrayList<>(zakazs); }

    /** Current stock of a product in a cafe's store, or null when the product has no stock line. */
    public synchronized Integer getStock(String idcafe, int idprod) {
        JsonObject line = stockLine(cafes.get(idcafe), idprod, false);
        return line == null ? null : intOf(line, "col");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/demo-cafe.json");
        CafeServer server = start(port, dataFile);
        System.out.println("CafeServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/media/app/cook.apk") && method.equals("GET")) {
                send(exchange, 200, "application/vnd.android.package-archive", APK);
                return;
            }
            if (!path.startsWith("/api/") || !method.equals("POST")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement parsed = new JsonParser().parse(reader);
                if (!parsed.isJsonObject()) {
                    send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                body = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] answer;
            synchronized (this) {
                // The documents carry the CodeSend in "code"; the plain calls are a CodeSend.
                JsonObject code = body.has("code") && body.get("code").isJsonObject()
                        ? body.getAsJsonObject("code") : body;
                CafeData cafe = cafes.get(stringOf(code, "idcafe"));
                if (cafe == null || !dayToken(cafe.code).equals(stringOf(code, "token"))) {
                    send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonElement json = answer(path.substring("/api/".length()), body, cafe);
                answer = json == null ? null : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer);
            }
        } finally {
            exchange.close();
        }
    }

    /** The answer to an authorised call, or null for an unknown one. */
    private JsonElement answer(String call, JsonObject body, CafeData cafe) {
        switch (call) {
            case "checkupdate": {
                JsonObject ok = ok();
                ok.addProperty("upd", cafe.changed ? "True" : "False");
                return ok;
            }
            case "settings":
                cafe.changed = false;
                return cafe.settings;
            case "plan":
                return cafe.plan;
            case "zakaz": {
                zakazs.add(body);
                JsonArray stock = new JsonArray();
                for (JsonObject item : items(body, "zakaz")) {
                    JsonObject line = new JsonObject();
                    line.addProperty("idprod", intOf(item, "idprod"));
                    JsonObject have = stockLine(cafe, intOf(item, "idprod"), false);
                    line.addProperty("col", have == null ? 0 : intOf(have, "col"));
                    stock.add(line);
                }
                return stock;
            }
            case "make":
                // make: + the product, - each ingredient's gross (col, already scaled by the app)
                for (JsonObject make : items(body, "makes")) {
                    makes.add(make);
                    addStock(cafe, intOf(make, "idprod"), intOf(make, "col"));
                    for (JsonObject ingredient : items(make, "ingredients")) {
                        addStock(cafe, intOf(ingredient, "idprod"), -intOf(ingredient, "col"));
                    }
                }
                // remake: - the input, + each output
                for (JsonObject remake : items(body, "remakes")) {
                    remakes.add(remake);
                    addStock(cafe, intOf(remake, "idprod"), -intOf(remake, "col"));
                    for (JsonObject output : items(remake, "outputs")) {
                        addStock(cafe, intOf(output, "idprod"), intOf(output, "col"));
                    }
                }
                cafe.changed = true;
                return ok();
            case "writeoff":
                for (JsonObject line : items(body, "writeoffs")) {
                    writeOffs.add(line);
                    addStock(cafe, intOf(line, "idprod"), -intOf(line, "col"));
                }
                cafe.changed = true;
                return ok();
            case "inventar":
                for (JsonObject line : items(body, "inventars")) {
                    inventars.add(line);
                    stockLine(cafe, intOf(line, "idprod"), true).addProperty("col", intOf(line, "col"));
                }
                cafe.changed = true;
                return ok();
            case "seller":
                sellerDocs.add(body);
                for (JsonObject line : items(body, "items")) {
                    addStock(cafe, intOf(line, "pid"), intOf(line, "col"));
                }
                cafe.changed = true;
                return ok();
            case "moover":
                mooverDocs.add(body);
                for (JsonObject line : items(body, "items")) {
                    addStock(cafe, intOf(line, "pid"), -intOf(line, "col"));
                }
                cafe.changed = true;
                return ok();
            case "sklad":
                skladDocs.add(body);
                for (JsonObject line : items(body, "items")) {
                    addStock(cafe, intOf(line, "pid"), -intOf(line, "col"));
                }
                cafe.changed = true;
                return ok();
            default:
                return null;
        }
    }

    private static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "ok");
        return ok;
    }

    private static void addStock(CafeData cafe, int idprod, int col) {
        JsonObject line = stockLine(cafe, idprod, true);
        line.addProperty("col", intOf(line, "col") + col);
    }

    /** The prodsklad line of a product; a missing one is added with col 0 when create is set. */
    private static JsonObject stockLine(CafeData cafe, int idprod, boolean create) {
        if (cafe == null) return null;
        JsonArray prodsklad = cafe.settings.getAsJsonArray("prodsklad");
        for (JsonElement e : prodsklad) {
            if (intOf(e.getAsJsonObject(), "idprod") == idprod) return e.getAsJsonObject();
        }
        if (!create) return null;
        JsonObject line = new JsonObject();
        line.addProperty("idprod", idprod);
        line.addProperty("col", 0);
        prodsklad.add(line);
        return line;
    }

    /** The objects of an array member; none when it is missing or null. */
    private static List<JsonObject> items(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) list.add(item.getAsJsonObject());
            }
        }
        return list;
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String stringOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** MD5 hex of today's yyyyMMdd (local zone) + the cafe's code, as the app's CodeSend.getToken. */
    static String dayToken(String code) {
        String s = new SimpleDateFormat("yyyyMMdd").format(new Date()) + code;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String hash = new BigInteger(1, md5.digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
            while (hash.length() < 32) hash = "0" + hash;
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
