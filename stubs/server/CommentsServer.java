package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Stand-in for the comments server, which can't be had here: a small HTTP server on this machine
 * that reads its data file (books, groups, tags, fathers and comments) on every request and
 * computes each answer from it, in the shapes the app reads. The "key" the app sends is not
 * checked. Run: java -cp ... server.CommentsServer [port] [data file]
 */
public class CommentsServer {
    private static final Gson gson = new Gson();
    private final Path data;
    private final HttpServer http;

    public CommentsServer(Path data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app's Config takes, e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/comments.json");
        CommentsServer server = new CommentsServer(data, port);
        server.start();
        System.out.println("comments server stand-in at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/api/".length());
        JsonElement answer;
        try {
            answer = answer(path, gson.fromJson(Files.readString(data), JsonObject.class));
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String path, JsonObject db) {
        List<JsonObject> comments = new ArrayList<>();
        db.getAsJsonArray("comments").forEach(c -> comments.add(c.getAsJsonObject()));
        String[] p = path.split("/", -1);
        switch (path) {
            case "init": {
                JsonObject o = new JsonObject();
                o.addProperty("group", version(db.get("groups")));
                o.addProperty("father", version(db.get("fathers")));
                o.addProperty("tag", version(db.get("tags")));
                o.addProperty("bible", version(db.get("comments")));
                return o;
            }
            case "books":
            case "groups":
            case "tags":
            case "fathers":
                return byId(db.getAsJsonArray(path));
            case "versus2":
                return places(comments, c -> true);
            case "groups/tags":
            case "tags/groups": {
                JsonArray out = new JsonArray();
                for (JsonObject c : comments)
                    for (JsonElement g : list(c, "groups"))
                        for (JsonElement t : list(c, "topics"))
                            addPlace(out, comments, c, o -> { o.addProperty("group", g.getAsInt()); o.addProperty("tag", t.getAsInt()); },
                                    x -> list(x, "groups").contains(g) && list(x, "topics").contains(t));
                return out;
            }
            case "fathers/verse": {
                JsonArray out = new JsonArray();
                for (JsonObject c : comments)
                    for (JsonElement f : list(c, "fathers"))
                        addPlace(out, comments, c, o -> { o.addProperty("group", f.getAsInt()); o.addProperty("tag", 0); },
                                x -> list(x, "fathers").contains(f));
                return out;
            }
            case "last25": {
                List<JsonObject> newest = new ArrayList<>(comments);
                newest.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
                JsonArray out = new JsonArray();
                for (JsonObject c : newest.subList(0, Math.min(25, newest.size())))
                    addPlace(out, comments, c, o -> o.addProperty("comm_id", c.get("id").getAsInt()), x -> true);
                return out;
            }
            case "lastid": {
                JsonObject o = new JsonObject();
                int max = 0, upd = 0;
                for (JsonObject c : comments) {
                    max = Math.max(max, c.get("id").getAsInt());
                    upd += c.get("ver").getAsInt();
                }
                o.addProperty("upd", upd);
                o.addProperty("max", max);
                return o;
            }
        }
        if (p[0].equals("search") && p.length == 2) {
            String query = URLDecoder.decode(p[1], StandardCharsets.UTF_8).toLowerCase();
            JsonObject o = new JsonObject();
            o.add("comm", places(comments, c -> c.get("ctext").getAsString().toLowerCase().contains(query)));
            return o;
        }
        if (p[0].equals("place") && p.length == 7) return place(comments, p);
        return null;
    }

    /** Comments at the place b1/ch1/v1/b2/ch2/v2 with their links, as CommentFragment reads them. */
    private JsonObject place(List<JsonObject> comments, String[] p) {
        JsonObject all = new JsonObject(), gt = new JsonObject(), lists = new JsonObject();
        String[] types = {"groups", "topics", "fathers"};
        for (JsonObject c : comments) {
            if (!key(c).equals(String.join("/", p[1], p[2], p[3], p[4], p[5], p[6]))) continue;
            String id = c.get("id").getAsString();
            JsonObject fields = c.deepCopy();
            for (String t : types) fields.remove(t);
            all.add(id, fields);
            JsonObject links = new JsonObject();
            for (int i = 0; i < types.length; i++) {
                String type = String.valueOf(i + 1);
                JsonArray ids = new JsonArray();
                for (JsonElement e : list(c, types[i])) {
                    ids.add(e.getAsString());
                    if (!lists.has(type)) lists.add(type, new JsonObject());
                    JsonObject byLink = lists.getAsJsonObject(type);
                    if (!byLink.has(e.getAsString())) byLink.add(e.getAsString(), new JsonArray());
                    byLink.getAsJsonArray(e.getAsString()).add(id);
                }
                if (ids.size() > 0) links.add(type, ids);
            }
            gt.add(id, links);
        }
        JsonObject o = new JsonObject();
        o.add("comments", all);
        o.add("gt", gt);
        o.add("list1", lists);
        return o;
    }

    /** One entry per distinct place of the matching comments; ver sums the comments at it. */
    private JsonArray places(List<JsonObject> comments, Predicate<JsonObject> match) {
        JsonArray out = new JsonArray();
        for (JsonObject c : comments)
            if (match.test(c)) addPlace(out, comments, c, o -> { }, x -> true);
        return out;
    }

    /**
     * Adds c's place with the given extra fields unless that place with that group and tag is there; its ver is the sum
     * of the ver of the comments at the place that "counts" accepts, cnt their number.
     */
    private void addPlace(JsonArray out, List<JsonObject> comments, JsonObject c,
                          Consumer<JsonObject> extra, Predicate<JsonObject> counts) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"b1", "ch1", "v1", "b2", "ch2", "v2"}) o.add(f, c.get(f));
        extra.accept(o);
        for (JsonElement e : out) {
            JsonObject x = e.getAsJsonObject();
            if (key(x).equals(key(o)) && Objects.equals(x.get("group"), o.get("group")) && Objects.equals(x.get("tag"), o.get("tag"))) return;
        }
        int ver = 0, cnt = 0;
        for (JsonObject x : comments)
            if (key(x).equals(key(c)) && counts.test(x)) {
                ver += x.get("ver").getAsInt();
                cnt++;
            }
        o.addProperty("cnt", cnt);
        o.addProperty("ver", ver);
        out.add(o);
    }

    private static String key(JsonObject c) {
        return c.get("b1") + "/" + c.get("ch1") + "/" + c.get("v1") + "/" + c.get("b2") + "/" + c.get("ch2") + "/" + c.get("v2");
    }

    private static JsonArray list(JsonObject c, String name) {
        return c.has(name) ? c.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject byId(JsonArray items) {
        JsonObject o = new JsonObject();
        for (JsonElement e : items) o.add(e.getAsJsonObject().get("_id").getAsString(), e);
        return o;
    }

    /** A positive version that changes whenever the section's data does. */
    private static int version(JsonElement section) {
        return 1 + (section.toString().hashCode() & 0x7fffffff) % 1000000;
    }
}
