package unnamed;

/** Builds the insets from API 31 on. */
public class InsetsBuilder31 extends InsetsBuilder30 {
}
