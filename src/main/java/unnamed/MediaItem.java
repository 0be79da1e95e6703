package unnamed;

/** A media source's MediaItem, passed through as it is. */
public class MediaItem {
}
