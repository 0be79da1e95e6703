package unnamed;

/** Options of one decode; none are set by default. */
public class DecodeOptions {
}
