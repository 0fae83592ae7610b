/*
 * Gives recording code one eagerly created instance whose part operations all go to the
 * MediaFileManager singleton, so part count, total duration and deletions follow that manager's
 * list. The minimum and maximum durations are only stored and returned here. combineMediaFiles
 * passes the manager's current media paths, with the output path and listener, to
 * BackgroundRunner.
 */
package com.ixdatia.recorder.entry;

import android.util.Log;

import com.ixdatia.recorder.mediafile.BackgroundRunner;
import com.ixdatia.recorder.mediafile.MediaCombineListener;
import com.ixdatia.recorder.mediafile.MediaFileManager;

public class VideoPartsManager {
  private static final VideoPartsManager ourInstance = new VideoPartsManager();
  private final Boolean DEBUG_MODE = false;
  private String TAG = "VideoPartsManager";
  private int mMinDuration;
  private int mMaxDuration; //最长时长
  /**
   * Static and raised only by addPart, so it counts parts added rather than parts still held.
   */
  private static int mMediaFileCount;

  public static VideoPartsManager getInstance() {
    return ourInstance;
  }

  private VideoPartsManager() {
  }

  public long getDuration() {
    if (DEBUG_MODE) {
      Log.i(TAG, " getDuration" + MediaFileManager.getInstance().getTotalDuration());
    }
    return MediaFileManager.getInstance().getTotalDuration();
  }

  public void deleteAllPart() {
    MediaFileManager.getInstance().clearAll(false);
  }

  public void setMinDuration(int duration) {
    mMinDuration = duration;
  }

  public void setMaxDuration(int duration) {
    mMaxDuration = duration;
  }

  public int getMinDuration() {
    return mMinDuration;
  }

  public int getMaxDuration() {
    return mMaxDuration;
  }

  /**
   * Returns 0 when the manager has no list instead of failing on null.
   */
  public int getPartCount() {
    if (MediaFileManager.getInstance().getMediaFiles() != null) {
      return MediaFileManager.getInstance().getMediaFiles().size();
    } else {
      return 0;
    }
  }

  public void deletePart() {
    MediaFileManager.getInstance().removeLastMediaFile();
  }

  public void addPart(String filePath) {
    MediaFileManager.getInstance().addMediaFile(filePath, 10);
    mMediaFileCount++;
  }

  public void combineMediaFiles(String videoPath, MediaCombineListener.MergeListener
      mergeListener) {
    BackgroundRunner.getInstance().runInBackground(MediaFileManager.getInstance()
        .getMediaPaths(), videoPath, mergeListener);
  }
}
