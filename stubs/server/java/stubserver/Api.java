/*
 * Stand-in for the app's backend, for tests and local runs: the operation API
 * (POST <prefix>/api/operation/<method>[-<operation>]). Reads OperationParams.args, checks the
 * session key, runs the endpoint's handler on the store and wraps what it returns in the envelope
 * the app reads ({success, msg{error, field}, data{result}}). Errors go out as HTTP 200 with
 * success 0. Shared helpers for the handler classes (Accounts, Receptions, Lines) live here.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class Api {
    interface H {
        JsonNode run(Req r);
    }

    /** A refusal: its code goes to msg.error, the field to msg.field. */
    static final class Err extends RuntimeException {
        final String field;

        Err(String code, String field) {
            super(code);
            this.field = field;
        }
    }

    static final class Req {
        String ep;
        ObjectNode a;
        ObjectNode user;
        String key;
        String base;
    }

    static final String INVALID_KEY = "00001_INVALID_VALIDATION_KEY";
    static final String INVALID_PARAMS = "01004_INVALID_PARAMETERS";
    static final String NOT_FOUND = "00008_ELEMENT_NOT_FOUND";
    /** Calls made before a session exists. */
    private static final Set<String> OPEN = Set.of("login", "getrecoverykeydata", "user-update_password", "dblog-add");
    private static final Set<String> COMMON = Set.of("account", "device_token", "validation_key", "apk_version", "operation");

    final Store db;
    final S3 s3;
    final Accounts accounts;
    final Lines lines;
    final Receptions receptions;
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, H> routes = new TreeMap<>();

    Api(Store db, S3 s3) {
        this.db = db;
        this.s3 = s3;
        accounts = new Accounts(this);
        lines = new Lines(this);
        receptions = new Receptions(this);
    }

    /** Runs one call and returns the response text. One call at a time: the store is not shared otherwise. */
    synchronized String call(String ep, ObjectNode args, String base) {
        ObjectNode out = Store.JSON.createObjectNode();
        ObjectNode msg = out.putObject("msg");
        try {
            H h = routes.get(ep);
            if (h == null) throw new Err("UNKNOWN_OPERATION", ep);
            Req r = new Req();
            r.ep = ep;
            r.a = args;
            r.base = base;
            r.key = s(args, "validation_key");
            Long uid = sessions.get(r.key);
            if (uid != null) r.user = db.get("users", uid);
            if (r.user == null && !OPEN.contains(ep)) throw new Err(INVALID_KEY, "validation_key");
            JsonNode result = h.run(r);
            out.put("success", 1);
            msg.put("error", "");
            msg.put("field", "");
            out.putObject("data").set("result", result == null ? Store.JSON.createObjectNode() : result);
        } catch (Err e) {
            out.put("success", 0);
            msg.put("error", e.getMessage());
            msg.put("field", e.field == null ? "" : e.field);
            out.putObject("data");
        } catch (RuntimeException e) {
            // A fault of the stand-in itself: shown to the app as a failed call, and here in full.
            e.printStackTrace();
            out.put("success", 0);
            msg.put("error", "STUB_SERVER_ERROR " + e);
            msg.put("field", "");
            out.putObject("data");
        }
        return out.toString();
    }

    String newSession(long userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userId);
        return key;
    }

    boolean validKey(String key) {
        synchronized (this) {
            return sessions.containsKey(key);
        }
    }

    void on(String ep, H h) {
        routes.put(ep, h);
    }

    // ---- generic handlers over one collection ----

    /** Stores the args (less the common ones) as a new object; answers {id}. */
    H add(String coll) {
        return r -> idOf(db.add(coll, rec(r)));
    }

    /** Merges the args into the object named by args.id; answers {id}. */
    H edit(String coll) {
        return r -> idOf(need(coll, l(r.a, "id")).setAll(rec(r)));
    }

    H delete(String coll) {
        return r -> {
            need(coll, l(r.a, "id"));
            db.remove(coll, l(r.a, "id"));
            return o("id", l(r.a, "id"), "found", 1);
        };
    }

    /** Objects whose fields equal the named args (args left empty or 0 don't filter), under key. */
    H list(String coll, String key, String... fields) {
        return r -> {
            List<ObjectNode> items = db.find(coll, x -> argsMatch(r, x, fields));
            return o(key, page(items, r), "total", items.size(), "total_selected", items.size());
        };
    }

    ObjectNode need(String coll, long id) {
        ObjectNode x = db.get(coll, id);
        if (x == null) throw new Err(NOT_FOUND, "id");
        return x;
    }

    static boolean argsMatch(Req r, JsonNode x, String... fields) {
        for (String f : fields) {
            String v = s(r.a, f);
            if (v.isEmpty() || v.equals("0")) continue;
            if (!x.path(f).asText().equals(v)) return false;
        }
        return true;
    }

    static ObjectNode idOf(ObjectNode x) {
        return o("id", x.path("id").asLong());
    }

    /** The args as a record to store, without the envelope's common keys. */
    static ObjectNode rec(Req r) {
        ObjectNode x = r.a.deepCopy();
        x.remove(COMMON);
        x.remove("id");
        return x;
    }

    // ---- JSON helpers ----

    static String s(JsonNode n, String k) {
        JsonNode v = n == null ? null : n.get(k);
        return v == null || v.isNull() ? "" : v.asText();
    }

    static long l(JsonNode n, String k) {
        JsonNode v = n == null ? null : n.get(k);
        return v == null ? 0 : v.asLong();
    }

    static double d(JsonNode n, String k) {
        JsonNode v = n == null ? null : n.get(k);
        return v == null ? 0 : v.asDouble();
    }

    /** An object from key/value pairs; values may be JSON nodes, strings, numbers or null. */
    static ObjectNode o(Object... kv) {
        ObjectNode n = Store.JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) put(n, (String) kv[i], kv[i + 1]);
        return n;
    }

    static void put(ObjectNode n, String k, Object v) {
        if (v == null) n.putNull(k);
        else if (v instanceof JsonNode) n.set(k, (JsonNode) v);
        else if (v instanceof Integer) n.put(k, (Integer) v);
        else if (v instanceof Long) n.put(k, (Long) v);
        else if (v instanceof Double) n.put(k, (Double) v);
        else if (v instanceof Boolean) n.put(k, (Boolean) v ? 1 : 0);
        else n.put(k, v.toString());
    }

    static ArrayNode arr(Collection<? extends JsonNode> items) {
        ArrayNode a = Store.JSON.createArrayNode();
        items.forEach(a::add);
        return a;
    }

    /** limit/start paging as the list screens send it (start is the offset). */
    static ArrayNode page(List<? extends JsonNode> items, Req r) {
        int limit = (int) l(r.a, "limit");
        int start = (int) Math.max(0, l(r.a, "start"));
        if (limit <= 0) return arr(items);
        return arr(items.subList(Math.min(start, items.size()), Math.min(start + limit, items.size())));
    }

    /** Case-insensitive "contains" on any of the named fields; an empty filter matches all. */
    static boolean like(JsonNode x, String filter, String... fields) {
        if (filter == null || filter.isBlank()) return true;
        String f = filter.trim().toLowerCase(Locale.ROOT);
        for (String k : fields) if (x.path(k).asText().toLowerCase(Locale.ROOT).contains(f)) return true;
        return false;
    }

    // ---- dates: the app sends several formats; compare by day ----

    private static final String[] DATE_FORMATS = {"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** The day a value names, or null: app date strings or Unix seconds. */
    static LocalDate day(String v) {
        if (v == null || v.isBlank() || v.startsWith("0000")) return null;
        if (v.matches("\\d{9,14}")) {
            long n = Long.parseLong(v);
            return Instant.ofEpochSecond(v.length() > 11 ? n / 1000 : n).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        for (String f : DATE_FORMATS) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f, Locale.US);
                p.setLenient(false);
                return p.parse(v).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            } catch (Exception ignored) {
                // next format
            }
        }
        return null;
    }

    /** Whether the value's day lies in [from, to]; an unknown bound is open. */
    static boolean inDays(String v, String from, String to) {
        LocalDate x = day(v), a = day(from), b = day(to);
        if (a == null && b == null) return true;
        if (x == null) return false;
        return (a == null || !x.isBefore(a)) && (b == null || !x.isAfter(b));
    }

    static String fmt(LocalDateTime t, String pattern) {
        return t.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /** Unix seconds as the app's "dd/MM/yyyy HH:mm". */
    static String text(long seconds) {
        return fmt(LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()), "dd/MM/yyyy HH:mm");
    }

    static String nowText(String pattern) {
        return fmt(LocalDateTime.now(), pattern);
    }
}
