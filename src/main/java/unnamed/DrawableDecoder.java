package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/** Loads the drawable that an android.resource Uri names, by id or by type and name. */
public class DrawableDecoder {
    public final Context context;

    public DrawableDecoder(Context context) {
        this.context = context;
    }

    public DrawableResource decodeDrawable(Uri uri, DecodeOptions options) {
        List<String> segments = uri.getPathSegments();
        int id = segments.size() == 1 ? Integer.parseInt(segments.get(0))
                : context.getResources().getIdentifier(segments.get(1), segments.get(0), uri.getAuthority());
        return id == 0 ? null : new DrawableResource(context.getResources().getDrawable(id, context.getTheme()));
    }
}
