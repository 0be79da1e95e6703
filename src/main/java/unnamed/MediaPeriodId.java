package unnamed;

/** A media source's MediaPeriodId, passed through as it is. */
public class MediaPeriodId {
}
