package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Builds each view of a multimap once, on first use, from the create methods. */
public abstract class AbstractMultimap implements Multimap {
    private Map asMap;
    private Collection values;
    private Set keySet;
    private Collection entries;

    public abstract Map createAsMap();

    public abstract Collection createValues();

    public abstract Set createKeySet();

    public abstract Iterator entryIterator();

    public Map asMap() {
        return asMap == null ? asMap = createAsMap() : asMap;
    }

    public Collection values() {
        return values == null ? values = createValues() : values;
    }

    public Set keySet() {
        return keySet == null ? keySet = createKeySet() : keySet;
    }

    public Collection entries() {
        if (entries == null) {
            entries = new AbstractCollection() {
                public Iterator iterator() {
                    return entryIterator();
                }

                public int size() {
                    return AbstractMultimap.this.size();
                }
            };
        }
        return entries;
    }
}
