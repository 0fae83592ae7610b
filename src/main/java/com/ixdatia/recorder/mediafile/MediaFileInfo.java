/*
 * Holds one media file's path and duration; delete can remove the file on disk and then resets
 * both fields.
 */
package com.ixdatia.recorder.mediafile;

import com.ixdatia.recorder.utils.FileUtils;

import java.io.Serializable;

public class MediaFileInfo implements Serializable {
	public String mediaPath;
	public long duration;
	
	public void delete(boolean deleteFlag) {
		if (deleteFlag) {
			FileUtils.deleteFile(mediaPath);
		}
		// The fields are reset whatever deleteFlag is, so even when the file is kept, the info is
		// emptied.
		duration = 0;
		mediaPath = null;
	}

	public long getDuration() {
		return duration;
	}
	public String getMediaPath() {
		return mediaPath;
	}
}
