/*
 * Stand-in of the security cloud for tests and local runs: a small HTTP (REST) and XMPP server on
 * 127.0.0.1 that answers the app's requests from the in-memory state loaded from cloud-data.json.
 *
 * Accounts (cloud-data.json):
 *   user0@example.com / secret0  user level 0, gateways 1 ("Home", all device kinds) and 2
 *   user1@example.com / secret1  user level 1, no gateway
 *   user2@example.com / secret2  user level 2, gateway 3
 * The XMPP user is the part of the login before '@' (user0, ...), its password is derived as the
 * app's ConnectXmpp derives it. Run alone: java cloud.CloudServer [httpPort [xmppPort]]
 * (defaults 18080 and 15222).
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The instance's own monitor guards data, sessions, pushTokens, commands and requests. handle
 * takes it for routing, and the state accessors are synchronized. The XMPP accessors
 * (xmppConnections, sendRefresh, dropXmppConnections) only delegate to XmppServer and take no lock
 * here.
 */
public class CloudServer {

    /**
     * Comments are allowed so that cloud-data.json can carry notes.
     */
    static final ObjectMapper M = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    static final String HOST = "127.0.0.1";
    private static final String[] LOG_TEXTS = {"Alarm armed by user", "Alarm disarmed by user",
            "Front door opened", "Motion detected in the hall", "Camera recording started", "Plug switched on"};

    private final ObjectNode data;
    private final Map<String, String> sessions = new HashMap<>();          // session id -> login
    private final Map<String, Set<String>> pushTokens = new HashMap<>();   // login -> device tokens
    private final List<JsonNode> commands = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();               // "GET /init", in order
    /**
     * Used for the random bytes behind each session id.
     */
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private XmppServer xmpp;

    private CloudServer(ObjectNode data) {
        this.data = data;
    }

    /** Starts both endpoints on 127.0.0.1; 0 picks a free port. Each start loads a fresh state. */
    public static CloudServer start(int httpPort, int xmppPort) throws IOException {
        // The order matters. The XMPP server comes first because login answers include its port.
        // The HTTP server is bound before prepare() because video addresses read the bound port
        // through baseUri(). The server is started last so no request sees unprepared data.
        CloudServer s = new CloudServer(load());
        s.xmpp = new XmppServer(xmppPort, s);
        s.http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        // Daemon threads keep the request pool from holding the JVM open.
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.prepare();
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 15222);
        System.out.println("Cloud stand-in: " + s.baseUri() + ", XMPP " + HOST + ":" + s.getXmppPort());
        // Joining the current thread blocks forever, so the server runs until the process is
        // killed.
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        xmpp.close();
        pool.shutdownNow();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getXmppPort() {
        return xmpp.port();
    }

