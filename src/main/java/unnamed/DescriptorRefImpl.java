package unnamed;

/** The plain description of an item that a RefFactory turns into its DescriptorRef. */
public class DescriptorRefImpl implements DescriptorRef {
    public final Class owner;
    public final String itemName;
    public final String shortName;
    public final int distance;

    public DescriptorRefImpl(Class owner, String itemName, String shortName, int distance) {
        this.owner = owner;
        this.itemName = itemName;
        this.shortName = shortName;
        this.distance = distance;
    }
}
