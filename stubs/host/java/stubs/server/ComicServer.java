// Stands in for the comic server the app calls at http://203.0.113.10:8080/yycomic/... and for
// the image host behind the litpic/imgList URLs. Every answer is computed from the data folder
// and the request. Requests reach it through the JVM HTTP proxy settings, so their URIs are
// absolute; only the path and query are read.
//
// Data folder: comics.json plus uploads/ (served at /uploads/<file>). comics.json holds
//   channels: [{id, typename}]
//   comics:   [{id, typeid (a channel id), title, shorttitle, pubdate (yyyy-MM-dd), click (a number
//              as text), money, litpic (URL), imgList: [page URLs]}]
//   serials:  [{id, typename, info, writer, litpic, chapters: [{id, title, click, pubdate,
//              imgList}]}]; a serial's id also serves as the typeId of its chapter list
//   banners:  [comic ids]
//   users:    [{userId (sign-in name), passwd (MD5 hex of the password), userid, face, money}]
// Registered users and feedback are kept in memory only.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class ComicServer implements HttpHandler {

    /** Page size of every paged list (loadArchivesListById with indexFlag=0, archivesRank, searchCartoon). */
    public static final int PAGE_SIZE = 4;
    /** How many comics of a channel loadArchivesListById returns with indexFlag=1 (the home page rows). */
    public static final int INDEX_COUNT = 6;

    /** When the latest request to a running server arrived (System.currentTimeMillis()). */
    public static final AtomicLong LAST_REQUEST = new AtomicLong();

    private static final String API_PREFIX = "/yycomic/";
    private static final String UPLOADS_PREFIX = "/uploads/";
    private static final Map<HttpServer, ComicServer> RUNNING =
            Collections.synchronizedMap(new WeakHashMap<HttpServer, ComicServer>());

    private final File uploadsDir;
    private final Data data;
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

    public static HttpServer start(int port, File dataDir) throws IOException {
        ComicServer handler = new ComicServer(dataDir);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "comic-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        RUNNING.put(server, handler);
        return server;
    }

    /** The feedback entries (userid, content, qq) a running server has received, oldest first. */
    public static List<Map<String, String>> feedbackOf(HttpServer server) {
        ComicServer handler = RUNNING.get(server);
        if (handler == null) {
            return new ArrayList<Map<String, String>>();
        }
        synchronized (handler.feedback) {
            return new ArrayList<Map<String, String>>(handler.feedback);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ComicServer <port> <dataDir>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("comic server on 127.0.0.1:" + server.getAddress().getPort());
    }

    private ComicServer(File dataDir) throws IOException {
        this.uploadsDir = new File(dataDir, "uploads").getCanonicalFile();
        Reader reader = new InputStreamReader(
                new FileInputStream(new File(dataDir, "comics.json")), StandardCharsets.UTF_8);
        try {
            this.data = new Gson().fromJson(reader, Data.class);
        } finally {
            reader.close();
        }
        if (data.users == null) {
            data.users = new ArrayList<User>();
        }
    }

    // ---- data file shape ----

    static class Data {
        List<Channel> channels;
        List<Comic> comics;
        List<Serial> serials;
        List<String> banners;
        List<User> users;
    }

    static class Channel {
        String id;
        String typename;
    }

    static class Comic {
        String id;
        String typeid;
        String title;
        String shorttitle;
        String pubdate;
        String click;
        String money;
        String litpic;
        List<String> imgList;
    }

    static class Serial {
        String id;
        String typename;
        String info;
        String writer;
        String litpic;
        List<Chapter> chapters;
    }

    static class Chapter {
        String id;
        String title;
        String click;
        String pubdate;
        List<String> imgList;
    }

    static class User {
        String userId;
        String passwd;
        String userid;
        String face;
        String money;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        LAST_REQUEST.set(System.currentTimeMillis());
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path == null) {
                path = "";
            }
            if (path.startsWith(UPLOADS_PREFIX)) {
                String decoded = exchange.getRequestURI().getPath();
                serveFile(exchange, decoded.substring(decoded.indexOf(UPLOADS_PREFIX) + UPLOADS_PREFIX.length()));
            } else if (path.startsWith(API_PREFIX)) {
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                params.putAll(parseForm(readBody(exchange)));
                answer(exchange, path.substring(API_PREFIX.length()), params);
            } else {
                sendText(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, String endpoint, Map<String, String> p) throws IOException {
        if (endpoint.equals("loadBannerList")) {
            JsonArray out = new JsonArray();
            for (String id : nonNull(data.banners)) {
                Comic c = comic(id);
                if (c != null) {
                    out.add(comicJson(c));
                }
            }
            sendJson(exchange, out);
        } else if (endpoint.equals("loadNewArchivesList")) {
            sendJson(exchange, comicsJson(newestFirst(nonNull(data.comics))));
        } else if (endpoint.equals("loadSerialList")) {
            JsonArray out = new JsonArray();
            for (Serial s : nonNull(data.serials)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.id);
                o.addProperty("litpic", s.litpic);
                o.addProperty("typename", s.typename);
                o.addProperty("info", s.info);
                out.add(o);
            }
            sendJson(exchange, out);
        } else if (endpoint.equals("loadArchivesListById")) {
            loadArchivesListById(exchange, p);
        } else if (endpoint.equals("loadChannelList")) {
            JsonArray out = new JsonArray();
            for (Channel c : nonNull(data.channels)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("typename", c.typename);
                out.add(o);
            }
            sendJson(exchange, out);
        } else if (endpoint.equals("archivesRank")) {
            List<Comic> all = new ArrayList<Comic>(nonNull(data.comics));
            Collections.sort(all, new Comparator<Comic>() {
                @Override
                public int compare(Comic a, Comic b) {
                    return Long.compare(number(b.click), number(a.click));
                }
            });
            sendJson(exchange, comicsJson(page(all, p.get("pageNo"))));
        } else if (endpoint.equals("searchCartoon")) {
            String name = p.get("cartoonName") == null ? "" : p.get("cartoonName").trim();
            List<Comic> found = new ArrayList<Comic>();
            for (Comic c : nonNull(data.comics)) {
                if (c.title != null && c.title.contains(name)) {
                    found.add(c);
                }
            }
            sendJson(exchange, comicsJson(page(newestFirst(found), p.get("pageNo"))));
        } else if (endpoint.equals("loadSerialInfo")) {
            Serial s = serial(p.get("id"));
            if (s == null) {
                sendText(exchange, 404, "no serial " + p.get("id"));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("typename", s.typename);
            o.addProperty("litpic", s.litpic);
            o.addProperty("info", s.info);
            o.addProperty("writer", s.writer);
            o.add("archivesList", chaptersJson(s, nonNull(s.chapters)));
            sendJson(exchange, o);
        } else if (endpoint.equals("loadArchivesImg")) {
            String id = p.get("id");
            List<String> imgs = null;
            Comic c = comic(id);
            if (c != null) {
                imgs = c.imgList;
            } else {
                Chapter ch = chapter(id);
                if (ch != null) {
                    imgs = ch.imgList;
                }
            }
            if (imgs == null) {
                sendText(exchange, 404, "no comic or chapter " + id);
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            JsonArray list = new JsonArray();
            for (String url : imgs) {
                list.add(url);
            }
            o.add("imgList", list);
            sendJson(exchange, o);
        } else if (endpoint.equals("checkLogin")) {
            User u = user(p.get("userId"));
            JsonObject o = new JsonObject();
            if (u != null && u.passwd != null && u.passwd.equalsIgnoreCase(nonNull(p.get("passwd")))) {
                o.addProperty("status", "1");
                JsonObject info = new JsonObject();
                info.addProperty("userid", u.userid);
                info.addProperty("face", u.face);
                info.addProperty("money", u.money);
                o.add("userInfo", info);
            } else {
                o.addProperty("status", "0");
            }
            sendJson(exchange, o);
        } else if (endpoint.equals("register")) {
            JsonObject o = new JsonObject();
            o.addProperty("status", register(p.get("userId"), p.get("passwd")) ? "1" : "0");
            sendJson(exchange, o);
        } else if (endpoint.equals("insertFeedbackInfo")) {
            String content = p.get("content");
            if (content == null || content.trim().isEmpty()) {
                sendText(exchange, 200, "fail");
                return;
            }
            Map<String, String> entry = new LinkedHashMap<String, String>();
            entry.put("userid", p.get("userid"));
            entry.put("content", content);
            entry.put("qq", p.get("qq"));
            synchronized (feedback) {
                feedback.add(entry);
            }
            sendText(exchange, 200, "success");
        } else {
            sendText(exchange, 404, "no endpoint " + endpoint);
        }
    }

    private void loadArchivesListById(HttpExchange exchange, Map<String, String> p) throws IOException {
        String typeId = p.get("typeId");
        Serial s = serial(typeId);
        if (s != null) {
            // A serial's id is the type of its chapters: its chapter list, in chapter order.
            List<Chapter> chapters = nonNull(s.chapters);
            if ("1".equals(p.get("indexFlag"))) {
                chapters = chapters.subList(0, Math.min(INDEX_COUNT, chapters.size()));
            } else {
                chapters = page(chapters, p.get("pageNo"));
            }
            sendJson(exchange, chaptersJson(s, chapters));
            return;
        }
        List<Comic> ofType = new ArrayList<Comic>();
        for (Comic c : nonNull(data.comics)) {
            if (c.typeid != null && c.typeid.equals(typeId)) {
                ofType.add(c);
            }
        }
        ofType = newestFirst(ofType);
        if ("1".equals(p.get("indexFlag"))) {
            ofType = ofType.subList(0, Math.min(INDEX_COUNT, ofType.size()));
        } else {
            ofType = page(ofType, p.get("pageNo"));
        }
        sendJson(exchange, comicsJson(ofType));
    }

    private boolean register(String userId, String passwd) {
        if (userId == null || userId.trim().isEmpty() || passwd == null || passwd.isEmpty()) {
            return false;
        }
        synchronized (data.users) {
            if (user(userId.trim()) != null) {
                return false;
            }
            long max = 1000;
            for (User u : data.users) {
                max = Math.max(max, number(u.userid));
            }
            User u = new User();
            u.userId = userId.trim();
            u.passwd = passwd;
            u.userid = String.valueOf(max + 1);
            u.face = "";
            u.money = "0";
            data.users.add(u);
            return true;
        }
    }

    // ---- look-ups and JSON ----

    private Comic comic(String id) {
        for (Comic c : nonNull(data.comics)) {
            if (c.id != null && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Serial serial(String id) {
        for (Serial s : nonNull(data.serials)) {
            if (s.id != null && s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private Chapter chapter(String id) {
        for (Serial s : nonNull(data.serials)) {
            for (Chapter ch : nonNull(s.chapters)) {
                if (ch.id != null && ch.id.equals(id)) {
                    return ch;
                }
            }
        }
        return null;
    }

    private User user(String userId) {
        synchronized (data.users) {
            for (User u : data.users) {
                if (u.userId != null && u.userId.equals(userId)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static List<Comic> newestFirst(List<Comic> comics) {
        List<Comic> sorted = new ArrayList<Comic>(comics);
        Collections.sort(sorted, new Comparator<Comic>() {
            @Override
            public int compare(Comic a, Comic b) {
                return nonNull(b.pubdate).compareTo(nonNull(a.pubdate));
            }
        });
        return sorted;
    }

    /** Page pageNo (1-based, 1 when missing) of PAGE_SIZE items; empty past the end or for a bad number. */
    private static <T> List<T> page(List<T> all, String pageNo) {
        int n;
        try {
            n = pageNo == null || pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo.trim());
        } catch (NumberFormatException e) {
            return new ArrayList<T>();
        }
        if (n < 1) {
            return new ArrayList<T>();
        }
        long from = (long) (n - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return all.subList((int) from, (int) Math.min(from + PAGE_SIZE, all.size()));
    }

    private static JsonArray comicsJson(List<Comic> comics) {
        JsonArray out = new JsonArray();
        for (Comic c : comics) {
            out.add(comicJson(c));
        }
        return out;
    }

    private static JsonObject comicJson(Comic c) {
        JsonObject o = new JsonObject();
        o.addProperty("click", c.click);
        o.addProperty("id", c.id);
        o.addProperty("litpic", c.litpic);
        o.addProperty("money", c.money);
        o.addProperty("pubdate", c.pubdate);
        o.addProperty("shorttitle", c.shorttitle);
        o.addProperty("title", c.title);
        return o;
    }

    /** Chapters as list items: their own id, title, click and pubdate with the serial's cover and name. */
    private static JsonArray chaptersJson(Serial s, List<Chapter> chapters) {
        JsonArray out = new JsonArray();
        for (Chapter ch : chapters) {
            JsonObject o = new JsonObject();
            o.addProperty("click", ch.click);
            o.addProperty("id", ch.id);
            o.addProperty("litpic", s.litpic);
            o.addProperty("money", "0");
            o.addProperty("pubdate", ch.pubdate);
            o.addProperty("shorttitle", s.typename);
            o.addProperty("title", ch.title);
            out.add(o);
        }
        return out;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(nonNull(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    // ---- plumbing ----

    private void serveFile(HttpExchange exchange, String rest) throws IOException {
        File file = new File(uploadsDir, rest).getCanonicalFile();
        if (!file.getPath().startsWith(uploadsDir.getPath() + File.separator) || !file.isFile()) {
            sendText(exchange, 404, "no file " + rest);
            return;
        }
        String name = file.getName().toLowerCase();
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".gif")) {
            type = "image/gif";
        } else if (name.endsWith(".webp")) {
            type = "image/webp";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded string (UTF-8); the last value of a name wins. */
    private static Map<String, String> parseForm(String form) {
        Map<String, String> out = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return out;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(name), decode(value));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json;charset=UTF-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
