package unnamed;

/** A reference to a property, as a RefFactory makes it. */
public interface PropertyRef {
}
