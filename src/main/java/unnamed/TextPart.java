package unnamed;

/** A piece of text that is appended to a StringBuilder as it is. */
public class TextPart {
    public final String text;

    public TextPart(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
