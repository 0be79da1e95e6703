package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The caller's transform of a key and its value (arg, a BiFunction). Kind 10 (arg the caller's
 * TransformFunction) turns an entry into one with the transformed value.
 */
public class TransformFunction implements Function {
    public final int kind;
    public final Object arg;

    public TransformFunction(int kind, Object arg) {
        this.kind = kind;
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
