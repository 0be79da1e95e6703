package unnamed;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;

/** The values of a multimap, read from its entries. */
public class MultimapCollection extends AbstractCollection {
    public final Multimap multimap;

    public MultimapCollection(Multimap multimap) {
        this.multimap = multimap;
    }

    @Override
    public Iterator iterator() {
        return new TransformedIterator(multimap.entries().iterator(), entry -> ((Map.Entry) entry).getValue());
    }

    @Override
    public int size() {
        return multimap.size();
    }
}
