package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A decoded Bitmap given as a BitmapDrawable of the Resources. */
public class ImageResource extends DecodedResource {
    public final Resources resources;

    public ImageResource(Resources resources, DecodedResource bitmap) {
        super(bitmap);
        this.resources = resources;
    }

    @Override
    public Object get() {
        return new BitmapDrawable(resources, (Bitmap) ((DecodedResource) value).get());
    }
}
