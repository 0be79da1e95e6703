package unnamed;

/** Handed in by the caller of a media source. */
public interface Allocator {
}
