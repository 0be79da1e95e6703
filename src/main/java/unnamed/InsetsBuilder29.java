package unnamed;

/** Builds the insets from API 29 on. */
public class InsetsBuilder29 extends InsetsBuilder20 {
}
