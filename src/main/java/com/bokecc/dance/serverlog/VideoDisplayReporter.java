/*
 * Reports which videos in a ListView the user has actually seen, for the standard behaviour log.
 * reportDisplay turns the list's first and last visible positions into a range of data indices and
 * trims edge rows that show no more than a third of their height. sendVideoDisplay then joins the
 * fields of the newly shown videos into comma-separated strings and passes them to
 * UserDisplayLogger. A static map, keyed by the caller's simple class name and shared by every
 * instance, holds the videos of the last reported range, so videos still on screen are not logged
 * twice. clearDisplayCache drops that entry.
 */
package com.bokecc.dance.serverlog;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.task.UserDisplayLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 用户标准行为日志中的video展现
 */
public class VideoDisplayReporter {
    private String logTag = getClass().getSimpleName();

    /**
     * Maps a caller's simple class name to the videos of its last reported range. Two callers
     * whose classes share a simple name share one entry.
     */
    private static HashMap<String, List<TDVideoModel>> displayCache = new HashMap<>();

    public VideoDisplayReporter() {
    }

    /**
     * index and lastVisibleItem are ListView positions, which count header rows, and subtracting
     * headerCount turns them into dataList indices. Example: index 2, lastVisibleItem 7,
     * headerCount 1 gives start 1 and last 6. If the top row is mostly hidden, start becomes 2. If
     * the bottom row is mostly hidden, last becomes 5. The range is then clamped to 0..size-1, and
     * an empty range returns without logging.
     */
    public void reportDisplay(@NonNull Object caller, ListView listView, String pageId,
                              String source, List<TDVideoModel> dataList, int index,
                              int lastVisibleItem, int headerCount, String traceSource, String traceId) {
        try {
            if (dataList != null && !dataList.isEmpty() && listView != null) {
                AppLogger.debug(logTag, "sendUserDisplay: preStart:" + index + ",preLast:" + lastVisibleItem + "，headerCount：" + headerCount);
                int start = index - headerCount;
                int last = lastVisibleItem - headerCount;
                // Child 0 is the topmost visible row, which may be a header.
                if (!isViewHalfVisible(listView.getChildAt(0))){
                    start++;
                }
                // The bottom row is checked only when lastVisibleItem is a data or header row and
                // not past them. Its child index is lastVisibleItem - index because ListView
                // children are numbered from the first visible position.
                if (lastVisibleItem < dataList.size() + headerCount){
                    if (!isViewHalfVisible(listView.getChildAt(lastVisibleItem - index))){
                        last--;
                    }
                }
                // Header rows give negative indices and footer rows give indices past the end of
                // dataList, so both ends are clamped.
                if (start < 0) {
                    start = 0;
                }
                if (last < 0) {
                    last = 0;
                }
                if (last >= dataList.size()) {
                    last = dataList.size() - 1;
                }

                AppLogger.debug(logTag, "sendUserDisplay: start:" + start + ",last:" + last);
                // This happens, for example, when one partly visible row is trimmed from both
                // ends.
                if (last < start) {
                    return;
                }
                String objClsName = caller.getClass().getSimpleName();
                // 用于缓存，已经展现过的视频信息，去掉重复展现
                List<TDVideoModel> previous = displayCache.get(objClsName);
                // 如果没有缓存，新建一个
                if (previous == null) {
                    // A new list is stored only after the call, and only if sendVideoDisplay left
                    // it non-empty. An existing cached list is refilled in place.
                    previous = new ArrayList<>();
                }
                // A non-empty traceId is wrapped in a SearchLog, which sendVideoDisplay later
                // fills with recsid and strategyid.
                if (!TextUtils.isEmpty(traceId)) {
                    SearchLog searchLog = new SearchLog();
                    searchLog.setTraceid(traceId);
                    sendVideoDisplay(dataList, previous, start, last, source, pageId,
                            traceSource, searchLog);
                } else {
                    sendVideoDisplay(dataList, previous, start, last, source, pageId,
                            traceSource, null);
                }

                if (!previous.isEmpty()) {
                    displayCache.put(objClsName, previous);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so reporting never throws into the caller.
            e.printStackTrace();
            Log.e(logTag, "sendVideoDisplay: ", e);
        }
    }

    /**
     * View的可见高度是否超过其高度的三分之一
     */
    private boolean isViewHalfVisible(View view) {
        if (view == null){
            return false;
        }
        // Returns true only when more than a third of the height is visible. For example, a 300px
        // row needs at least 101px showing. A null view counts as not visible.
        float maxHeight = view.getHeight() / 3.0F;

        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);

        int visibleHeight = rect.bottom - rect.top;

        if( visibleHeight > maxHeight) {
            return true;
        }
        return false;
    }

    /**
     * end is inclusive. A video is reported only if previous does not already contain it, as
     * judged by TDVideoModel.equals. Each non-empty field is appended to its own comma-separated
     * buffer. Afterwards previous is replaced by the whole range, so deduplication compares only
     * against the last screen, and a video that scrolls away and back is reported again.
     */
    private void sendVideoDisplay(List<TDVideoModel> videoList, List<TDVideoModel> previous, int start, int end, String source, String page, String traceSource, SearchLog searchLog) {
        try {
            StringBuffer sbVid = new StringBuffer();
            StringBuffer sbUid = new StringBuffer();
            StringBuffer sbRuid = new StringBuffer();
            StringBuffer FrSource = new StringBuffer();
            StringBuffer FrModelId = new StringBuffer();
            StringBuffer FrUUID = new StringBuffer();
            StringBuffer Strategyid = new StringBuffer();
            StringBuffer RecSid = new StringBuffer();
            StringBuffer FrAlgor = new StringBuffer();
            StringBuffer mPos = new StringBuffer();
            StringBuffer position = new StringBuffer();

            // 去除重复的部分
            List<TDVideoModel> present = new ArrayList<>();
            // With a null previous, a local list is used, so nothing is deduplicated and the
            // refreshed list is not kept by the caller.
            if (previous == null) {
                previous = new ArrayList<>();
            }

            AppLogger.debug(logTag, "sendVideoDisplay: previous:"+previous.size());

            // The range was clamped by reportDisplay, so get(i) stays in bounds. A null entry is
            // still added to present but contributes no fields.
            for (int i = start; i <= end; i++) {
                TDVideoModel videoInfo = videoList.get(i);
                present.add(videoInfo);
                if (videoInfo != null && !previous.contains(videoInfo)) {
                    if (!TextUtils.isEmpty(videoInfo.getVid())) {
                        // An empty buffer takes the first value without a separator. For example,
                        // vids "a" then "b" give "a,b".
                        if (TextUtils.isEmpty(sbVid)) {
                            sbVid.append(videoInfo.getVid());
                        } else {
                            sbVid.append(",").append(videoInfo.getVid());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.getUid())) {
                        if (TextUtils.isEmpty(sbUid)) {
                            sbUid.append(videoInfo.getUid());
                        } else {
                            sbUid.append(",").append(videoInfo.getUid());
                        }
                    }
                    // An rsource of "-1" is treated as absent, matching the "-1" placeholder used
                    // for empty buffers below.
                    if (!TextUtils.isEmpty(videoInfo.getRsource()) && !"-1".equals(videoInfo.getRsource())) {
                        if (TextUtils.isEmpty(FrSource)) {
                            FrSource.append(videoInfo.getRsource());
                        } else {
                            FrSource.append(",").append(videoInfo.getRsource());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.getRmodelid())) {
                        if (TextUtils.isEmpty(FrModelId)) {
                            FrModelId.append(videoInfo.getRmodelid());
                        } else {
                            FrModelId.append(",").append(videoInfo.getRmodelid());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.getRuuid())) {
                        if (TextUtils.isEmpty(FrUUID)) {
                            FrUUID.append(videoInfo.getRuuid());
                        } else {
                            FrUUID.append(",").append(videoInfo.getRuuid());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.getStrategyid())) {
                        if (TextUtils.isEmpty(Strategyid)) {
                            Strategyid.append(videoInfo.getStrategyid());
                        } else {
                            Strategyid.append(",").append(videoInfo.getStrategyid());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.getRecsid())) {
                        if (TextUtils.isEmpty(RecSid)) {
                            RecSid.append(videoInfo.getRecsid());
                        } else {
                            RecSid.append(",").append(videoInfo.getRecsid());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.getFrank())) {
                        if (TextUtils.isEmpty(FrAlgor)) {
                            FrAlgor.append(videoInfo.getFrank());
                        } else {
                            FrAlgor.append(",").append(videoInfo.getFrank());
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.page)) {
                        if (TextUtils.isEmpty(mPos)) {
                            mPos.append(videoInfo.page);
                        } else {
                            mPos.append(",").append(videoInfo.page);
                        }
                    }
                    if (!TextUtils.isEmpty(videoInfo.position)) {
                        if (TextUtils.isEmpty(position)) {
                            position.append(videoInfo.position);
                        } else {
                            position.append(",").append(videoInfo.position);
                        }
                    }
                }
            }

            // Buffers that gathered nothing are set to "-1" as a placeholder.
            if (TextUtils.isEmpty(sbRuid.toString())) {
                sbRuid.append("-1");
            }
            if (TextUtils.isEmpty(FrSource.toString())) {
                FrSource.append("-1");
            }
            if (TextUtils.isEmpty(FrModelId.toString())) {
                FrModelId.append("-1");
            }
            if (TextUtils.isEmpty(FrUUID.toString())) {
                FrUUID.append("-1");
            }
            if (TextUtils.isEmpty(Strategyid.toString())) {
                Strategyid.append("-1");
            }
            if (TextUtils.isEmpty(RecSid.toString())) {
                RecSid.append("-1");
            }

            // previous is refilled in place so the list cached by reportDisplay sees the new range
            // without another put.
            previous.clear();
            previous.addAll(present);

            AppLogger.info(logTag, "sendVideoDisplay: uids:" + sbUid.toString());
            // The log is sent only when at least one new video had a uid and source is non-empty.
            // previous has already been updated, so skipped videos are not retried.
            if (!TextUtils.isEmpty(sbUid) && !TextUtils.isEmpty(source)) {
                if (searchLog != null) {
                    searchLog.setRecsid(RecSid.toString());
                    searchLog.setStrategyid(Strategyid.toString());
                }
                UserDisplayLogger.logUserDisplay(mPos.toString(), position.toString(), traceSource, source,
                        "", page, sbUid.toString(), searchLog);
            }
        } catch (Exception e) {
            // Failures are swallowed, so previous may be left unchanged if an exception occurs
            // before the update.
            e.printStackTrace();
        }
    }

    /**
     * Accepts either the caller or a String equal to its simple class name, so the entry can be
     * cleared without the instance. After clearing, the next report treats every visible video as
     * new.
     */
    public static void clearDisplayCache(@NonNull Object caller) {
        String objClsName;
        if (caller instanceof String) {
            objClsName = (String)caller;
        } else {
            objClsName = caller.getClass().getSimpleName();
        }
        displayCache.remove(objClsName);
    }
}
