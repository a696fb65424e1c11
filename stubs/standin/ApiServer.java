// Stand-in of the app's web service (in-memory): accounts, devices, resources, uploads, links, backups, shares.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class ApiServer {
    static final String APP_SECRET = "YOUR_APP_SECRET", APP_KEY = "YOUR_APP_KEY", VERSION = "2.0";
    static final Map<String, String> PARTNERS = Map.of("partner-1", "#1E88E5");
    static final Set<String> OPEN = Set.of("auth/signup", "auth/validate", "auth/login", "reseller/skin", "application/version");

    public long quota = 1L << 30;
    final HttpServer server;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Gson gson = new Gson();
    long nextId = 1;
    final Map<String, User> users = new HashMap<>();
    final Map<String, Device> sessions = new HashMap<>();
    final Map<String, Res> resources = new LinkedHashMap<>();
    final Map<String, byte[]> data = new HashMap<>();
    final Map<String, Up> uploads = new HashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, Backup> backups = new LinkedHashMap<>();

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }
    static class User { String username, password, partner_id; Res root; Map<String, Device> devices = new LinkedHashMap<>(); List<Object> pending = new ArrayList<>(); }
    static class Device {
        String computer_id, device_name, device_type, app_version; long last_seen; Res root;
        transient String pushId; transient boolean polled; transient User user; transient List<String> events = new ArrayList<>();
    }
    static class Res {
        String resource_id, name, resource_type = "ResourceTypeFolder", dataset, state = "active"; long modified = System.currentTimeMillis(), size;
        transient String key; transient Res parent; transient User owner;
    }
    static class Share { String share_key, resource_id, name; boolean is_public, is_private, is_protected; List<String> members = new ArrayList<>(); transient String password; transient User owner; }
    static class Backup { String backup_id; long started = System.currentTimeMillis(), completed; int new_files; transient Device device; }
    static class Up { ByteArrayOutputStream held = new ByteArrayOutputStream(); long total = -1; }
    record Reply(int code, byte[] body, String type) {}

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static ApiServer start(int port) {
        try { return new ApiServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println("http://localhost:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort() + "/");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            Reply r;
            try {
                synchronized (this) { r = route(x, body); }
            } catch (Exception e) {
                r = json(e instanceof Fail f ? f.code : 400, m("message", String.valueOf(e.getMessage())));
            }
            x.getResponseHeaders().set("Content-Type", r.type);
            x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            x.getResponseBody().write(r.body);
        } finally {
            x.close();
        }
    }

    private Reply json(int code, Object o) {
        return new Reply(code, gson.toJson(o).getBytes(UTF_8), "application/json");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String md5(byte[] b) throws Exception { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b)); }

    static String md5(String s) throws Exception { return md5(s.getBytes(UTF_8)); }

    static String str(JsonObject o, String k) { return o.get(k) instanceof JsonPrimitive e ? e.getAsString() : null; }

    static long num(JsonObject o, String k) { return o.get(k) instanceof JsonPrimitive e ? e.getAsLong() : 0; }

    static boolean bool(JsonObject o, String k) { return o.get(k) instanceof JsonPrimitive e && e.getAsBoolean(); }

    static List<JsonElement> arr(JsonObject o, String k) { return o.get(k) instanceof JsonArray a ? a.asList() : List.of(); }

    private Res res(User u, String id) {
        Res r = resources.get(id);
        if (r == null || r.owner != u) throw new Fail(404, "unknown resource " + id);
        return r;
    }

    private String id() { return String.valueOf(nextId++); }

    private Res add(Res parent, String name, String dataset, User u) {
        Res r = new Res();
        r.name = name;
        r.dataset = dataset;
        r.parent = parent;
        r.owner = u;
        resources.put(r.resource_id = id(), r);
        return r;
    }

    private Res child(Res parent, String name) {
        return active().filter(r -> r.parent == parent && r.name.equals(name)).findFirst().orElse(null);
    }

    private Stream<Res> active() { return resources.values().stream().filter(r -> r.state.equals("active")); }

    static boolean under(Res r, Res root) {
        for (; r != null; r = r.parent) if (r == root) return true;
        return false;
    }

    private long used(User u, Res root) {
        return active().filter(r -> r.owner == u && r.key != null && under(r, root == null ? r : root)).mapToLong(r -> r.size).sum();
    }

    private User user(JsonObject p) throws Exception {
        User u = users.get(str(p, "username"));
        if (u == null || !md5(APP_SECRET + u.username + u.password).equals(str(p, "password"))) throw new Fail(401, "bad credentials");
        return u;
    }

    private Device device(User u, JsonObject p, Device own) {
        String id = str(p, "device_id");
        return id == null ? own : u.devices.values().stream().filter(d -> d.computer_id.equals(id)).findFirst().orElseThrow(() -> new Fail(404, "unknown device " + id));
    }

    private Share share(User u, JsonObject p) {
        Share s = shares.get(str(p, "share_key"));
        if (s == null || s.owner != u) throw new Fail(404, "unknown share");
        return s;
    }

    private Reply route(HttpExchange x, byte[] body) throws Exception {
        String path = x.getRequestURI().getPath().substring(1), host = "http://" + x.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("gcs/")) return put(x, uploads.get(path.substring(4)), body);
        if (path.startsWith("data/")) return get(x, resources.get(path.substring(5)));
        JsonObject req = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        JsonObject p = req.get("payload") instanceof JsonObject o ? o : new JsonObject(), a = req.get("auth") instanceof JsonObject o ? o : p;
        Device d = sessions.get(str(a, "session_key"));
        if (!OPEN.contains(path) && (d == null || !d.user.username.equals(str(a, "username")))) throw new Fail(401, "unknown session");
        return json(200, call(path, p, d == null ? null : d.user, d, host));
    }

    private Object call(String path, JsonObject p, User u, Device d, String host) throws Exception {
        long now = System.currentTimeMillis();
        switch (path) {
            case "auth/signup": {
                User n = gson.fromJson(p, User.class);
                if (!md5(String.format("%s-%s:%s#%s=%s", APP_KEY, 1, str(p, "name"), n.username, n.password)).equals(str(p, "verifier")))
                    throw new Fail(400, "bad verifier");
                if (users.containsKey(n.username)) throw new Fail(409, "username taken");
                n.password = md5(n.password);
                n.root = add(null, "Sync", "sync", n);
                users.put(n.username, n);
                return m();
            }
            case "auth/validate":
                return m("partner_id", user(p).partner_id);
            case "auth/login": {
                User n = user(p);
                JsonObject nd = p.getAsJsonObject("new_device");
                Device dev = n.devices.get(str(nd, "udid"));
                if (dev == null) {
                    dev = gson.fromJson(nd, Device.class);
                    dev.computer_id = id();
                    dev.user = n;
                    dev.pushId = str(nd, "unique_id");
                    dev.root = add(null, dev.device_name, "backup", n);
                    n.devices.put(str(nd, "udid"), dev);
                }
                dev.last_seen = now;
                dev.events.add("login");
                sessions.put(str(p, "session_key"), dev);
                return m();
            }
            case "reseller/skin": {
                String color = PARTNERS.get(str(p, "partner_id"));
                if (color == null) throw new Fail(404, "unknown partner");
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(Color.decode(color));
                g.fillRect(0, 0, 64, 64);
                return m("brand_color", color, "brand_icon", Base64.getEncoder().encodeToString(png(img)));
            }
            case "application/version":
                return m("version", VERSION);
            case "account/licences":
            case "device/licence":
                return m("expiry", now - 86400000L);
            case "account/usage":
                return m("used", used(u, null), "quota", quota);
            case "device/usage":
                return m("used", used(u, device(u, p, d).root));
            case "device/list":
                return u.devices.values();
            case "device/info":
                return device(u, p, d);
            case "device/events": {
                Device e = device(u, p, d);
                JsonObject o = gson.toJsonTree(e).getAsJsonObject();
                o.add("recent_events", gson.toJsonTree(e.events));
                return o;
            }
            case "device/update":
                d.pushId = str(p, "unique_id");
                d.device_type = str(p, "device_type");
            case "device/rename":
                d.device_name = str(p, "device_name");
                return m();
            case "device/poll": {
                d.app_version = str(p, "app_version");
                d.last_seen = now;
                List<Object> l = new ArrayList<>(u.pending);
                u.pending.clear();
                if (!d.polled && backups.values().stream().noneMatch(b -> b.device == d && b.completed > 0))
                    l.add(m("type", "EnableBackup", "title", "Backup", "message", "Enable backup"));
                d.polled = true;
                return l;
            }
            case "resource/roots":
                return List.of(u.root, d.root);
            case "resource/list":
            case "resource/list_paged": {
                Res f = res(u, str(p, "folder_id"));
                long from = num(p, "start_from");
                return resources.values().stream().filter(r -> r.parent == f && Long.parseLong(r.resource_id) > from)
                        .limit(path.endsWith("paged") ? num(p, "limit") : Long.MAX_VALUE).toList();
            }
            case "resource/data":
                return arr(p, "resource_ids").stream().map(e -> res(u, e.getAsString())).toList();
            case "resource/create_folder": {
                List<Object> l = new ArrayList<>();
                for (JsonElement pe : arr(p, "paths")) {
                    Res f = "backup".equals(str(p, "dataset")) ? d.root : u.root;
                    for (String name : Objects.toString(str(pe.getAsJsonObject(), "path"), "").split("/")) {
                        Res c = name.isEmpty() ? f : child(f, name);
                        if (c == null) l.add(c = add(f, name, f.dataset, u));
                        f = c;
                    }
                    for (JsonElement fe : arr(pe.getAsJsonObject(), "folders")) {
                        String name = str(fe.getAsJsonObject(), "folder_name");
                        if (name == null || child(f, name) != null) throw new Fail(409, "taken: " + name);
                        l.add(add(f, name, f.dataset, u));
                    }
                }
                return l;
            }
            case "resource/remove": {
                Res r = res(u, str(p, "resource_id"));
                resources.values().forEach(e -> e.state = under(e, r) ? "deleted" : e.state);
                r.modified = now;
                d.events.add("delete " + r.name);
                return m();
            }
            case "resource/move": {
                Res dest = res(u, str(p, "destination_id"));
                for (JsonElement e : arr(p, "resource_ids")) {
                    Res r = res(u, e.getAsString());
                    if (dest.key != null || under(dest, r)) throw new Fail(400, "bad destination");
                    r.parent = dest;
                    r.modified = now;
                }
                return m();
            }
            case "upload/check":
                return m("exists", data.containsKey(str(p, "data_key")));
            case "upload/start": {
                String key = UUID.randomUUID().toString();
                uploads.put(key, new Up());
                return m("upload_url", host + "gcs/" + key, "upload_key", key, "bucket", "standin-" + u.username, "resumable", false);
            }
            case "upload/google_complete":
                for (JsonElement e : arr(p, "uploads")) {
                    JsonObject o = e.getAsJsonObject();
                    Up up = uploads.get(str(o, "upload_key"));
                    if (up == null) throw new Fail(404, "unknown upload");
                    byte[] b = up.held.toByteArray();
                    String key = md5(b) + "-" + b.length;
                    if (up.total != b.length || !key.equals(str(o, "checksum") + "-" + num(o, "size")) || !key.equals(str(o, "data_key")))
                        throw new Fail(409, "bad upload");
                    data.put(key, b);
                    uploads.remove(str(o, "upload_key"));
                }
                return m();
            case "upload/credentials":
                return m("upload_bucket", "standin-" + u.username);
            case "upload/complete":
                for (JsonElement e : arr(p, "uploads"))
                    if (!data.containsKey(str(e.getAsJsonObject(), "data_key"))) throw new Fail(409, "no uploaded data");
                return m();
            case "file/create": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : arr(p, "files")) {
                    JsonObject o = e.getAsJsonObject();
                    String key = str(o, "checksum") + "-" + num(o, "size"), name = str(o, "name");
                    if (!data.containsKey(key)) throw new Fail(409, "no data for " + name);
                    Res parent = res(u, str(o, "parent_id")), old = child(parent, name);
                    if (parent.key != null) throw new Fail(400, "not a folder");
                    if (old != null && old.key == null) throw new Fail(409, "taken: " + name);
                    if (used(u, null) - (old == null ? 0 : old.size) + num(o, "size") > quota) throw new Fail(507, "over quota");
                    if (old != null) old.state = "deleted";
                    Res r = add(parent, name, parent.dataset, u);
                    r.size = num(o, "size");
                    r.key = key;
                    r.resource_type = "ResourceTypeFile";
                    d.events.add("upload " + name);
                    l.add(r);
                }
                return l;
            }
            case "file/download_link":
                return m("link", host + "data/" + res(u, str(p, "resource_id")).resource_id);
            case "file/thumbnail_link": {
                long w = num(p, "width"), h = num(p, "height");
                return arr(p, "resource_ids").stream().map(e -> res(u, e.getAsString()))
                        .map(r -> m("resource_id", r.resource_id, "thumb_url", host + "data/" + r.resource_id + "?w=" + w + "&h=" + h, "thumb_size", Math.max(w, h))).toList();
            }
            case "backup/initiate": {
                Backup b = new Backup();
                b.device = d;
                backups.put(b.backup_id = id(), b);
                return m("backup_id", b.backup_id);
            }
            case "backup/complete": {
                Backup b = backups.get(str(p, "backup_id"));
                if (b == null || b.device.user != u) throw new Fail(404, "unknown backup");
                b.completed = now;
                b.new_files = (int) num(p, "new_files");
                return m();
            }
            case "backup/history": {
                Device e = device(u, p, d);
                return backups.values().stream().filter(b -> b.device == e).toList();
            }
            case "share/create":
            case "share/update": {
                Share s = path.endsWith("update") ? share(u, p) : new Share();
                if (s.owner == null) {
                    s.resource_id = res(u, str(p, "resource_id")).resource_id;
                    s.owner = u;
                    shares.put(s.share_key = UUID.randomUUID().toString(), s);
                }
                if (p.has("name")) s.name = str(p, "name");
                if (p.has("password")) s.password = str(p, "password");
                if (p.has("is_protected")) s.is_protected = bool(p, "is_protected");
                s.is_public = bool(p, "is_public");
                s.is_private = bool(p, "is_private");
                if (p.has("members")) s.members.clear();
                for (JsonElement e : arr(p, "members")) {
                    String email = str(e.getAsJsonObject(), "email");
                    if (!s.members.contains(email)) s.members.add(email);
                    if (bool(e.getAsJsonObject(), "notify") && users.containsKey(email))
                        users.get(email).pending.add(m("type", "Alert", "title", "Share", "message", u.username + " shared " + s.name + " with you"));
                }
                return s;
            }
            case "share/list":
            case "share/shared_to":
                return shares.values().stream().filter(s -> path.endsWith("list") ? s.owner == u : s.members.contains(u.username)).toList();
            case "share/members":
                return shares.values().stream().filter(s -> s.owner == u).flatMap(s -> s.members.stream()).distinct().toList();
            case "share/remove":
                shares.remove(share(u, p).share_key);
                return m();
            case "share/remove_member":
                share(u, p).members.remove(str(p, "email"));
                return m();
            default:
                throw new Fail(404, "unknown method " + path);
        }
    }

    private Reply put(HttpExchange x, Up up, byte[] body) {
        if (up == null) throw new Fail(404, "unknown upload");
        String cr = x.getRequestHeaders().getFirst("Content-Range");
        if (cr == null) {
            up.held.reset();
            up.total = body.length;
        } else {
            Matcher mt = Pattern.compile("bytes (\\*|(\\d+)-\\d+)/(\\d+)").matcher(cr);
            mt.matches();
            up.total = Long.parseLong(mt.group(3));
            if (mt.group(2) == null || Long.parseLong(mt.group(2)) != up.held.size() || up.held.size() + body.length > up.total) body = new byte[0];
        }
        up.held.writeBytes(body);
        if (up.held.size() > 0 && up.total != up.held.size()) x.getResponseHeaders().set("Range", "bytes=0-" + (up.held.size() - 1));
        return new Reply(up.total == up.held.size() ? 200 : 308, new byte[0], "text/plain");
    }

    private Reply get(HttpExchange x, Res r) throws Exception {
        if (r == null || r.key == null) throw new Fail(404, "unknown data");
        byte[] b = data.get(r.key);
        Map<String, Double> q = new HashMap<>();
        if (x.getRequestURI().getQuery() != null)
            for (String kv : x.getRequestURI().getQuery().split("&")) q.put(kv.split("=")[0], Double.parseDouble(kv.split("=")[1]));
        if (!q.containsKey("w") && !q.containsKey("h")) return new Reply(200, b, "application/octet-stream");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
        double s = Math.min(q.getOrDefault("w", 1e9) / img.getWidth(), q.getOrDefault("h", 1e9) / img.getHeight());
        int w = Math.max(1, (int) Math.round(img.getWidth() * s)), h = Math.max(1, (int) Math.round(img.getHeight() * s));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.createGraphics().drawImage(img, 0, 0, w, h, null);
        return new Reply(200, png(out), "image/png");
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
