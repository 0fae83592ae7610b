/*
 * Keeps one shared, ordered list of MediaFileInfo entries, appends new ones at the end, and offers
 * totals, index lookups, path lists and removals. Removal and clearing also reset each entry
 * through MediaFileInfo.delete and can delete the file on disk, so entries that callers still hold
 * are emptied too.
 */
package com.ixdatia.recorder.mediafile;

import com.ixdatia.recorder.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class MediaFileManager {
	private static MediaFileManager instance;
	private LinkedList<MediaFileInfo> mediaFiles = new LinkedList<>();

	public static MediaFileManager getInstance() {
		if (instance == null) {
			instance = new MediaFileManager();
		}
		return instance;
	}

	public long getTotalDuration() {
		long dur = 0;
		if (mediaFiles != null) {
			for (MediaFileInfo v : mediaFiles) {
				dur += v.getDuration();
			}
		}
		return dur;
	}

	/**
	 * The int duration is widened to long, and entries are appended, so the list keeps insertion
	 * order.
	 */
	public void addMediaFile(String mediaPath, int duration) {
		if (mediaFiles == null) {
			mediaFiles = new LinkedList<>();
		}
		MediaFileInfo mf = new MediaFileInfo();
		mf.mediaPath = mediaPath;
		mf.duration = duration;
		mediaFiles.add(mf);
	}



	public void removeMediaFile(MediaFileInfo mf, boolean deleteFlag) {
		if (mediaFiles != null) {
			mediaFiles.remove(mf);
		}
		if (mf != null) {
			mf.delete(deleteFlag);
			mediaFiles.remove(mf);
		}
	}

	/**
	 * 删除最后一个视频试下文件
	 */
	public void removeLastMediaFile() {
		if (mediaFiles == null) {
			return;
		}
		// On an empty list the index is -1, so getMediaFile returns null and removeMediaFile
		// resets no entry.
		MediaFileInfo mf = getMediaFile(mediaFiles.size() - 1);
		removeMediaFile(mf, true);
	}

	public MediaFileInfo getMediaFile(int index) {
		// Out-of-range indices, including -1 for an empty list, return null instead of throwing.
		if (index < 0 || index >= mediaFiles.size()) {
			return null;
		}
		return mediaFiles.get(index);
	}

	/**
	 * 清空列表
	 * @param deleteFlag 为 true 时同时删除文件
	 */
	public void clearAll(boolean deleteFlag) {
		if (mediaFiles != null) {
			for (MediaFileInfo v : mediaFiles) {
				if (v == null) {
					continue;
				}
				LogUtils.d("MediafilesManager", "delete file=" + v.getMediaPath());
				// Entries are reset even when deleteFlag is false; only the file on disk is kept.
				v.delete(deleteFlag);
			}
			mediaFiles.clear();
		}
	}
	public void deleteAll() {
		clearAll(true);
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it act on this manager's
	 * state.
	 */
	public LinkedList<MediaFileInfo> getMediaFiles() {
		return mediaFiles;
	}

	public MediaFileInfo getLastMediaFile() {
		try {
			// On an empty list getLast throws, and that is turned into a null result.
			return mediaFiles.getLast();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * 返回视频路径
	 */
	public List<String> getMediaPaths() {
		if (mediaFiles == null || mediaFiles.isEmpty()) {
			return new ArrayList<>();
		}
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < mediaFiles.size(); ++i) {
			MediaFileInfo fi = mediaFiles.get(i);
			// Index i always equals the current size of paths, so this appends; an entry already
			// reset by delete adds a null path.
			paths.add(i, fi.getMediaPath());
		}
		return paths;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		if (mediaFiles != null) {
			strBuf.append("[" + mediaFiles.size() + "]");
			for (MediaFileInfo v : mediaFiles) {
				// Two entries give, for example, "[2]a.mp4:1000\nb.mp4:500\n".
				strBuf.append(v.mediaPath + ":" + v.duration + "\n");
			}
		}
		return strBuf.toString();
	}
}
