package unnamed;

/** Builds the insets from API 30 on. */
public class InsetsBuilder30 extends InsetsBuilder29 {
}
