package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class DrawableConverter {
    /** Draws the drawable into a bitmap of the given size. */
    public static DecodedResource toBitmap(BitmapCache cache, Drawable drawable, int width, int height) {
        Bitmap bitmap = cache.get(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new DecodedResource(bitmap);
    }
}
