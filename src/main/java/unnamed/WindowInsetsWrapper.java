package unnamed;

/** The insets object; its impl answers for it. */
public class WindowInsetsWrapper {
    public final WindowInsetsCompat impl = new WindowInsetsCompat(this);
}
