package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A live view: keys, size and clear go straight to the delegate, while values pass through
 * valueTransform on every read.
 */
public final class FilteredMultimap extends AbstractMultimap implements Multimap {
    public final Multimap delegate;
    public final TransformFunction valueTransform;

    public FilteredMultimap(Multimap unfiltered, TransformFunction valueTransform) {
        // Throws NullPointerException at once for a null delegate.
        Objects.requireNonNull(unfiltered);
        this.delegate = unfiltered;
        this.valueTransform = valueTransform;
    }

    @Override
    public final Map createAsMap() {
        return new TransformedMap(this.delegate.asMap(), new ViewFunction(this));
    }

    public final void clear() {
        this.delegate.clear();
    }

    @Override
    public final Collection createValues() {
        return new MultimapCollection(this);
    }

    @Override
    public final Set createKeySet() {
        return this.delegate.keySet();
    }

    @Override
    public final Iterator entryIterator() {
        return new TransformedIterator(this.delegate.entries().iterator(), new TransformFunction(this.valueTransform));
    }

    public final Collection get(Object key) {
        // The delegate's collection must be a List. The result is a transformed view bound to this
        // key.
        return ListTransforms.transform((List) this.delegate.get(key), new BoundFunction(this.valueTransform, key));
    }

    public final boolean remove(Object key, Object value) {
        // Removal goes through the transformed view for that key.
        return get(key).remove(value);
    }

    public final int size() {
        return this.delegate.size();
    }
}
