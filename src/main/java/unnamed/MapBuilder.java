package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MapBuilder extends HashMap {
    public MapBuilder(Map map) {
        super(map);
    }

    public static Map singletonMap(String key, String value) {
        HashMap map = new HashMap(1);
        map.put(key, value);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Returns an unmodifiable map. If key1 equals key2, value2 wins and the map holds one entry.
     */
    public static Map of(String key1, String value1, String key2, String value2) {
        HashMap map = new HashMap(2);
        map.put(key1, value1);
        map.put(key2, value2);
        return Collections.unmodifiableMap(map);
    }
}
