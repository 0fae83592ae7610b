/*
 * Mutable holder for one texture's size, id, format and optional byte data, with public fields and
 * preset defaults.
 */
package com.ixdatia.recorder.entry;

public class TDTex2DInfo {
	// texture info
	public int width = 0;
	public int height = 0;
	public int textureId = -1;
	public byte[] data = null;
	public int format = 0;
}
