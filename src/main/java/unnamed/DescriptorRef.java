package unnamed;

/** A reference to a declared item, as a RefFactory makes it. */
public interface DescriptorRef {
}
