package unnamed;

/** A media source's PlayerId, passed through as it is. */
public class PlayerId {
}
