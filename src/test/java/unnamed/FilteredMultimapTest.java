package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.junit.Test;

public class FilteredMultimapTest {
    /** The caller's multimap: a list of values per key. */
    static class ListMultimap implements Multimap {
        final Map<Object, List<Object>> map = new LinkedHashMap<>();

        void put(Object key, Object value) {
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        public int size() {
            return map.values().stream().mapToInt(List::size).sum();
        }

        public Collection get(Object key) {
            return map.computeIfAbsent(key, k -> new ArrayList<>());
        }

        public boolean remove(Object key, Object value) {
            return get(key).remove(value);
        }

        public void clear() {
            map.clear();
        }

        public Set keySet() {
            return map.keySet();
        }

        public Collection values() {
            throw new UnsupportedOperationException();
        }

        public Collection entries() {
            List<Object> entries = new ArrayList<>();
            map.forEach((k, values) -> values.forEach(v -> entries.add(new AbstractMap.SimpleImmutableEntry<>(k, v))));
            return entries;
        }

        public Map asMap() {
            return map;
        }
    }

    @Test
    public void showsTheTransformedCurrentContents() {
        ListMultimap delegate = new ListMultimap();
        FilteredMultimap view = new FilteredMultimap(delegate,
                new TransformFunction((BiFunction<Object, Object, Object>) (k, v) -> k + "=" + v));
        delegate.put("a", 1);
        assertEquals(List.of("a=1"), List.copyOf(view.values()));
        delegate.put("a", 2);
        delegate.put("b", 3);
        assertEquals(List.of("a=1", "a=2"), view.get("a"));
        assertEquals(List.of("a=1", "a=2"), view.asMap().get("a"));
        assertEquals(List.of("a=1", "a=2", "b=3"), List.copyOf(view.values()));
        assertEquals(new AbstractMap.SimpleImmutableEntry<>("b", "b=3"), List.copyOf(view.entries()).get(2));
        assertEquals(Set.of("a", "b"), view.keySet());
        assertEquals(3, view.size());

        assertTrue(view.remove("a", "a=1"));
        assertFalse(view.remove("a", 2));
        assertEquals(List.of(2), delegate.map.get("a"));
        view.clear();
        assertEquals(0, delegate.size());
    }
}
