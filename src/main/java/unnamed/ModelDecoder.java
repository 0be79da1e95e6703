package unnamed;

import java.io.IOException;

/** Decodes a model (a Uri, a stream) into a resource of the requested size. */
public interface ModelDecoder {
    boolean handles(Object model, DecodeOptions options);

    DecodedResource decode(Object model, int width, int height, DecodeOptions options) throws IOException;
}
