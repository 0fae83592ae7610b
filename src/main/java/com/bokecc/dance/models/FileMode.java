package com.bokecc.dance.models;

import java.io.File;

public class FileMode implements Comparable<FileMode> {
	public File file;
	public long lasttime;

	private boolean mIsChecked;
	private boolean mIsShowMargin; // Header Footer、上下左右

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
	}

	public boolean isShowMargin() {
		return mIsShowMargin;
	}

	public void setShowMargin(boolean isShowMargin) {
		this.mIsShowMargin = isShowMargin;
	}

	// 按时间倒序
	@Override
	public int compareTo(FileMode another) {
		// A larger lasttime sorts first, so times 200 and 100 sort as 200, 100. Equal times return
		// 0.
		if (lasttime > another.lasttime)
			return -1;
		return lasttime < another.lasttime ? 1 : 0;
	}
}
