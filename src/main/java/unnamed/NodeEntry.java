package unnamed;

/** An entry holding a key and a node. */
public class NodeEntry {
    public final Object key;
    public final Node node;

    public NodeEntry(Object key, Node node) {
        this.key = key;
        this.node = node;
    }
}
