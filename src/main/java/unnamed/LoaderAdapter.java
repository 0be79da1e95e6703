package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Covers three cases selected by kind. 0 wraps a ModelDecoder and attaches Resources. 1 turns
 * android.resource Uris into bitmaps. Any other value decodes an InputStream with an
 * ImageDownsampler.
 */
public final class LoaderAdapter implements ModelDecoder {
    public final int kind;
    public final Object context;
    public final Object loader;

    @Override
    public boolean handles(Object model, DecodeOptions options) {
        switch (kind) {
            case 0:
                return ((ModelDecoder) loader).handles(model, options);
            case 1:
                // The model is cast without a check, so a non-Uri model throws ClassCastException.
                return "android.resource".equals(((Uri) model).getScheme());
            default:
                return true;
        }
    }

    @Override
    public DecodedResource decode(Object model, int width, int height, DecodeOptions options) throws IOException {
        switch (kind) {
            case 0: {
                DecodedResource resource = ((ModelDecoder) loader).decode(model, width, height, options);
                // A null inner result stays null instead of being wrapped.
                return resource != null ? new ImageResource((Resources) context, resource) : null;
            }
            case 1: {
                Uri uri = (Uri) model;
                DecodedResource resource = ((DrawableDecoder) loader).decodeDrawable(uri, options);
                if (resource != null) {
                    return DrawableConverter.toBitmap((BitmapCache) context, (Drawable) ((DrawableResource) resource).get(), width, height);
                }
                return null;
            }
            default: {
                InputStream inputStream = (InputStream) model;
                RecyclableStream stream;
                boolean ownsStream;
                // A stream that is already a RecyclableStream is used as is and left to its owner.
                // Only a wrapper created here is released below.
                if (inputStream instanceof RecyclableStream) {
                    stream = (RecyclableStream) inputStream;
                    ownsStream = false;
                } else {
                    ownsStream = true;
                    stream = new RecyclableStream(inputStream, (BytePool) context);
                }
                ArrayDeque pool = CatchingStream.pool;
                CatchingStream catchingStream;
                // The pool is static and shared, so every poll and offer holds its lock.
                synchronized (pool) {
                    catchingStream = (CatchingStream) pool.poll();
                }
                if (catchingStream == null) {
                    catchingStream = new CatchingStream();
                }
                catchingStream.source = stream;
                MarkingStream markingStream = new MarkingStream(catchingStream);
                StreamCallbacks callbacks = new StreamCallbacks(stream, catchingStream);
                try {
                    ImageDownsampler downsampler = (ImageDownsampler) loader;
                    return downsampler.decode(new StreamImageReader(markingStream, downsampler.parsers, downsampler.arrayPool), width, height, options, callbacks);
                } finally {
                    // Clearing the source and error before pooling keeps this decode's state from
                    // reaching the next user. This runs even when decoding throws.
                    catchingStream.error = null;
                    catchingStream.source = null;
                    synchronized (pool) {
                        pool.offer(catchingStream);
                    }
                    if (ownsStream) {
                        stream.release();
                    }
                }
            }
        }
    }

    public LoaderAdapter(int kind, Object loader, Object context) {
        this.kind = kind;
        this.loader = loader;
        this.context = context;
    }

    /**
     * Same as kind 0, with resources as the context.
     */
    public LoaderAdapter(Resources resources, ModelDecoder adapter) {
        this.kind = 0;
        this.context = resources;
        this.loader = adapter;
    }
}
