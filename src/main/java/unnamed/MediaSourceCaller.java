package unnamed;

/** A caller of a media source, told of each new timeline. */
public interface MediaSourceCaller {
    void onSourceInfoRefreshed(BaseMediaSource source, Timeline timeline);
}
