package unnamed;

import java.util.function.Function;

/** Kind 5: a TransformFunction bound to one key, applied to that key's values. */
public class BoundFunction implements Function {
    public final int kind;
    public final TransformFunction transform;
    public final Object key;

    public BoundFunction(int kind, TransformFunction transform, Object key) {
        this.kind = kind;
        this.transform = transform;
        this.key = key;
    }

    @Override
    public Object apply(Object value) {
        return transform.transformEntry(key, value);
    }
}
