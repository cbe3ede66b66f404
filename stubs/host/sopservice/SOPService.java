// Stand-in for the SOP web service and its file server, which cannot be had. It runs on the JDK's
// HTTP server on a free loopback port, keeps its groups, SOP items and files in memory, and is
// seeded from stubs/host/data (seed.json, and files/ for the file server). Paths:
//   GET  /sop.service/sop.svc/sop/list/default|custom|all   groups with their items
//   GET  /sop.service/sop.svc/sop/item/<id>                 one item
//   POST /sop.service/sop.svc/sop/save                      stores an item (new ids where 0)
//   POST /sop.service/sop.svc/sop/delete                    {"itemid": id} deletes an item
//   POST /files/<name>                                      stores a file, answers its new Name
//   GET  /files/<name>, /files/small/<name>, /files/full/<name>
// Answers are {"Data": ...}; an error answers 4xx with {"Message": ...}.
package sopservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class SOPService {

    /** The farm's own group, whose items are the custom SOPs. */
    public static final int CUSTOM_GROUP_ID = 2;

    private static final String SOP_PATH = "/sop.service/sop.svc/sop/";
    private static final String FILES_PATH = "/files/";

    private final Gson mGson = new Gson();
    private final JsonArray mGroups;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private int mNextId;
    private HttpServer mServer;

    public SOPService(Path dataDir) throws IOException {
        mGroups = JsonParser.parseString(Files.readString(dataDir.resolve("seed.json"))).getAsJsonArray();
        try (var files = Files.list(dataDir.resolve("files"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                mFiles.put(file.getFileName().toString(), Files.readAllBytes(file));
        }
        for (JsonElement group : mGroups)
            for (JsonElement item : items(group)) {
                mNextId = Math.max(mNextId, id(item));
                for (JsonElement step : item.getAsJsonObject().getAsJsonArray("steps"))
                    mNextId = Math.max(mNextId, id(step));
            }
    }

    /** Starts serving on a free loopback port and returns the service's address. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(SOP_PATH, exchange -> handle(exchange, true));
        mServer.createContext(FILES_PATH, exchange -> handle(exchange, false));
        mServer.start();
        return address();
    }

    public String address() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The item with this id, as the service holds it, or null. */
    public synchronized JsonObject item(int id) {
        for (JsonElement group : mGroups)
            for (JsonElement item : items(group))
                if (id(item) == id)
                    return item.getAsJsonObject();
        return null;
    }

    private void handle(HttpExchange exchange, boolean sop) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int status = 200;
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                if (sop) {
                    answer = json(answerSop(exchange.getRequestMethod(), path.substring(SOP_PATH.length()),
                            new String(body, StandardCharsets.UTF_8)));
                } else if (exchange.getRequestMethod().equals("POST")) {
                    String name = ++mNextId + "_" + path.substring(FILES_PATH.length());
                    mFiles.put(name, body);
                    JsonObject file = new JsonObject();
                    file.addProperty("Name", name);
                    answer = json(file);
                } else {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    answer = mFiles.get(name);
                    if (answer == null)
                        throw new IllegalArgumentException("No file " + name);
                    type = "application/octet-stream";
                }
            }
        } catch (RuntimeException e) {
            status = 404;
            JsonObject error = new JsonObject();
            error.addProperty("Message", e.getMessage());
            answer = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JsonElement answerSop(String method, String path, String body) {
        if (method.equals("GET") && path.startsWith("list/")) {
            String kind = path.substring("list/".length());
            JsonArray groups = new JsonArray();
            for (JsonElement group : mGroups) {
                boolean custom = id(group) == CUSTOM_GROUP_ID;
                if (kind.equals("all") || kind.equals("custom") == custom)
                    groups.add(group);
            }
            return groups;
        }
        if (method.equals("GET") && path.startsWith("item/")) {
            JsonObject item = item(Integer.parseInt(path.substring("item/".length())));
            if (item == null)
                throw new IllegalArgumentException("No SOP with id " + path.substring("item/".length()));
            return item;
        }
        if (method.equals("POST") && path.equals("save"))
            return save(JsonParser.parseString(body).getAsJsonObject());
        if (method.equals("POST") && path.equals("delete")) {
            int id = JsonParser.parseString(body).getAsJsonObject().get("itemid").getAsInt();
            if (!remove(id))
                throw new IllegalArgumentException("No SOP with id " + id);
            return null;
        }
        throw new IllegalArgumentException("No such path: " + method + " " + path);
    }

    private JsonObject save(JsonObject item) {
        JsonObject group = null;
        for (JsonElement candidate : mGroups)
            if (id(candidate) == item.get("groupid").getAsInt())
                group = candidate.getAsJsonObject();
        if (group == null)
            throw new IllegalArgumentException("No group with id " + item.get("groupid"));
        if (id(item) == 0)
            item.addProperty("id", ++mNextId);
        for (JsonElement step : item.getAsJsonArray("steps")) {
            if (id(step) == 0)
                step.getAsJsonObject().addProperty("id", ++mNextId);
            step.getAsJsonObject().addProperty("itemid", id(item));
        }
        remove(id(item));
        group.getAsJsonArray("items").add(item);
        return item;
    }

    private boolean remove(int id) {
        for (JsonElement group : mGroups) {
            JsonArray items = items(group);
            for (int i = 0; i < items.size(); i++)
                if (id(items.get(i)) == id) {
                    items.remove(i);
                    return true;
                }
        }
        return false;
    }

    private static JsonArray items(JsonElement group) {
        return group.getAsJsonObject().getAsJsonArray("items");
    }

    private static int id(JsonElement element) {
        return element.getAsJsonObject().get("id").getAsInt();
    }

    private byte[] json(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("Data", data);
        return mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }
}
