package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MapBuilder extends HashMap {
    public MapBuilder(Map map) {
        super(map);
    }

    public static Map singletonMap(String str1, String str2) {
        HashMap map = new HashMap(1);
        map.put(str1, str2);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Returns an unmodifiable map. If str1 equals str3, str4 wins and the map holds one entry.
     */
    public static Map of(String str1, String str2, String str3, String str4) {
        HashMap map = new HashMap(2);
        map.put(str1, str2);
        map.put(str3, str4);
        return Collections.unmodifiableMap(map);
    }
}
