package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Decodes an image stream into a bitmap, skipping pixels by powers of two down to the requested size. */
public class ImageDownsampler {
    public final List parsers;
    public final BytePool arrayPool;

    public ImageDownsampler(List parsers, BytePool arrayPool) {
        this.parsers = parsers;
        this.arrayPool = arrayPool;
    }

    public DecodedResource decode(StreamImageReader reader, int width, int height, DecodeOptions options, StreamCallbacks callbacks) throws IOException {
        InputStream stream = reader.stream;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        stream.mark(1 << 20);
        BitmapFactory.decodeStream(stream, null, bounds);
        stream.reset();
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / (decode.inSampleSize * 2) >= width && bounds.outHeight / (decode.inSampleSize * 2) >= height) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decode);
        callbacks.onDecodeComplete();
        if (bitmap == null) {
            throw new IOException("imagem ilegível");
        }
        return new DecodedResource(bitmap);
    }
}
