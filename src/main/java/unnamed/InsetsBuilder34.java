package unnamed;

/** Builds the insets from API 34 on. */
public class InsetsBuilder34 extends InsetsBuilder31 {
}
