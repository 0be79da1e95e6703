package unnamed;

/** A media source's Timeline, passed through as it is. */
public class Timeline {
}
