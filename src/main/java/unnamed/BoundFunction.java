package unnamed;

import java.util.function.Function;

/** A TransformFunction bound to one key, applied to that key's values. */
public class BoundFunction implements Function {
    public final TransformFunction transform;
    public final Object key;

    public BoundFunction(TransformFunction transform, Object key) {
        this.transform = transform;
        this.key = key;
    }

    @Override
    public Object apply(Object value) {
        return transform.transformEntry(key, value);
    }
}
