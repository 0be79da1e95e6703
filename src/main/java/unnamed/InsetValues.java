package unnamed;

/** Inset amounts; NONE is no inset. */
public final class InsetValues {
    public static final InsetValues NONE = new InsetValues();
}
