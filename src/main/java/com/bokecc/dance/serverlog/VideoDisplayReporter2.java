/*
 * Reports which feed items a RecyclerView currently shows, so that each item on screen is logged
 * once per visit rather than on every scroll callback. sendVideoDisplay turns adapter positions
 * into data-list indices and trims the first and last rows when too little of them is visible. It
 * then hands that window to one of two reportDisplayLogs variants. Those variants skip items that
 * were in the previous window for the same cache key, send ad exposures or keyword-display
 * requests at once, and join the fields of ordinary video items into comma-separated strings sent
 * to VideoDisplayLogger as VideoDisplayModel records. The static displayedCache carries the last
 * window between calls, and clearCache drops it so the next call reports everything visible again.
 */
package com.bokecc.dance.serverlog;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.fragment.ABHomeDanceFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.statistics.VideoDisplayModel;
import com.bokecc.dance.task.VideoDisplayLogger;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 视频曝光日志输出策略工具
 */
public class VideoDisplayReporter2 {
    /**
     * Log tag for AppLogger and Log output; it holds the runtime simple class name, so a subclass
     * logs under its own name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Maps a cache key to the items seen in the last reported window. The key is a String key as
     * given, or the simple class name of any other key object. The map is static, so every
     * instance of this reporter shares it, and an entry stays until clearCache removes it. The
     * stored list is mutated in place by reportDisplayLogs rather than replaced.
     */
    private static HashMap<String, List<TDVideoModel>> displayedCache = new HashMap<>();


    /**
     * Overload with an empty keyword and no SearchLog. start and last are adapter positions of the
     * window's first and last rows, and headerCount is the number of adapter rows before the first
     * data item.
     */
    public void sendVideoDisplay(@NonNull Object key, RecyclerView recyclerView, String source, String client_module,
                                 List<TDVideoModel> dataList, int start, int last, int headerCount) {
        sendVideoDisplay(key, recyclerView, source, client_module, dataList, start, last, headerCount, "", null);
    }

    /**
     * Overload that carries a search keyword but no SearchLog; the keyword reaches the logged
     * record and, for keyword cards, the request parameters.
     */
    public void sendVideoDisplay(@NonNull Object key, RecyclerView recyclerView, String source, String client_module,
                                 List<TDVideoModel> dataList, int start, int last, int headerCount, String keyWord) {
        sendVideoDisplay(key, recyclerView, source, client_module, dataList, start, last, headerCount, keyWord, null);
    }

