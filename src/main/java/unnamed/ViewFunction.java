package unnamed;

import java.util.function.BiFunction;

/** Gives a key's values as the owning multimap shows them. */
public class ViewFunction implements BiFunction {
    public final Multimap owner;

    public ViewFunction(Multimap owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object key, Object values) {
        return owner.get(key);
    }
}
