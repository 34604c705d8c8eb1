/*
 * Holds string pairs encoded as a varint count followed by alternating key and value strings.
 */
package com.valnevel.ut.stream;

import com.valnevel.ut.Exporter;
import com.valnevel.ut.Importer;
import com.valnevel.ut.StreamId;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStream extends Stream {

    private Map<String, String> map;
    public KeyValueStream(StreamId id) {

        super(id);

        this.map = new HashMap<String, String>();
    }

    @Override
    public void read(Importer importer) {

        // Pairs are merged into the current map, so a repeated key keeps its last value and
        // earlier entries survive.
        for (int i = importer.i32v(); i-- != 0; ) {
            String key = importer.popString();
            String value = importer.popString();
            map.put(key, value);
        }
    }

    @Override
    public void write(Exporter exporter) {

        exporter.i32v(this.map.size());
        // Order follows HashMap iteration, so the order of entries in the output is not fixed.
        for(String key : this.map.keySet()) {
            exporter.pushString(key);
            exporter.pushString(this.map.get(key));
        }
    }

    /**
     * Returns null for an absent key.
     */
    public String getValue(String key) {

        if (map.containsKey(key)) {
            return map.get(key);
        }

        return null;
    }

    public void setValue(String key, String value) {

        map.put(key, value);
    }
}
