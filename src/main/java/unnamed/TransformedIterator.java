package unnamed;

import java.util.Iterator;
import java.util.function.Function;

/** Passes each element of an iterator through a function. */
public class TransformedIterator implements Iterator {
    public final Iterator source;
    public final Function function;

    public TransformedIterator(Iterator source, Function function) {
        this.source = source;
        this.function = function;
    }

    public boolean hasNext() {
        return source.hasNext();
    }

    public Object next() {
        return function.apply(source.next());
    }

    public void remove() {
        source.remove();
    }
}
