/*
 * Builder-style contract for compressing images. Every method returns the compressor, so calls can
 * chain and end with execute(), which returns it too. Input can be a path, File, Uri, raw List or
 * ImageSource, and the output goes under a directory string. The ImageCompressorListener methods
 * receive this compressor type, so one listener can tell runs apart.
 */
package com.ixdatia.recorder.api;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.ixdatia.recorder.compressor.ImageSource;

import java.io.File;
import java.util.List;

public interface TDIImageCompressor{
    TDIImageCompressor setInputImage(@NonNull String path);

    TDIImageCompressor setInputImage(@NonNull File imageFile);

    TDIImageCompressor setInputImage(@NonNull Uri imageUri);

    /**
     * The List is a raw type, so its element type is not checked at compile time.
     */
    TDIImageCompressor setInputImage(@NonNull List sourceList);

    TDIImageCompressor setInputImage(@NonNull ImageSource src);

    TDIImageCompressor setOutputDir(@NonNull String dir);

    TDIImageCompressor setLeastCompressSizeKB(int leastCompressSizeKB);

    TDIImageCompressor setCompressListener(ImageCompressorListener listener);

    TDIImageCompressor isKeepAlpha(boolean k);

    TDIImageCompressor execute();
}
