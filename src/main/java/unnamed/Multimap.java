package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** A map from each key to a collection of values. */
public interface Multimap {
    int size();

    Collection get(Object key);

    boolean remove(Object key, Object value);

    void clear();

    Set keySet();

    Collection values();

    Collection entries();

    Map asMap();
}
