package unnamed;

/**
 * Ordinals follow declaration order; reordering changes ordinal() results.
 */
public enum SizeMode {
    SMALL,
    DEFAULT,
    DYNAMIC;
}
