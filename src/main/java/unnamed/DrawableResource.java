package unnamed;

import android.graphics.drawable.Drawable;

/** A decoded Drawable. */
public class DrawableResource extends DecodedResource {
    public DrawableResource(Drawable drawable) {
        super(drawable);
    }
}
