package unnamed;

import java.util.function.BiFunction;

/** Kind 3: gives a key's values as the owning multimap shows them. */
public class ViewFunction implements BiFunction {
    public final int kind;
    public final Multimap owner;

    public ViewFunction(int kind, Multimap owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object key, Object values) {
        return owner.get(key);
    }
}
