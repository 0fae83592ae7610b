package com.ixdatia.recorder.compressor;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image to compress: a way to open its bytes and the path it came from.
 */
public interface ImageSource {
    InputStream open() throws IOException;

    String getPath();
}
