package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMediaSourceTest {
    static class Source extends BaseMediaSource {
        int prepared, released, enabled, disabled;

        public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
            return null;
        }

        public MediaItem getMediaItem() {
            return null;
        }

        public void maybeThrowSourceInfoRefreshError() {
        }

        public void prepareSourceInternal(TransferListener listener) {
            prepared++;
        }

        public void releaseSourceInternal() {
            released++;
        }

        public void releasePeriod(MediaPeriod period) {
        }

        public void onEnabled() {
            enabled++;
        }

        public void onDisabled() {
            disabled++;
        }
    }

    static class Caller implements MediaSourceCaller {
        final List<Timeline> timelines = new ArrayList<>();

        public void onSourceInfoRefreshed(BaseMediaSource source, Timeline timeline) {
            timelines.add(timeline);
        }
    }

    @Test
    public void callerLifecycle() {
        Source source = new Source();
        Caller first = new Caller();
        Caller second = new Caller();
        source.prepareSource(first, null, new PlayerId());
        assertEquals(1, source.prepared);
        Timeline timeline = new Timeline();
        source.refreshSourceInfo(timeline);
        assertEquals(List.of(timeline), first.timelines);
        source.prepareSource(second, null, null);
        assertEquals(List.of(timeline), second.timelines);
        assertEquals(1, source.prepared);
        assertEquals(2, source.enabledCallbacks.size());

        source.releaseSource(first);
        source.removeEventListener(second);
        source.removeEventListener(second);
        assertEquals(1, source.disabled);
        source.enable(second);
        assertEquals(1, source.enabled);

        source.releaseSource(second);
        assertEquals(1, source.released);
        assertNull(source.playbackLooper);
        assertNull(source.timeline);
        assertTrue(source.enabledCallbacks.isEmpty());
    }

    @Test
    public void aSecondLooperIsRefused() throws Exception {
        Source source = new Source();
        source.prepareSource(new Caller(), null, null);
        Throwable[] thrown = new Throwable[1];
        Thread other = new Thread(() -> {
            try {
                source.prepareSource(new Caller(), null, null);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        other.start();
        other.join();
        assertTrue(thrown[0] instanceof IllegalArgumentException);
    }

    @Test
    public void listenersAreSharedAndRemovedByIdentity() {
        Source source = new Source();
        MediaSourceEventListener media = new MediaSourceEventListener() {
        };
        DrmEventListener drm = new DrmEventListener() {
        };
        MediaPeriodId period = new MediaPeriodId();
        EventDispatcher dispatcher = source.createEventDispatcher(period);
        assertSame(period, dispatcher.mediaPeriodId);
        source.eventDispatcher.listeners.add(new MediaListenerEntry(media));
        source.eventDispatcher.listeners.add(new MediaListenerEntry(new MediaSourceEventListener() {
        }));
        source.drmEventDispatcher.listeners.add(new DrmListenerEntry(drm));
        assertEquals(2, dispatcher.listeners.size());
        source.removeMediaEventListener(media);
        source.removeDrmEventListener(drm);
        assertEquals(1, dispatcher.listeners.size());
        assertTrue(source.drmEventDispatcher.listeners.isEmpty());
    }
}
