/*
 * Stand-in for the app's backend, for tests and local runs: the data it holds. Collections of
 * JSON objects keyed by id, filled from the seed file and from what the app sends; ids are
 * assigned here. Top-level seed values that are not arrays are kept as settings.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    static final ObjectMapper JSON = new ObjectMapper();

    private final Map<String, LinkedHashMap<Long, ObjectNode>> collections = new HashMap<>();
    private final Map<String, Long> lastIds = new HashMap<>();
    private final Map<String, JsonNode> settings = new HashMap<>();

    Store(JsonNode seed) {
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (!e.getValue().isArray()) {
                settings.put(e.getKey(), e.getValue());
                continue;
            }
            for (JsonNode item : e.getValue()) {
                ObjectNode o = item.deepCopy();
                long id = o.path("id").asLong();
                if (id <= 0) id = nextId(e.getKey());
                o.put("id", id);
                coll(e.getKey()).put(id, o);
                lastIds.merge(e.getKey(), id, Math::max);
            }
        }
    }

    JsonNode setting(String name) {
        return settings.getOrDefault(name, JSON.createObjectNode());
    }

    private LinkedHashMap<Long, ObjectNode> coll(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    long nextId(String name) {
        long id = lastIds.getOrDefault(name, 0L) + 1;
        lastIds.put(name, id);
        return id;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    ObjectNode add(String name, ObjectNode o) {
        long id = nextId(name);
        o.put("id", id);
        if (!o.has("created")) o.put("created", now());
        o.put("modified", now());
        coll(name).put(id, o);
        return o;
    }

    ObjectNode get(String name, long id) {
        return coll(name).get(id);
    }

    /** Merges the fields into the stored object; null when there is none with that id. */
    ObjectNode update(String name, long id, ObjectNode fields) {
        ObjectNode o = get(name, id);
        if (o == null) return null;
        o.setAll(fields);
        o.put("id", id);
        o.put("modified", now());
        return o;
    }

    ObjectNode remove(String name, long id) {
        return coll(name).remove(id);
    }

    List<ObjectNode> all(String name) {
        return new ArrayList<>(coll(name).values());
    }

    List<ObjectNode> find(String name, Predicate<ObjectNode> test) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode o : coll(name).values()) if (test.test(o)) out.add(o);
        return out;
    }

    /** Objects whose fields equal the given values (compared as text): where(c, "ref_id", 5, "source", 0). */
    List<ObjectNode> where(String name, Object... fieldValues) {
        return find(name, o -> matches(o, fieldValues));
    }

    ObjectNode first(String name, Object... fieldValues) {
        List<ObjectNode> l = where(name, fieldValues);
        return l.isEmpty() ? null : l.get(0);
    }

    static boolean matches(JsonNode o, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            Object v = fieldValues[i + 1];
            String want = v instanceof JsonNode ? ((JsonNode) v).asText() : String.valueOf(v);
            if (!o.path((String) fieldValues[i]).asText().equals(want)) return false;
        }
        return true;
    }
}
