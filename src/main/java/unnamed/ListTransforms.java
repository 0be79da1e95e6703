package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

public final class ListTransforms {
    /** A live view of the list with each element passed through the function; removal reaches the list. */
    public static List transform(List list, Function function) {
        return new AbstractList() {
            public Object get(int index) {
                return function.apply(list.get(index));
            }

            public Object remove(int index) {
                return function.apply(list.remove(index));
            }

            public int size() {
                return list.size();
            }
        };
    }
}
