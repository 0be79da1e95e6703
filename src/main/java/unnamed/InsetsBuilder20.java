package unnamed;

/** Builds the insets from API 20 on; the later builders extend it. */
public class InsetsBuilder20 {
    public WindowInsetsWrapper build() {
        return new WindowInsetsWrapper();
    }
}
