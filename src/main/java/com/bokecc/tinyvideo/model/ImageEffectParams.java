package com.bokecc.tinyvideo.model;

/**
 * Parameters of one image effect handed to the native filter (NdkUtils.filterProcessing); the
 * native side reads them, no Java code sets any.
 */
public class ImageEffectParams {
}
