package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The caller's transform of a key and its value (arg, a BiFunction). With the caller's
 * TransformFunction as arg, it turns an entry into one with the transformed value.
 */
public class TransformFunction implements Function {
    public final Object arg;

    public TransformFunction(Object arg) {
        this.arg = arg;
    }

    public Object transformEntry(Object key, Object value) {
        return ((BiFunction) arg).apply(key, value);
    }

    @Override
    public Object apply(Object input) {
        Map.Entry entry = (Map.Entry) input;
        return new AbstractMap.SimpleImmutableEntry(entry.getKey(), ((TransformFunction) arg).transformEntry(entry.getKey(), entry.getValue()));
    }
}
