package unnamed;

import android.graphics.Bitmap;

/** Gives the bitmaps that decodes draw into. */
public class BitmapCache {
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
