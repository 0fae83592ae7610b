/*
 * Callback set for one TDIImageCompressor run. Each method receives the compressor instance, plus
 * the compressed File on success or the Throwable on error.
 */
package com.ixdatia.recorder.api;

import java.io.File;

public interface ImageCompressorListener {

    void onStart(TDIImageCompressor proc);

    void onSuccess(TDIImageCompressor proc, File compressImage);

    void onError(TDIImageCompressor proc, Throwable e);
}
