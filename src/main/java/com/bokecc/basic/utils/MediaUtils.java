/*
 * Scans the device media store for local audio and video files, wraps each accepted row in an
 * Mp3Rank, and offers helpers to start a media scan, format durations and reject unusable videos.
 * queryMp3s and queryVideos each run one ContentResolver query, filter the rows by path, type or
 * duration, and close the cursor in a finally block. queryVideos also stores the newest accepted
 * video's modification time in AppPrefs, under a key chosen by the limit passed in. formatDuration
 * supplies the display duration for queryVideos, and isInvalidVideo combines a file-size check
 * with stream figures from TDMediaInfo.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：手机媒体资源
 */
public class MediaUtils {
    // mp3
    public static List<Mp3Rank> queryMp3s(Context context) {
        // Reads external audio rows sorted by title key and keeps only .mp3, .MP3 and .aac paths.
        // The result is never null: a failed query gives an empty list.
        String[] mediaColumns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.IS_MUSIC
        };

        // A failed query is only printed and leaves cursor null, so the loop below is skipped.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mediaColumns, null, null, MediaStore.Audio.Media.TITLE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Mp3Rank> mp3s = new ArrayList<Mp3Rank>();

        try {
            if (cursor != null) {
                // The cursor starts before the first row, so calling moveToNext once per counted
                // row visits each row exactly once.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToNext();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); // 音乐id

                    String title = cursor.getString((cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE))); // 音乐标题

                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)); // 文件路径
                    String extName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)); // MIME 类型
                    int isMusic = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)); // 是否为音乐
                    // The suffix match is case-sensitive except for the two .mp3 spellings, so a
                    // name such as "a.Mp3" or "a.AAC" is excluded.
                    if (path.endsWith(".mp3") || path.endsWith(".MP3") || path.endsWith(".aac")) {
                        Mp3Rank mp3 = new Mp3Rank();
                        mp3.path = path;
                        mp3.ument_action = "本地舞曲";
                        // The item is added before its name is set; since the list holds the same
                        // object, the name assigned below still shows up in the list.
                        mp3s.add(mp3);
                        // The display name is the file name without its extension, e.g.
                        // "/sdcard/music/song.mp3" gives "song".
                        mp3.name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        // Inside either app mp3 directory, a name with exactly three
                        // underscore-separated parts is reduced to its middle part, e.g.
                        // "12_Song_abc" becomes "Song"; "a_b" or "a_b_c_d" stay unchanged.
                        if ((path.contains(FileUtils2.getMp3Dir())
                                || path.contains(FileUtils2.getGameVideoMp3Dir()))
                                && mp3.name.contains("_")
                                && mp3.name.split("_").length == 3) {
                            mp3.name = mp3.name.split("_")[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception on any row ends the scan, but rows already gathered are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("Main", "size :" + mp3s.size());
        return mp3s;
    }

    // video
    public static List<Mp3Rank> queryVideos(Context context) {
        // Integer.MAX_VALUE means no count limit, and it also selects the album preference key in
        // the overload.
        return queryVideos(context, Integer.MAX_VALUE);
    }

    /**
     * Unlike queryMp3s, this returns null when the query throws or yields no cursor, and an empty
     * or partial list otherwise. Rows come newest first by DATE_MODIFIED.
     */
    public static List<Mp3Rank> queryVideos(Context context, int limit) {
        List<Mp3Rank> infos = new ArrayList<Mp3Rank>();
        String[] mediaColumns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED
        };
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null,
                    null, MediaStore.Video.Media.DATE_MODIFIED + "  DESC");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                // index counts only accepted videos, so the limit and the first-item check both
                // refer to accepted entries, not raw rows.
                int index = 0;
                do {
                    Mp3Rank info = new Mp3Rank();
                    int index_id = cursor
                            .getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)); // id
                    info.path = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)); // 文件路径
                    info.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String displayname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)); // 显示名
                    info.mimetype = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    info.lduration = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)); // 时长
                    info.duration = formatDuration(info.lduration);
                    info.vWidth = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)); // 视频宽度

                    info.vHeight = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)); // 视频高度

                    info.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)); // 文件大小

                    info.datetime = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)); // 修改时间

                    AppLogger.info("MediaUtil", " info.mimetype = " + info.mimetype);
                    //过滤掉ts格式的视频
                    if (info.mimetype == null || !info.mimetype.equals("video/mp2ts")) {
                        //大于4s，不超过15分钟的视频
                        if (info.lduration > 4000 && !TextUtils.isEmpty(info.path) && !info.path.contains("CCDownload")
                                && info.lduration <= 15 * 60 * 1000) {
                            infos.add(info);
                            Log.d("Main", "index : " + index + " name :" + info.name + " path ： " + info.path + " info.duration : " + info.duration
                                    + "  info.vWidth：" + info.vWidth + "*" + info.vHeight + " size ： " + info.size
                                    + " datetime : " + info.datetime);
                            // Only the first accepted row, which is the newest because of the sort
                            // order, is saved. Limit 3 writes KEY_MEDIA_VIDEO_DATE_MODIFIED,
                            // Integer.MAX_VALUE writes KEY_MEDIA_ALBUM_VIDEO_DATE_MODIFIED, and
                            // any other limit writes nothing.
                            if (index == 0) {
                                if (limit == 3) {
                                    AppPrefs.setLongByKey(GlobalApplication.getAppContext(), info.datetime, "KEY_MEDIA_VIDEO_DATE_MODIFIED");
                                } else if (limit == Integer.MAX_VALUE) {
                                    AppPrefs.setLongByKey(GlobalApplication.getAppContext(), info.datetime, "KEY_MEDIA_ALBUM_VIDEO_DATE_MODIFIED");
                                }
                            }
                            index++;
                        }
                    }
                    // Stops as soon as limit videos are accepted, so limit 3 returns at most three
                    // entries.
                    if (index >= limit) {
                        break;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether or not a row threw, and the rows gathered so far are
            // returned.
            cursor.close();
        }

        return infos;
    }


    public static void scanFiles(Context context, String[] filePathArr) {
        // Same scan with no completion callback.
        scanFiles(context, filePathArr, null);
    }

    public static void scanFiles(Context context, String[] filePathArr,
                                 MediaScannerConnection.OnScanCompletedListener listener) {
        // A null or empty array returns at once, and the listener is not called.
        if (filePathArr == null || filePathArr.length == 0) {
            return;
        }
        // On API 16 and above the media scanner is asked to scan the paths. Below that nothing is
        // scanned, and the listener is called right away with a null path and null Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MediaScannerConnection.scanFile(context, filePathArr, null, listener);
        } else if (listener != null) {
            listener.onScanCompleted(null, null);
        }
    }


    /**
     * 将时长 毫秒转换为 分钟:秒
     * 00:00
     */
    public static String formatDuration(long time) {
        // Minutes are zero-padded to two digits, and seconds come from the first two digits of the
        // remainder padded to five. Example: 125430 ms gives minutes 2 ("02") and remainder 5430,
        // which becomes "05430" and then "05", so the result is "02:05". A remainder of 0 gives
        // "00000" and then "00".
        long media_min = time / (1000 * 60);
        String media_min_str = "" + media_min;
        long media_msec = time % (1000 * 60);
        String media_msec_str = "" + media_msec;
        if (media_min_str.length() < 2) {
            media_min_str = "0" + media_min;
        } else {
            media_min_str = "" + media_min;
        }

        if (media_msec_str.length() == 4) {
            media_msec_str = "0" + media_msec;
        } else if (media_msec_str.length() == 3) {
            media_msec_str = "00" + media_msec;
        } else if (media_msec_str.length() == 2) {
            media_msec_str = "000" + media_msec;
        } else if (media_msec_str.length() == 1) {
            media_msec_str = "0000" + media_msec;
        }

        // Keeping only the first two of five digits turns the millisecond remainder into whole
        // seconds, e.g. 59999 becomes "59".
        media_msec_str = "" + media_msec_str.trim().substring(0, 2);
        return media_min_str + ":" + media_msec_str;
    }

    /**
     * Returns true for an empty path, for a file under 100 KB (102400 bytes), or for stream
     * figures below the thresholds below. A size read that throws leaves 0 and so counts as
     * invalid.
     */
    public static boolean isInvalidVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        long fileSize = 0;
        try {
            fileSize = FileUtils2.getSingleFileSize(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileSize < 100 * 1024) {
            return true;
        }
        TDMediaInfo info = new TDMediaInfo(path, false);
        try {
            // When the media info cannot be prepared, the file is not marked invalid; only a
            // readable stream with low figures is rejected.
            if (!info.prepare()) {
                return false;
            }
            if (info.vBitRate < 10) {
                return true;
            }
            if (info.vFrameRate < 2) {
                return true;
            }
            if (info.vDuration < 1) {
                return true;
            }
            if (info.vTotalFrames < 10) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
