/*
 * Declares native routines that fill the int array out from a YUV buffer of the given size.
 */
package com.ixdatia.recorder.filter;

public class GPUImageNativeLibrary {
    public native static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
    public native static void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
