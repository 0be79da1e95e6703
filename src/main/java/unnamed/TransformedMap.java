package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/** A live view of a map whose values pass through a function of key and value. */
public class TransformedMap extends AbstractMap {
    public final Map source;
    public final BiFunction function;

    public TransformedMap(Map source, BiFunction function) {
        this.source = source;
        this.function = function;
    }

    @Override
    public Object get(Object key) {
        return source.containsKey(key) ? function.apply(key, source.get(key)) : null;
    }

    @Override
    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                return new TransformedIterator(source.entrySet().iterator(), e -> new SimpleImmutableEntry(((Map.Entry) e).getKey(),
                        function.apply(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue())));
            }

            public int size() {
                return source.size();
            }
        };
    }
}
