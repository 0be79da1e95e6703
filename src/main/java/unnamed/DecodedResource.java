package unnamed;

/** What a decode gives: a Bitmap or a Drawable. */
public class DecodedResource {
    public final Object value;

    public DecodedResource(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