    /**
     * Works out which data indices count as on screen and reports them under a cache key derived
     * from key. Example: start 3, last 8, headerCount 1 maps to indices 2..7. If row 3 shows a
     * third or less of its height the window becomes 3..7, and if row 8 is likewise mostly hidden
     * it becomes 3..6. Any exception thrown along the way is logged and swallowed, so callers
     * never see a failure.
     */
    public void sendVideoDisplay(@NonNull Object key, RecyclerView recyclerView, String source, String client_module,
                                 List<TDVideoModel> dataList, int start, int last, int headerCount, String keyWord, SearchLog searchLog) {
        try {
            // With no data or no list there is nothing to map onto, so the call returns without
            // touching the cache.
            if (dataList == null || dataList.isEmpty() || null == recyclerView) {
                return;
            }
            AppLogger.debug(tag, "sendVideoDisplay: preStart:" + start + "" + last + ",headerCount:" + headerCount);
            // 数据下标 = adapter 位置 - 头部数量；首尾条目可见不足时收缩范围
            int displayStart = start - headerCount;
            int displayLast = last - headerCount;
            // findViewByPosition returns null for a row that is not laid out, and isHalfVisible
            // treats null as not visible, so a missing first row also moves the start inward by
            // one.
            View firstView = recyclerView.getLayoutManager().findViewByPosition(start);
            if (!isHalfVisible(firstView)) {
                displayStart++;
            }
            // Checks the last row only when it is a data row. A position at or beyond
            // dataList.size() + headerCount has no data index, and the clamp below handles the
            // range instead. E.g. with size 10 and headerCount 1, last 11 skips this check and
            // last 10 runs it.
            if (last < dataList.size() + headerCount) {
                View lastView = recyclerView.getLayoutManager().findViewByPosition(last);
                if (!isHalfVisible(lastView)) {
                    displayLast--;
                }
            }
            // In a staggered grid the first two and the last two positions can sit side by side,
            // so the neighbour of each edge is checked as well. Each failed check moves that edge
            // one more index inward, so two mostly hidden cells at the top give start -
            // headerCount + 2.
            if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                firstView = recyclerView.getLayoutManager().findViewByPosition(start + 1);
                if (!isHalfVisible(firstView)) {
                    displayStart++;
                }
                // Same rule as for the last row: the neighbour is checked only when it is a data
                // row rather than a trailing one.
                if (last - 1 < dataList.size() + headerCount) {
                    View lastView = recyclerView.getLayoutManager().findViewByPosition(last - 1);
                    if (!isHalfVisible(lastView)) {
                        displayLast--;
                    }
                }
            }
            // Clamps the window into 0..size-1, because trimming, or a header count larger than
            // start, can push the indices out of range.
            if (displayStart < 0) {
                displayStart = 0;
            }
            if (displayLast < 0) {
                displayLast = 0;
            }
            // Keeps dataList.get within bounds when trailing rows pushed the window past the data;
            // e.g. size 10 and displayLast 11 becomes 9.
            if (displayLast >= dataList.size()) {
                displayLast = dataList.size() - 1;
            }
            AppLogger.debug(tag, "sendVideoDisplay: start:" + displayStart + ",last:" + displayLast);
            // Stops when the window holds at most one item, except when displayLast is 0, so a
            // window holding only index 0 is still reported. E.g. 4..4 returns here and 0..0 goes
            // on. A window like 1..0 also goes on, but then the loop in reportDisplayLogs runs
            // zero times and the cached window is emptied.
            if (displayLast != 0 && displayLast <= displayStart) {
                return;
            }
            // Derives the key the same way clearCache does, so the two must stay in step. A
            // non-String key yields its simple class name, which means all instances of one class
            // share a single entry.
            String cacheKey = "";
            if (key instanceof String) {
                cacheKey = (String) key;
            } else {
                cacheKey = key.getClass().getSimpleName();
            }
            // A missing entry gets a fresh list that is stored only if the report leaves it
            // non-empty. An existing list is refilled in place, so the map sees the update without
            // another put.
            List<TDVideoModel> cacheDisplayed = displayedCache.get(cacheKey);
            if (cacheDisplayed == null) {
                cacheDisplayed = new ArrayList<>();
            }
            // The home dance page key takes the variant that also handles paired rightVideo items.
            // Every other key takes the variant that handles keyword cards and SearchLog data.
            if (TextUtils.equals(cacheKey, ABHomeDanceFragment.class.getSimpleName())) {
                reportDisplayLogs(dataList, cacheDisplayed, displayStart, displayLast, client_module, source, keyWord);
            } else {
                reportDisplayLogs(dataList, cacheDisplayed, displayStart, displayLast, client_module, source, keyWord, searchLog);
            }
            if (!cacheDisplayed.isEmpty()) {
                displayedCache.put(cacheKey, cacheDisplayed);
            }
        } catch (Exception e) {
            // Errors go to both the stack trace and the tagged error log, and none is rethrown.
            e.printStackTrace();
            Log.e(tag, "sendVideoDisplay: ", e);
        }
    }

    /**
     * Forgets the last window for key, so the next sendVideoDisplay for it reports every visible
     * item again. The key must match the one given to sendVideoDisplay: pass the same String, or
     * an object of the same class.
     */
    public static void clearCache(@NonNull Object key) {
        String cacheKey = "";
        if (key instanceof String) {
            cacheKey = (String) key;
        } else {
            cacheKey = key.getClass().getSimpleName();
        }
        displayedCache.remove(cacheKey);
    }

    // 可见高度超过条目高度的 1/3 即视为曝光
    private boolean isHalfVisible(View item) {
        // A view that is not laid out counts as not visible.
        if (item == null) {
            return false;
        }
        // E.g. a 300px row gives a threshold of 100, so 120px showing passes and exactly 100px
        // fails because the comparison is strict. A zero-height view never passes.
        float totalHeight = item.getHeight() / 3.0f;
        Rect rect = new Rect();
        // getLocalVisibleRect fills rect with the unclipped part of the view in the view's own
        // coordinates; only its height is compared.
        item.getLocalVisibleRect(rect);
        return (rect.bottom - rect.top) > totalHeight;
    }

    /**
     * Reports the items at data indices start..last inclusive that were not in the previous window
     * held in cacheDisplayed, then replaces that window with the current one. Single items go into
     * one set of comma-separated field strings logged under client_module. Items carrying a
     * rightVideo are logged as a pair into a second set. start and last must already be valid
     * indices of dataList, as sendVideoDisplay ensures.
     */
    public void reportDisplayLogs(List<TDVideoModel> dataList, List<TDVideoModel> cacheDisplayed, int start, int last, String client_module, String source, String keyWord) {
        try {
            // One buffer per logged field. A comma is added only before the second and later
            // entries, so each list has no leading or trailing comma.
            StringBuffer vids = new StringBuffer();
            StringBuffer uids = new StringBuffer();
            StringBuffer pids = new StringBuffer();
            StringBuffer rsources = new StringBuffer();
            StringBuffer rmodelids = new StringBuffer();
            StringBuffer ruuids = new StringBuffer();
            StringBuffer strategyids = new StringBuffer();
            StringBuffer franks = new StringBuffer();
            StringBuffer pages = new StringBuffer();
            StringBuffer position = new StringBuffer();

            StringBuffer topicids = new StringBuffer();
            StringBuffer topic_types = new StringBuffer();

            // The buffers ending in 2 collect rows that hold a rightVideo, left item first and
            // then right, so a pair adds up to two entries per field.
            StringBuffer vids2 = new StringBuffer();
            StringBuffer uids2 = new StringBuffer();
            StringBuffer pids2 = new StringBuffer();
            StringBuffer rsources2 = new StringBuffer();
            StringBuffer rmodelids2 = new StringBuffer();
            StringBuffer ruuids2 = new StringBuffer();
            StringBuffer strategyids2 = new StringBuffer();
            StringBuffer franks2 = new StringBuffer();
            StringBuffer pages2 = new StringBuffer();
            StringBuffer position2 = new StringBuffer();
            // Everything in the window, new or already reported, including right-hand items; it
            // becomes the next cacheDisplayed.
            List<TDVideoModel> currentDisplay = new ArrayList<>();
            // Tolerates a null window; a list created here lives only in this method, so nothing
            // is remembered for the next call.
            if (cacheDisplayed == null) {
                cacheDisplayed = new ArrayList<>();
            }
            AppLogger.debug(tag, "sendVideoDisplay: previous:" + cacheDisplayed.size());
            // Inclusive loop; e.g. start 3 and last 6 visit four items.
            for (int i = start; i <= last; i++) {
                TDVideoModel tdVideoModel = dataList.get(i);
                currentDisplay.add(tdVideoModel);
                // A rightVideo is recorded in currentDisplay but is never itself looked up in
                // cacheDisplayed.
                TDVideoModel rightModel = tdVideoModel.rightVideo;
                if (null != rightModel) {
                    currentDisplay.add(rightModel);
                }
                // Deduplicates against the previous window with List.contains, which uses
                // TDVideoModel.equals. E.g. with a previous window of 2..5 and a current one of
                // 4..7, items 4 and 5 skip logging and items 6 and 7 are logged. The window stored
                // afterwards is 4..7, so an item that leaves and later returns is logged again.
                if (cacheDisplayed.contains(tdVideoModel)) {
                    continue;
                }
                // Item type 7 carries an ad. An ad_source of 1 sends an exposure through
                // AdReporter as well as a stat log; any other source sends only the URL-based stat
                // log with the third-party id. Ads never enter the video field lists, and both
                // branches pass an empty string as the first argument whatever client_module
                // holds.
                if (tdVideoModel.getItem_type() == 7) {
                    AppLogger.debug(tag, "sendLog: " + tdVideoModel.position);
                    if (tdVideoModel.getAd() != null) {
                        if (tdVideoModel.getAd().ad_source == 1) {
                            AdReporter.reportExposure(tdVideoModel.getAd());
                            AdStatLog.reportAd(TextUtils.equals("", client_module) ? "" : "", "", tdVideoModel.getAd(), tdVideoModel.position);
                        } else {
                            AdStatLog.reportAdWithUrl(TextUtils.equals("", client_module) ? "" : "", tdVideoModel.getAd().current_third_id + "", tdVideoModel.getAd(), tdVideoModel.position, tdVideoModel.getAd().ad_url, tdVideoModel.getAd().ad_title);
                        }
                    }
                } else if (tdVideoModel.getItem_type() == 9) {
                    if (tdVideoModel.getActivity() != null && TextUtils.equals("为你推荐-大屏", client_module)) {
                        if (TextUtils.isEmpty(topicids)) {
                            topicids.append(tdVideoModel.getActivity().getId());
                        } else {
                            topicids.append(",");
                            topicids.append(tdVideoModel.getActivity().getId());
                        }
                        if (TextUtils.isEmpty(topic_types)) {
                            topic_types.append("3");
                        } else {
                            topic_types.append(",");
                            topic_types.append("3");
                        }
                    }
                } else if (tdVideoModel.getItem_type() == 8) {
                    if (tdVideoModel.getSpecial_topic() != null && TextUtils.equals("为你推荐-大屏", client_module)) {
                        if (TextUtils.isEmpty(topicids)) {
                            topicids.append(tdVideoModel.getSpecial_topic().getId());
                        } else {
                            topicids.append(",");
                            topicids.append(tdVideoModel.getSpecial_topic().getId());
                        }
                        if (TextUtils.isEmpty(topic_types)) {
                            topic_types.append("2");
                        } else {
                            topic_types.append(",");
                            topic_types.append("2");
                        }
                    }
                } else if (tdVideoModel.getItem_type() == 10) {
                    if (tdVideoModel.getTopic() != null && TextUtils.equals("为你推荐-大屏", client_module)) {
                        if (TextUtils.isEmpty(topicids)) {
                            topicids.append(tdVideoModel.getTopic().getTid());
                        } else {
                            topicids.append(",");
                            topicids.append(tdVideoModel.getTopic().getTid());
                        }
                        if (TextUtils.isEmpty(topic_types)) {
                            topic_types.append("1");
                        } else {
                            topic_types.append(",");
                            topic_types.append("1");
                        }
                    }
                } else {
                    // A row with a single video fills the first buffer set, and a row with a
                    // rightVideo fills the paired set below. Item types 7, 8, 9 and 10 never reach
                    // here.
                    if (tdVideoModel != null && null == rightModel) {
                        // Each field is appended only when non-empty, so entries at the same place
                        // in two lists need not come from the same item; e.g. vids "a,b" with uids
                        // "u" when only the second item had a uid.
                        if (!TextUtils.isEmpty(tdVideoModel.getVid())) {
                            if (TextUtils.isEmpty(vids)) {
                                vids.append(tdVideoModel.getVid());
                            } else {
                                vids.append(",");
                                vids.append(tdVideoModel.getVid());
                            }
                        }
                        // uid is collected only for item type 2, so other items add nothing to
                        // uids.
                        if (tdVideoModel.getItem_type() == 2) {
                            if (!TextUtils.isEmpty(tdVideoModel.getUid())) {
                                if (TextUtils.isEmpty(uids)) {
                                    uids.append(tdVideoModel.getUid());
                                } else {
                                    uids.append(",");
                                    uids.append(tdVideoModel.getUid());
                                }
                            }
                        }
                        // An rsource of "-1" is skipped like an empty one, so the list holds only
                        // real values and -1 appears only as the whole-list placeholder.
                        if (!TextUtils.isEmpty(tdVideoModel.getRsource()) && !"-1".equals(tdVideoModel.getRsource())) {
                            if (TextUtils.isEmpty(rsources)) {
                                rsources.append(tdVideoModel.getRsource());
                            } else {
                                rsources.append(",");
                                rsources.append(tdVideoModel.getRsource());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRmodelid())) {
                            if (TextUtils.isEmpty(rmodelids)) {
                                rmodelids.append(tdVideoModel.getRmodelid());
                            } else {
                                rmodelids.append(",");
                                rmodelids.append(tdVideoModel.getRmodelid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRuuid())) {
                            if (TextUtils.isEmpty(ruuids)) {
                                ruuids.append(tdVideoModel.getRuuid());
                            } else {
                                ruuids.append(",");
                                ruuids.append(tdVideoModel.getRuuid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getStrategyid())) {
                            if (TextUtils.isEmpty(strategyids)) {
                                strategyids.append(tdVideoModel.getStrategyid());
                            } else {
                                strategyids.append(",");
                                strategyids.append(tdVideoModel.getStrategyid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getFrank())) {
                            if (TextUtils.isEmpty(franks)) {
                                franks.append(tdVideoModel.getFrank());
                            } else {
                                franks.append(",");
                                franks.append(tdVideoModel.getFrank());
                            }
                        }

                        // page and position are read as fields rather than through getters, under
                        // the same empty-skipping rule.
                        if (!TextUtils.isEmpty(tdVideoModel.page)) {
                            if (TextUtils.isEmpty(pages)) {
                                pages.append(tdVideoModel.page);
                            } else {
                                pages.append(",");
                                pages.append(tdVideoModel.page);
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.position)) {
                            if (TextUtils.isEmpty(position)) {
                                position.append(tdVideoModel.position);
                            } else {
                                position.append(",");
                                position.append(tdVideoModel.position);
                            }
                        }
                    }

                    // Both halves of the pair are logged although only the left one was checked
                    // against the cache.
                    if (null != rightModel) {
                        if (!TextUtils.isEmpty(tdVideoModel.getVid())) {
                            if (TextUtils.isEmpty(vids2)) {
                                vids2.append(tdVideoModel.getVid());
                            } else {
                                vids2.append(",");
                                vids2.append(tdVideoModel.getVid());
                            }
                        }
                        if (tdVideoModel.getItem_type() == 2) {
                            if (!TextUtils.isEmpty(tdVideoModel.getUid())) {
                                if (TextUtils.isEmpty(uids2)) {
                                    uids2.append(tdVideoModel.getUid());
                                } else {
                                    uids2.append(",");
                                    uids2.append(tdVideoModel.getUid());
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRsource()) && !"-1".equals(tdVideoModel.getRsource())) {
                            if (TextUtils.isEmpty(rsources2)) {
                                rsources2.append(tdVideoModel.getRsource());
                            } else {
                                rsources2.append(",");
                                rsources2.append(tdVideoModel.getRsource());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRmodelid())) {
                            if (TextUtils.isEmpty(rmodelids2)) {
                                rmodelids2.append(tdVideoModel.getRmodelid());
                            } else {
                                rmodelids2.append(",");
                                rmodelids2.append(tdVideoModel.getRmodelid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRuuid())) {
                            if (TextUtils.isEmpty(ruuids2)) {
                                ruuids2.append(tdVideoModel.getRuuid());
                            } else {
                                ruuids2.append(",");
                                ruuids2.append(tdVideoModel.getRuuid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getStrategyid())) {
                            if (TextUtils.isEmpty(strategyids2)) {
                                strategyids2.append(tdVideoModel.getStrategyid());
                            } else {
                                strategyids2.append(",");
                                strategyids2.append(tdVideoModel.getStrategyid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getFrank())) {
                            if (TextUtils.isEmpty(franks2)) {
                                franks2.append(tdVideoModel.getFrank());
                            } else {
                                franks2.append(",");
                                franks2.append(tdVideoModel.getFrank());
                            }
                        }

                        if (!TextUtils.isEmpty(tdVideoModel.page)) {
                            if (TextUtils.isEmpty(pages2)) {
                                pages2.append(tdVideoModel.page);
                            } else {
                                pages2.append(",");
                                pages2.append(tdVideoModel.page);
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.position)) {
                            if (TextUtils.isEmpty(position2)) {
                                position2.append(tdVideoModel.position);
                            } else {
                                position2.append(",");
                                position2.append(tdVideoModel.position);
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.getVid())) {
                            if (TextUtils.isEmpty(vids2)) {
                                vids2.append(rightModel.getVid());
                            } else {
                                vids2.append(",");
                                vids2.append(rightModel.getVid());
                            }
                        }
                        // The right item's uid depends on its own item type, not on the left
                        // item's.
                        if (rightModel.getItem_type() == 2) {
                            if (!TextUtils.isEmpty(rightModel.getUid())) {
                                if (TextUtils.isEmpty(uids2)) {
                                    uids2.append(rightModel.getUid());
                                } else {
                                    uids2.append(",");
                                    uids2.append(rightModel.getUid());
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.getRsource()) && !"-1".equals(rightModel.getRsource())) {
                            if (TextUtils.isEmpty(rsources2)) {
                                rsources2.append(rightModel.getRsource());
                            } else {
                                rsources2.append(",");
                                rsources2.append(rightModel.getRsource());
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.getRmodelid())) {
                            if (TextUtils.isEmpty(rmodelids2)) {
                                rmodelids2.append(rightModel.getRmodelid());
                            } else {
                                rmodelids2.append(",");
                                rmodelids2.append(rightModel.getRmodelid());
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.getRuuid())) {
                            if (TextUtils.isEmpty(ruuids2)) {
                                ruuids2.append(rightModel.getRuuid());
                            } else {
                                ruuids2.append(",");
                                ruuids2.append(rightModel.getRuuid());
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.getStrategyid())) {
                            if (TextUtils.isEmpty(strategyids2)) {
                                strategyids2.append(rightModel.getStrategyid());
                            } else {
                                strategyids2.append(",");
                                strategyids2.append(rightModel.getStrategyid());
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.getFrank())) {
                            if (TextUtils.isEmpty(franks2)) {
                                franks2.append(rightModel.getFrank());
                            } else {
                                franks2.append(",");
                                franks2.append(rightModel.getFrank());
                            }
                        }

                        if (!TextUtils.isEmpty(rightModel.page)) {
                            if (TextUtils.isEmpty(pages2)) {
                                pages2.append(rightModel.page);
                            } else {
                                pages2.append(",");
                                pages2.append(rightModel.page);
                            }
                        }
                        if (!TextUtils.isEmpty(rightModel.position)) {
                            if (TextUtils.isEmpty(position2)) {
                                position2.append(rightModel.position);
                            } else {
                                position2.append(",");
                                position2.append(rightModel.position);
                            }
                        }
                    }
                }
            }
            // Empty id lists become "-1" before logging, while franks, pages and positions are
            // left empty. pids receives no entries in the loop, so it always ends as "-1".
            if (TextUtils.isEmpty(uids.toString())) {
                uids.append("-1");
            }
            if (TextUtils.isEmpty(pids.toString())) {
                pids.append("-1");
            }
            if (TextUtils.isEmpty(rsources.toString())) {
                rsources.append("-1");
            }
            if (TextUtils.isEmpty(rmodelids.toString())) {
                rmodelids.append("-1");
            }
            if (TextUtils.isEmpty(ruuids.toString())) {
                ruuids.append("-1");
            }
            if (TextUtils.isEmpty(strategyids.toString())) {
                strategyids.append("-1");
            }

            // The same placeholders apply to the paired set.
            if (TextUtils.isEmpty(uids2.toString())) {
                uids2.append("-1");
            }
            if (TextUtils.isEmpty(pids2.toString())) {
                pids2.append("-1");
            }
            if (TextUtils.isEmpty(rsources2.toString())) {
                rsources2.append("-1");
            }
            if (TextUtils.isEmpty(rmodelids2.toString())) {
                rmodelids2.append("-1");
            }
            if (TextUtils.isEmpty(ruuids2.toString())) {
                ruuids2.append("-1");
            }
            if (TextUtils.isEmpty(strategyids2.toString())) {
                strategyids2.append("-1");
            }
            // The window is replaced only after the loop completes. An exception inside the loop
            // leaves the previous window in place, so the same items are tried again on the next
            // call.
            cacheDisplayed.clear();
            cacheDisplayed.addAll(currentDisplay);
            AppLogger.debug(tag, "sendVideoDisplay: vid:" + vids.toString() + ",client_module:" + client_module + ",source:" + source);
            AppLogger.debug(tag, "sendVideoDisplay: vid2:" + vids2.toString() + ",client_module:" + client_module + ",source:" + source);
            AppLogger.debug(tag, "sendVideoDisplay: uid:" + uids.toString());
            // The single-video record is sent only when at least one vid was gathered and
            // client_module is non-empty. Otherwise nothing is sent for those items, and since the
            // window was already updated they count as seen.
            if (!TextUtils.isEmpty(vids) && !TextUtils.isEmpty(client_module)) {
                VideoDisplayModel videoDisplayModel = new VideoDisplayModel();
                videoDisplayModel.vid = vids.toString();
                videoDisplayModel.source = source;
                videoDisplayModel.client_module = client_module;
                videoDisplayModel.uid = uids.toString();
                videoDisplayModel.pid = pids.toString();
                videoDisplayModel.rsource = rsources.toString();
                videoDisplayModel.ruuid = ruuids.toString();
                videoDisplayModel.rmodelid = rmodelids.toString();
                videoDisplayModel.keyword = keyWord;
                videoDisplayModel.strategyid = strategyids.toString();
                videoDisplayModel.frank = franks.toString();
                videoDisplayModel.page = pages.toString();
                videoDisplayModel.position = position.toString();
                VideoDisplayLogger.logVideoDisplay(videoDisplayModel);
            }
            // The paired record needs only a vid to be sent and always carries an empty
            // client_module.
            if (!TextUtils.isEmpty(vids2)) {
                VideoDisplayModel videoDisplayModel2 = new VideoDisplayModel();
                videoDisplayModel2.vid = vids2.toString();
                videoDisplayModel2.source = source;
                videoDisplayModel2.client_module = "";
                videoDisplayModel2.uid = uids2.toString();
                videoDisplayModel2.pid = pids2.toString();
                videoDisplayModel2.rsource = rsources2.toString();
                videoDisplayModel2.ruuid = ruuids2.toString();
                videoDisplayModel2.rmodelid = rmodelids2.toString();
                videoDisplayModel2.keyword = keyWord;
                videoDisplayModel2.strategyid = strategyids2.toString();
                videoDisplayModel2.frank = franks2.toString();
                videoDisplayModel2.page = pages2.toString();
                videoDisplayModel2.position = position2.toString();
                VideoDisplayLogger.logVideoDisplay(videoDisplayModel2);
            }
        } catch (Exception e) {
            // Failures are printed and dropped; nothing is rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Variant for every key other than the home dance page. It does no rightVideo pairing, reports
     * keyword cards of item type 13 by a direct request, and adds recsid plus SearchLog trace data
     * to the video record. The window bookkeeping in cacheDisplayed works as in the public
     * variant.
     */
    private void reportDisplayLogs(List<TDVideoModel> dataList, List<TDVideoModel> cacheDisplayed, int start, int last, String client_module, String source, String keyWord, SearchLog searchLog) {
        try {
            StringBuffer vids = new StringBuffer();
            StringBuffer uids = new StringBuffer();
            StringBuffer pids = new StringBuffer();
            StringBuffer rsources = new StringBuffer();
            StringBuffer rmodelids = new StringBuffer();
            StringBuffer ruuids = new StringBuffer();
            StringBuffer strategyids = new StringBuffer();
            // recsids is the extra field this variant logs; it gets the -1 placeholder like the id
            // lists.
            StringBuffer recsids = new StringBuffer();
            StringBuffer franks = new StringBuffer();
            StringBuffer pages = new StringBuffer();
            StringBuffer position = new StringBuffer();

            List<TDVideoModel> currentDisplay = new ArrayList<>();
            if (cacheDisplayed == null) {
                cacheDisplayed = new ArrayList<>();
            }
            AppLogger.debug(tag, "sendVideoDisplay: previous:" + cacheDisplayed.size());
            for (int i = start; i <= last; i++) {
                TDVideoModel tdVideoModel = dataList.get(i);
                // Only the row's own item is remembered; any rightVideo is ignored in this
                // variant.
                currentDisplay.add(tdVideoModel);
                if (cacheDisplayed.contains(tdVideoModel)) {
                    continue;
                }
                if (tdVideoModel.getItem_type() == 7) {
                    AppLogger.debug(tag, "sendLog: " + tdVideoModel.position);
                    if (tdVideoModel.getAd() != null) {
                        if (tdVideoModel.getAd().ad_source == 1) {
                            AdReporter.reportExposure(tdVideoModel.getAd());
                            AdStatLog.reportAd(TextUtils.equals("", client_module) ? "" : "", "", tdVideoModel.getAd(), tdVideoModel.position);
                        } else {
                            // Unlike the public variant, an ad whose source is not 1 is reported
                            // only when client_module is non-empty; the first argument is still an
                            // empty string.
                            if (!TextUtils.equals("", client_module)) {
                                AdStatLog.reportAdWithUrl(TextUtils.equals("", client_module) ? "" : "", tdVideoModel.getAd().current_third_id + "", tdVideoModel.getAd(), tdVideoModel.position, tdVideoModel.getAd().ad_url, tdVideoModel.getAd().ad_title);
                            }
                        }
                    }
                } else if (tdVideoModel.getItem_type() == 13) {
                    // Item type 13 sends its own display request at once, one per new item,
                    // instead of joining the video record.
                    AppLogger.debug(tag, "sendLog: " + tdVideoModel.position);
                    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                    params.put("source", "");
                    params.put("client_module", client_module);
                    params.put("key", keyWord);
                    // pposition carries the item's position, and traceid is added only when a
                    // SearchLog was passed.
                    params.put("pposition", tdVideoModel.position);
                    if (searchLog != null) {
                        params.put("traceid", searchLog.getTraceid());
                    }
                    params.put("recsid", tdVideoModel.getRecsid());
                    params.put("strategyid", tdVideoModel.getStrategyid());
                    MapUtils.removeEmptyValues(params);
                    // No DisposableManager or callback is passed, so this method does not see the
                    // result of the request.
                    ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().keyDisplay(params), (SimpleResponseCallback) null);
                } else {
                    // Ordinary items feed the single buffer set; ads and keyword cards never reach
                    // here.
                    if (tdVideoModel != null) {
                        if (!TextUtils.isEmpty(tdVideoModel.getVid())) {
                            if (TextUtils.isEmpty(vids)) {
                                vids.append(tdVideoModel.getVid());
                            } else {
                                vids.append(",");
                                vids.append(tdVideoModel.getVid());
                            }
                        }
                        if (tdVideoModel.getItem_type() == 2) {
                            if (!TextUtils.isEmpty(tdVideoModel.getUid())) {
                                if (TextUtils.isEmpty(uids)) {
                                    uids.append(tdVideoModel.getUid());
                                } else {
                                    uids.append(",");
                                    uids.append(tdVideoModel.getUid());
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRsource()) && !"-1".equals(tdVideoModel.getRsource())) {
                            if (TextUtils.isEmpty(rsources)) {
                                rsources.append(tdVideoModel.getRsource());
                            } else {
                                rsources.append(",");
                                rsources.append(tdVideoModel.getRsource());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRmodelid())) {
                            if (TextUtils.isEmpty(rmodelids)) {
                                rmodelids.append(tdVideoModel.getRmodelid());
                            } else {
                                rmodelids.append(",");
                                rmodelids.append(tdVideoModel.getRmodelid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getRuuid())) {
                            if (TextUtils.isEmpty(ruuids)) {
                                ruuids.append(tdVideoModel.getRuuid());
                            } else {
                                ruuids.append(",");
                                ruuids.append(tdVideoModel.getRuuid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getStrategyid())) {
                            if (TextUtils.isEmpty(strategyids)) {
                                strategyids.append(tdVideoModel.getStrategyid());
                            } else {
                                strategyids.append(",");
                                strategyids.append(tdVideoModel.getStrategyid());
                            }
                        }
                        // recsid follows the same comma-separated, empty-skipping scheme as the
                        // other fields.
                        if (!TextUtils.isEmpty(tdVideoModel.getRecsid())) {
                            if (TextUtils.isEmpty(recsids)) {
                                recsids.append(tdVideoModel.getRecsid());
                            } else {
                                recsids.append(",");
                                recsids.append(tdVideoModel.getRecsid());
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.getFrank())) {
                            if (TextUtils.isEmpty(franks)) {
                                franks.append(tdVideoModel.getFrank());
                            } else {
                                franks.append(",");
                                franks.append(tdVideoModel.getFrank());
                            }
                        }

                        if (!TextUtils.isEmpty(tdVideoModel.page)) {
                            if (TextUtils.isEmpty(pages)) {
                                pages.append(tdVideoModel.page);
                            } else {
                                pages.append(",");
                                pages.append(tdVideoModel.page);
                            }
                        }
                        if (!TextUtils.isEmpty(tdVideoModel.position)) {
                            if (TextUtils.isEmpty(position)) {
                                position.append(tdVideoModel.position);
                            } else {
                                position.append(",");
                                position.append(tdVideoModel.position);
                            }
                        }
                    }
                }
            }
            // Placeholder "-1" for empty id lists, recsids included; franks, pages and positions
            // stay empty, and pids always ends as "-1".
            if (TextUtils.isEmpty(uids.toString())) {
                uids.append("-1");
            }
            if (TextUtils.isEmpty(pids.toString())) {
                pids.append("-1");
            }
            if (TextUtils.isEmpty(rsources.toString())) {
                rsources.append("-1");
            }
            if (TextUtils.isEmpty(rmodelids.toString())) {
                rmodelids.append("-1");
            }
            if (TextUtils.isEmpty(ruuids.toString())) {
                ruuids.append("-1");
            }
            if (TextUtils.isEmpty(strategyids.toString())) {
                strategyids.append("-1");
            }
            if (TextUtils.isEmpty(recsids.toString())) {
                recsids.append("-1");
            }

            // As in the public variant, the window is replaced only after the whole loop has run.
            cacheDisplayed.clear();
            cacheDisplayed.addAll(currentDisplay);
            AppLogger.info(tag, "sendVideoDisplay: vids:" + vids.toString());
            // Sent only with at least one vid and a non-empty client_module; keyword cards and ads
            // have already been reported separately by then.
            if (!TextUtils.isEmpty(vids) && !TextUtils.isEmpty(client_module)) {
                VideoDisplayModel videoDisplayModel = new VideoDisplayModel();
                videoDisplayModel.vid = vids.toString();
                videoDisplayModel.source = source;
                videoDisplayModel.client_module = client_module;
                videoDisplayModel.uid = uids.toString();
                videoDisplayModel.pid = pids.toString();
                videoDisplayModel.rsource = rsources.toString();
                videoDisplayModel.ruuid = ruuids.toString();
                videoDisplayModel.rmodelid = rmodelids.toString();
                videoDisplayModel.keyword = keyWord;
                videoDisplayModel.strategyid = strategyids.toString();
                videoDisplayModel.frank = franks.toString();
                videoDisplayModel.page = pages.toString();
                videoDisplayModel.position = position.toString();
                videoDisplayModel.recsid = recsids.toString();
                // traceid and ptype come from the SearchLog only when one was passed; with none,
                // those fields are not set on the model.
                if (searchLog != null) {
                    videoDisplayModel.traceid = searchLog.getTraceid();
                    videoDisplayModel.ptype = searchLog.getPtype();
                }
                VideoDisplayLogger.logVideoDisplay(videoDisplayModel);
            }
        } catch (Exception e) {
            // Errors are printed and dropped, and the caller is not told.
            e.printStackTrace();
        }
    }
}
