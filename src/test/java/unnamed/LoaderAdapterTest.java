package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderAdapterTest {
    final BytePool pool = new BytePool();
    final LoaderAdapter streams = new LoaderAdapter(2, new ImageDownsampler(List.of(), pool), pool);

    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void wrapsTheInnerDecodeWithTheResources() throws IOException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ModelDecoder inner = new ModelDecoder() {
            public boolean handles(Object model, DecodeOptions options) {
                return "yes".equals(model);
            }

            public DecodedResource decode(Object model, int width, int height, DecodeOptions options) {
                return "yes".equals(model) ? new DecodedResource(bitmap) : null;
            }
        };
        LoaderAdapter adapter = new LoaderAdapter(resources, inner);
        assertTrue(adapter.handles("yes", null));
        assertSame(bitmap, ((BitmapDrawable) adapter.decode("yes", 3, 3, null).get()).getBitmap());
        assertNull(adapter.decode("no", 3, 3, null));
    }

    @Test
    public void turnsAResourceUriIntoABitmapOfTheRequestedSize() throws IOException {
        LoaderAdapter adapter = new LoaderAdapter(1, new DrawableDecoder(RuntimeEnvironment.getApplication()), new BitmapCache());
        Uri uri = Uri.parse("android.resource://android/" + android.R.drawable.star_on);
        assertTrue(adapter.handles(uri, null));
        assertFalse(adapter.handles(Uri.parse("file:///x.png"), null));
        Bitmap bitmap = (Bitmap) adapter.decode(uri, 20, 10, null).get();
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }

    @Test(expected = ClassCastException.class)
    public void aNonUriModelIsRefused() {
        new LoaderAdapter(1, null, null).handles("android.resource://x/1", null);
    }

    @Test
    public void decodesAStreamDownToTheRequestedSize() throws IOException {
        Bitmap bitmap = (Bitmap) streams.decode(new ByteArrayInputStream(png(64, 32)), 16, 8, null).get();
        assertEquals(16, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        // The stream made here gave its buffer back.
        assertEquals(1, pool.arrays.size());
    }

    @Test
    public void aRecyclableStreamOfTheCallerIsLeftUnreleased() throws IOException {
        RecyclableStream stream = new RecyclableStream(new ByteArrayInputStream(png(4, 4)), pool);
        streams.decode(stream, 4, 4, null);
        assertTrue(pool.arrays.isEmpty());
    }

    @Test
    public void aFailedDecodePoolsAClearedCatchingStream() {
        CatchingStream.pool.clear();
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("disco");
            }
        };
        try {
            streams.decode(broken, 4, 4, null);
            fail();
        } catch (IOException e) {
            assertEquals("disco", e.getMessage());
        }
        CatchingStream pooled = (CatchingStream) CatchingStream.pool.peek();
        assertNull(pooled.error);
        assertNull(pooled.source);
    }
}
