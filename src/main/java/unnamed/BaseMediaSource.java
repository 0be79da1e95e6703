package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks callers in two sets: callbacks holds every prepared caller, enabledCallbacks those
 * currently enabled. onEnabled and onDisabled fire only when the enabled set changes between empty
 * and non-empty.
 */
public abstract class BaseMediaSource {
    public final ArrayList callbacks = new ArrayList(1);
    public final HashSet enabledCallbacks = new HashSet(1);
    public final EventDispatcher eventDispatcher = new EventDispatcher(new CopyOnWriteArrayList(), 0, null);
    public final DrmEventDispatcher drmEventDispatcher = new DrmEventDispatcher(new CopyOnWriteArrayList(), 0, null);
    public Looper playbackLooper;
    public Timeline timeline;
    public PlayerId playerId;

    /**
     * Disables a caller. onDisabled runs only when this removes the last enabled caller, and
     * removing an unknown caller changes nothing.
     */
    public final void removeEventListener(MediaSourceCaller sourceListener) {
        boolean wasEnabled = !this.enabledCallbacks.isEmpty();
        this.enabledCallbacks.remove(sourceListener);
        if (wasEnabled && this.enabledCallbacks.isEmpty()) {
            onDisabled();
        }
    }

    public final void removeMediaEventListener(MediaSourceEventListener mediaEventListener) {
        // The copy-on-write iterator walks a snapshot, so removing inside the loop is allowed.
        // Entries match by identity, and every entry for the listener is removed.
        CopyOnWriteArrayList listeners = this.eventDispatcher.listeners;
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            MediaListenerEntry entry = (MediaListenerEntry) it.next();
            if (entry.listener == mediaEventListener) {
                listeners.remove(entry);
            }
        }
    }

    public final void removeDrmEventListener(DrmEventListener drmListener) {
        // Removes by identity, the same way as media listeners.
        CopyOnWriteArrayList listeners = this.drmEventDispatcher.listeners;
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            DrmListenerEntry entry = (DrmListenerEntry) it.next();
            if (entry.listener == drmListener) {
                listeners.remove(entry);
            }
        }
    }

    public void onDisabled() {
    }

    public void onEnabled() {
    }

    public final void enable(MediaSourceCaller sourceListener) {
        // Requires an earlier prepareSource; a null looper throws here.
        Objects.requireNonNull(this.playbackLooper);
        boolean wasEmpty = this.enabledCallbacks.isEmpty();
        this.enabledCallbacks.add(sourceListener);
        if (wasEmpty) {
            onEnabled();
        }
    }

    public abstract MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long startPositionUs);

    public final EventDispatcher createEventDispatcher(MediaPeriodId mediaPeriodId) {
        // The new dispatcher shares the listener list, so later additions and removals reach it
        // too.
        return new EventDispatcher(this.eventDispatcher.listeners, 0, mediaPeriodId);
    }

    public abstract MediaItem getMediaItem();

    public Timeline getTimeline() {
        return null;
    }

    public boolean isSingleWindow() {
        return true;
    }

    public abstract void maybeThrowSourceInfoRefreshError();

    /**
     * Every caller must use the looper of the thread that first prepared the source. The first
     * caller starts preparation and is enabled. Later callers are enabled and given the timeline
     * at once if one exists; otherwise they wait for refreshSourceInfo.
     */
    public final void prepareSource(MediaSourceCaller sourceListener, TransferListener mediaTransferListener, PlayerId playerId) {
        boolean validLooper = true;
        Looper myLooper = Looper.myLooper();
        Looper looper = this.playbackLooper;
        if (looper != null && looper != myLooper) {
            validLooper = false;
        }
        Checks.checkArgument(validLooper);
        this.playerId = playerId;
        Timeline timeline = this.timeline;
        this.callbacks.add(sourceListener);
        if (this.playbackLooper == null) {
            this.playbackLooper = myLooper;
            this.enabledCallbacks.add(sourceListener);
            prepareSourceInternal(mediaTransferListener);
        } else if (timeline != null) {
            enable(sourceListener);
            sourceListener.onSourceInfoRefreshed(this, timeline);
        }
    }

    public abstract void prepareSourceInternal(TransferListener mediaTransferListener);

    /**
     * Caches the timeline for later callers and notifies every prepared caller, enabled or not.
     */
    public final void refreshSourceInfo(Timeline newTimeline) {
        this.timeline = newTimeline;
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((MediaSourceCaller) it.next()).onSourceInfoRefreshed(this, newTimeline);
        }
    }

    /**
     * The last caller resets all state, so the source can be prepared again, even on another
     * looper. Any other caller is only disabled.
     */
    public final void releaseSource(MediaSourceCaller sourceListener) {
        this.callbacks.remove(sourceListener);
        if (this.callbacks.isEmpty()) {
            this.playbackLooper = null;
            this.timeline = null;
            this.playerId = null;
            this.enabledCallbacks.clear();
            releaseSourceInternal();
            return;
        }
        removeEventListener(sourceListener);
    }

    public abstract void releaseSourceInternal();

    public abstract void releasePeriod(MediaPeriod mediaPeriod);

    public boolean supportsMediaItem(MediaItem mediaItem) {
        return false;
    }

    public void updateMediaItem(MediaItem mediaItem) {
    }
}