    public String baseUri() {
        return "http://" + HOST + ":" + getHttpPort();
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The Gateway model as GET /gateway/{id} answers it, or null. */
    public synchronized JsonNode gateway(int id) {
        // Gives the live node inside the state, not a copy, so a caller's changes show in later
        // answers.
        ObjectNode g = gw(String.valueOf(id));
        return g == null ? null : g.get("gateway");
    }

    public synchronized JsonNode device(int gatewayId, int deviceId) {
        return item(gw(String.valueOf(gatewayId)), "device", String.valueOf(deviceId));
    }

    /** A gateway's list: "devices", "alerts", "videos", "logs" or "scenes". */
    public synchronized ArrayNode items(int gatewayId, String kind) {
        return (ArrayNode) gw(String.valueOf(gatewayId)).get(kind);
    }

    /** Push tokens registered for an account login (empty when none). */
    public synchronized Set<String> pushTokens(String login) {
        // A copy, so callers cannot change the cloud's set.
        return new LinkedHashSet<>(pushTokens.getOrDefault(login, Set.of()));
    }

    /** Device commands received, oldest first: {gateway_id, device_id, command, param1, param2}. */
    public synchronized List<JsonNode> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Accepts "sid", "LKS=sid" or "LKS=sid; Path=/". */
    public synchronized boolean hasSession(String lks) {
        return lks != null && sessions.containsKey(sid(lks));
    }

    /** Simulates session expiry: every later call answers 305 until the app logs in again. */
    public synchronized void forgetSessions() {
        sessions.clear();
    }

    public void dropXmppConnections() {
        xmpp.dropAll();
    }

    /** Number of logged-in XMPP connections of an account (login or XMPP user). */
    public int xmppConnections(String login) {
        return xmpp.count(user(login));
    }

    /** Pushes a message to an account's XMPP sessions, as a change made elsewhere would. */
    public void sendRefresh(String login, String subject, String jsonBody) {
        xmpp.send(user(login), subject, jsonBody);
    }

    // ---------------------------------------------------------------- state

    private static ObjectNode load() throws IOException {
        // Looks first at the cloud.data system property, then at the relative path, then at the
        // classpath resource. It throws FileNotFoundException when none of them exists.
        String prop = System.getProperty("cloud.data");
        for (String path : new String[]{prop, "stubs/cloud/cloud-data.json"}) {
            if (path != null && new File(path).isFile()) return (ObjectNode) M.readTree(new File(path));
        }
        try (InputStream in = CloudServer.class.getResourceAsStream("/cloud-data.json")) {
            if (in == null) throw new FileNotFoundException("cloud-data.json");
            return (ObjectNode) M.readTree(in);
        }
    }

    /** Generates logs, adds the video addresses (they carry the bound port), counts new alerts. */
    private void prepare() {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (JsonNode n : data.get("gateways")) {
            ObjectNode g = (ObjectNode) n;
            String gid = g.get("gateway").get("gateway_id").asText();
            // Existing logs are kept, and generated ones are added after them.
            ArrayNode logs = g.has("logs") ? (ArrayNode) g.get("logs") : g.putArray("logs");
            LocalDateTime t = LocalDateTime.of(2024, 5, 1, 12, 0);
            // Log i takes LOG_TEXTS[i % 6] and a time 17·i minutes before 12:00 on 2024-05-01. For
            // example, i=1 gives "Alarm disarmed by user" at 2024-05-01 11:43:00, and i=6 wraps to
            // "Alarm armed by user" at 10:18:00.
            for (int i = 1; i <= g.path("generate_logs").asInt(); i++) {
                logs.add(obj("log_id", i, "log_desc", LOG_TEXTS[i % LOG_TEXTS.length],
                        "log_time_string", t.minusMinutes(17L * i).format(f)));
            }
            // The count key is removed so it never appears in gateway answers.
            g.remove("generate_logs");
            // Making sure these arrays exist lets later code iterate and cast without null checks.
            for (String k : new String[]{"devices", "alerts", "videos", "scenes"}) if (!g.has(k)) g.putArray(k);
            List<JsonNode> videos = new ArrayList<>();
            g.get("videos").forEach(videos::add);
            for (JsonNode a : g.get("alerts")) a.path("videos").forEach(videos::add);
            for (JsonNode v : videos) {
                String base = baseUri() + "/gateway/" + gid + "/video/" + v.get("video_id").asText();
                ((ObjectNode) v).put("snapshot_uri", obj("address", base + "/thumb"));
                ((ObjectNode) v).put("video_uri", obj("address", base + "/file.mp4"));
            }
            recount(g);
        }
    }

    private static void recount(ObjectNode g) {
        int n = 0;
        // Counts alerts whose is_new is true; a missing flag counts as false. The count is redone
        // after alert deletes and alert PUTs.
        for (JsonNode a : g.get("alerts")) if (a.path("is_new").asBoolean()) n++;
        ((ObjectNode) g.get("gateway")).put("new_alerts_count", n);
    }

    private ObjectNode account(String login) {
        // Logins match without regard to case. The stored login is what sessions keep.
        for (JsonNode a : data.get("accounts")) if (a.get("login").asText().equalsIgnoreCase(login)) return (ObjectNode) a;
        return null;
    }

    private ObjectNode gw(String id) {
        for (JsonNode g : data.get("gateways")) if (g.get("gateway").get("gateway_id").asText().equals(id)) return (ObjectNode) g;
        return null;
    }

    private static ObjectNode item(ObjectNode g, String kind, String id) {
        if (g == null) return null;
        // Turns kind into its list and id key: for "device", the list is "devices" and the key is
        // "device_id". The id is compared as text.
        for (JsonNode i : g.get(kind + "s")) if (i.path(kind + "_id").asText().equals(id)) return (ObjectNode) i;
        return null;
    }

    private static void remove(ObjectNode g, String kind, String id) {
        for (Iterator<JsonNode> it = g.get(kind + "s").iterator(); it.hasNext(); ) {
            // Removing through the iterator avoids a concurrent modification, and it removes every
            // item with that id.
            if (it.next().path(kind + "_id").asText().equals(id)) it.remove();
        }
    }

    static String user(String login) {
        return login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
    }

    /** The XMPP password of an XMPP user, derived exactly as ConnectXmpp derives it; null if unknown. */
    synchronized String xmppPassword(String xmppUser) {
        for (JsonNode a : data.get("accounts")) {
            if (user(a.get("login").asText()).equals(xmppUser)) {
                // Takes 16 hex characters, from index 7 through 22 of the 40-character SHA-1 hex
                // of the password plus the salt text.
                return hash(a.get("password").asText() + "<xmpp-password-salt>").substring(7, 23);
            }
        }
        return null;
    }

    static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, which gives 40 characters for SHA-1.
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sid(String cookie) {
        // For example, "LKS=ab12; Path=/" gives "ab12", and a bare "ab12" stays as it is.
        String s = cookie.trim();
        if (s.startsWith("LKS=")) s = s.substring(4);
        return s.contains(";") ? s.substring(0, s.indexOf(';')) : s;
    }

    // ---------------------------------------------------------------- HTTP

    private record Reply(int code, String type, byte[] bytes) {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            // An empty body becomes an empty object, so body.path(...) in the routes gives missing
            // nodes instead of failing.
            JsonNode body = in.length > 0 ? M.readTree(new String(in, StandardCharsets.UTF_8)) : M.createObjectNode();
            // Trailing slashes are dropped, so "/gateway/1/" and "/gateway/1" route alike. After
            // the leading '/' is cut, the path splits to ["gateway","1"], and "/" gives [""].
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            synchronized (this) {
                // Every request is recorded under the lock before routing, including ones later
                // refused, so tests see the app's order.
                requests.add(ex.getRequestMethod() + " " + path);
                r = route(ex, ex.getRequestMethod(), path.isEmpty() ? new String[]{""} : path.substring(1).split("/"), body);
            }
        } catch (Exception e) {
            // Any failure, such as invalid JSON, a bad cast or an unparsable number, becomes HTTP
            // 500 with error id 500.
            r = error(500, 500, "Server error: " + e);
        }
        // Headers are sent after routing, so the Set-Cookie that login() adds goes out with its
        // reply.
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.bytes);
        }
    }

    private String requestSid(HttpExchange ex) {
        // The LKS cookie is used first; otherwise a "sid=" query parameter is used, which also
        // accepts the "LKS=" form.
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : h.split(";")) if (c.trim().startsWith("LKS=")) return sid(c);
        }
        String q = ex.getRequestURI().getQuery();
        if (q != null) for (String kv : q.split("&")) if (kv.startsWith("sid=")) return sid(kv.substring(4));
        return null;
    }

    private Reply route(HttpExchange ex, String method, String[] p, JsonNode body) {
        switch (p[0]) {
            case "init":
                return ok("Cloud stand-in ready");
            case "login":
                return login(ex, body);
            case "reset":
                return account(body.path("email").asText()) != null
                        ? ok("An email to reset your password has been sent to " + body.path("email").asText())
                        : json(200, genericResponse(102, "Unknown email address"));
            // A mobile page that is not public does not return here; it drops out of this switch
            // to the session check and is served by the second switch.
            case "mobile":   // the demo film and the about pages are public
                if (p.length > 1 && (p[1].equals("demo.mp4") || p[1].startsWith("about_"))) return mobile(p);
        }
        String sid = requestSid(ex);
        String login = sid == null ? null : sessions.get(sid);
        // A missing or unknown session gets HTTP 403 with error id 305.
        if (login == null) return error(403, 305, "Session expired, please log in.");
        ObjectNode account = account(login);
        switch (p[0]) {
            case "logout":
                sessions.remove(sid);
                return ok("Logged out");
            case "push": {
                Set<String> tokens = pushTokens.computeIfAbsent(login, k -> new LinkedHashSet<>());
                String token = body.path("device_token").asText();
                // Sending remove_value "1" unregisters the token; anything else adds it. The set
                // ignores duplicates and keeps the order tokens were added in.
                if ("1".equals(body.path("remove_value").asText())) tokens.remove(token);
                else tokens.add(token);
                return ok("Push registration saved");
            }
            case "gateways": {
                ObjectNode out = M.createObjectNode();
                ArrayNode list = out.putArray("gateways");
                // Lists the gateway models in the order the account lists their ids.
                for (JsonNode id : account.get("gateways")) list.add(gw(id.asText()).get("gateway"));
                return json(200, out);
            }
            case "mobile":
                return mobile(p);
            case "gateway":
                if (p.length > 1) {
                    // Only gateways listed for the session's account are routed. For example,
                    // user0 asking for /gateway/3 falls through to 404.
                    for (JsonNode id : account.get("gateways")) {
                        if (id.asText().equals(p[1])) return gatewayRoute(login, method, p, body, gw(p[1]));
                    }
                }
        }
        return error(404, 404, "Not found");
    }

    private Reply login(HttpExchange ex, JsonNode body) {
        ObjectNode a = account(body.path("l").asText());
        // The login is matched without regard to case, but the password must match exactly.
        if (a == null || !a.get("password").asText().equals(body.path("p").asText())) {
            return error(401, 101, "Wrong login or password.");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        // Decoding the 16 random bytes as ISO-8859-1 maps each byte to one character, and the
        // first 32 hex characters of their SHA-1 become the session id.
        String sid = hash(new String(b, StandardCharsets.ISO_8859_1)).substring(0, 32);
        String login = a.get("login").asText();
        sessions.put(sid, login);
        ex.getResponseHeaders().add("Set-Cookie", "LKS=" + sid + "; Path=/");
        // The session cookie is also put in the JSON body. The XMPP login is the user part at
        // 127.0.0.1.
        return json(200, obj("error_id", 0, "error_desc", "Login successful", "x_login", user(login) + "@" + HOST,
                "x_server", HOST + ":" + getXmppPort(), "user_level", a.get("user_level").asText(),
                "cookie", "LKS=" + sid + "; Path=/"));
    }

    private Reply gatewayRoute(String login, String method, String[] p, JsonNode body, ObjectNode g) {
        String gid = p[1];
        // Every push from this route starts from {gateway_id}, and the branches below may add an
        // item id.
        ObjectNode change = obj("gateway_id", Integer.parseInt(gid));
        if (p.length == 2) {
            if (method.equals("PUT")) {
                // a gateway the cloud cannot reach takes no settings: the change is refused
                if (g.get("gateway").path("net_connection").asInt() != 1) {
                    return json(200, genericResponse(306, "Gateway not connected, change refused."));
                }
                merge(g.get("gateway"), "gateway_settings", body);
                return changed(login, "refresh_gateway", change);
            }
            return json(200, g.get("gateway"));
        }
        String kind = p[2];
        // /gateway/1/devices returns the whole list. /gateway/1/scenes/<type> keeps only scenes
        // whose scene_type matches without regard to case. Logs also get log_count.
        if (p.length == 3 || kind.equals("scenes")) {
            if (!g.has(kind)) return error(404, 404, "Not found");
            ObjectNode out = M.createObjectNode();
            ArrayNode list = out.putArray(kind);
            for (JsonNode i : g.get(kind)) {
                if (p.length < 4 || i.path("scene_type").asText().equalsIgnoreCase(p[3])) list.add(i);
            }
            if (kind.equals("logs")) out.put("log_count", list.size());
            return json(200, out);
        }
        // p[2] is the singular kind, such as "device", and item() looks it up in "devices".
        ObjectNode it = item(g, kind, p[3]);
        if (it == null) return error(404, 404, "Unknown " + kind + " " + p[3]);
        String id = kind + "_id";
        if (p.length == 4) {
            if (method.equals("GET")) return json(200, it);
            // Logs and scenes cannot be deleted; those requests fall through to 405.
            if (method.equals("DELETE") && !kind.equals("log") && !kind.equals("scene")) {
                remove(g, kind, p[3]);
                recount(g);
                return changed(login, "refresh_" + kind + "s", change);
            }
            if (method.equals("PUT") && kind.equals("device")) {
                merge(it, "device_settings", body);
                change.put(id, it.get(id));
                return changed(login, "refresh_device", change);
            }
            if (method.equals("PUT") && kind.equals("alert")) {
                it.put("is_new", body.path("is_new").asBoolean());
                recount(g);
                // The alert id goes into the push as the path text, while the device branch copies
                // the item's own id node.
                change.put(id, p[3]);
                return changed(login, "refresh_alert", change);
            }
        } else if (kind.equals("device") && p[4].equals("cmd") && p.length > 5) {
            return command(login, g, it, p[5], body, change);
        } else if (kind.equals("device") && p[4].equals("snapshot")) {
            return image(gid + "-" + p[3]);
        } else if (kind.equals("device") && p[4].equals("flv")) {
            return new Reply(200, "video/x-flv", new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        } else if (kind.equals("video") && p[4].equals("thumb")) {
            return image("video-" + gid + "-" + p[3]);
        } else if (kind.equals("video")) {
            return mp4();
        }
        return error(405, 405, "Not supported");
    }

    private Reply command(String login, ObjectNode g, ObjectNode dev, String cmd, JsonNode body, ObjectNode change) {
        boolean known = false;
        // A command is accepted only if the device's device_commands lists it, compared without
        // regard to case.
        for (JsonNode c : dev.get("device_commands")) known |= c.asText().equalsIgnoreCase(cmd);
        if (!known) return error(400, 400, "Command " + cmd + " not supported by this device");
        // param1 is null when it is missing or not text; the level and zoom commands then fail in
        // parseInt and answer 500.
        String p1 = body.path("param1").getTextValue();
        ObjectNode st = dev.has("device_state") ? (ObjectNode) dev.get("device_state") : dev.putObject("device_state");
        ObjectNode r = obj("error_id", 0, "error_desc", "Command sent");
        // The state is saved as text so the push below is sent only when a command really changed
        // it.
        String before = st.toString();
        switch (cmd.toLowerCase()) {
            case "on" -> st.put("onoff", 1);
            case "off" -> st.put("onoff", 0);
            case "level" -> {
                st.put("level", Integer.parseInt(p1));
                // A dimmer's onoff follows its level: level 40 gives 1, and level 0 gives 0.
                if (dev.get("device_type").asText().equals("DIMMER_SWITCH")) st.put("onoff", Integer.parseInt(p1) > 0 ? 1 : 0);
            }
            case "up" -> st.put("level", 100);
            case "down" -> st.put("level", 0);
            case "resetcumulatedpower" -> st.put("cumulated_power", 0);
            case "zoom" -> st.put("zoom_level", Integer.parseInt(p1));
            // Returns the stream address in the reply only; the device state is not touched.
            case "rtsp" -> r.putAll(obj("rtsp_url", "rtsp://" + HOST + ":" + getHttpPort() + "/gateway/"
                    + change.get("gateway_id") + "/device/" + dev.get("device_id") + "/live", "max_duration", 120));
            default -> { }  // stop, pan, snapshot, ts, flv, playvoice, recordstart, recordstop, tts: recorded only
        }
        // Every accepted command is recorded, including those that change nothing.
        commands.add(obj("gateway_id", change.get("gateway_id"), "device_id", dev.get("device_id"), "command", cmd,
                "param1", p1, "param2", body.path("param2").getTextValue()));
        // The push carries the device id and the whole state after the command.
        change.putAll(obj("device_id", dev.get("device_id"), "device_state", st));
        // only a change is pushed: the camera screen reloads on a push, and with RTSP asks a stream again
        if (!st.toString().equals(before)) xmpp.send(user(login), "refresh_device", change.toString());
        return json(200, r);
    }

    /** Tells the account's XMPP sessions what changed and answers success. */
    private Reply changed(String login, String subject, ObjectNode change) {
        // The push goes out before the HTTP reply is written.
        xmpp.send(user(login), subject, change.toString());
        return ok("Saved");
    }

    private Reply mobile(String[] p) {
        String page = p.length > 1 ? p[1] : "";
        if (page.equals("demo.mp4")) return mp4();
        String title = switch (page) {
            case "about_licences" -> "Licences";
            case "about_privacy" -> "Privacy policy";
            case "add_device" -> "Add a device";
            case "test_device" -> "Test a device";
            case "automation_sched" -> "Automation schedule";
            default -> null;
        };
        if (title == null) return error(404, 404, "Not found");
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + String.join(" / ", List.of(p).subList(2, p.length)) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply mp4() {
        byte[] b = new byte[1024];
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, b, 0, 12);
        return new Reply(200, "video/mp4", b);
    }

    /** The solid colour of the picture served for a key ("g-d" for a camera, "video-g-id"). */
    public static Color imageColour(String key) {
        // The hue comes from the low 8 bits of the key's hashCode, which gives 256 possible hues.
        // The same key always gives the same colour, so tests can compute the expected picture.
        return Color.getHSBColor((key.hashCode() & 0xff) / 256f, 0.6f, 0.85f);
    }

    private static Reply image(String key) {
        BufferedImage im = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D gr = im.createGraphics();
        gr.setColor(imageColour(key));
        gr.fillRect(0, 0, 320, 240);
        gr.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static ObjectNode genericResponse(int id, String desc) {
        return obj("error_id", id, "error_desc", desc);
    }

    /** An object of key/value pairs. */
    static ObjectNode obj(Object... kv) {
        ObjectNode n = M.createObjectNode();
        // Arguments are taken in key/value pairs. valueToTree turns Strings and numbers into JSON
        // values and keeps JsonNode values as nodes.
        for (int i = 0; i < kv.length; i += 2) n.put((String) kv[i], M.valueToTree(kv[i + 1]));
        return n;
    }

    /** Merges the keys sent under {@code key} into the same object of {@code target}. */
    private static void merge(JsonNode target, String key, JsonNode body) {
        // with(key) creates the object if it is missing. Only an object under key is merged, and
        // only one level deep: sent keys replace existing ones, and other keys stay.
        if (body.get(key) instanceof ObjectNode sent) ((ObjectNode) target).with(key).putAll(sent);
    }

    private static Reply ok(String desc) {
        return json(200, genericResponse(0, desc));
    }

    private static Reply error(int code, int id, String desc) {
        return json(code, genericResponse(id, desc));
    }

    private static Reply json(int code, JsonNode n) {
        return new Reply(code, "application/json; charset=utf-8", n.toString().getBytes(StandardCharsets.UTF_8));
    }
}
