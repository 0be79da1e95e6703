package unnamed;

/** The plain description of a property that a RefFactory turns into its PropertyRef. */
public class PropertyRefImpl implements PropertyRef {
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final int arity;

    public PropertyRefImpl(Class ownerClass, String name, String signature, int arity) {
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.arity = arity;
    }
}
