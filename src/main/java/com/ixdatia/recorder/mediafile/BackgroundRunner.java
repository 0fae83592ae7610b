/*
 * Starts a media merge off the caller's thread by building a MediaCombineListener from the given
 * paths, output path and listener and calling its merge.
 */
package com.ixdatia.recorder.mediafile;

import java.util.List;

public class BackgroundRunner {

	private static BackgroundRunner inst;

	public static BackgroundRunner getInstance() {

		if (inst == null) {
			inst = new BackgroundRunner();
		}
		return inst;
	}

	public void runInBackground(final List<String> paths, final String mergePath, final MediaCombineListener.MergeListener listener) {
		// A new thread is started on each call and never joined, so this returns at once and
		// several merges can run at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
                MediaCombineListener combineListener = new MediaCombineListener(paths, mergePath, listener);
                combineListener.merge();
			}
		}).start();
	}
}
