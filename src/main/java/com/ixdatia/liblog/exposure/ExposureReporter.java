/*
 * Builds exposure log records for the items visible in a scrolling list and hands them to the
 * app's log reporter. Each public send method reads an inclusive index window from
 * exposurePosition and walks the visible items. It skips items already reported in the previous
 * pass, matched by equals, vid or uid. It joins each remaining item's fields into comma-separated
 * columns through appendVideoFields and appendValue. After the walk, the alreadySend list is
 * replaced with everything seen in this pass, so the next call reports only newly visible items. A
 * record is sent only if at least one vid was appended, and item types registered in an
 * ExposureHolder are grouped and passed to that holder's listener.
 */
package com.ixdatia.liblog.exposure;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ixdatia.liblog.app.LogManager;
import com.ixdatia.liblog.exposure.listener.ExposureHolder;
import com.ixdatia.liblog.request.LogHashMap;
import com.ixdatia.liblog.request.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExposureReporter {

    private static final String TAG = "e";

    /**
     * Reports a flat list where each index in the window is one item. exposurePosition[0] and [1]
     * are inclusive indices into videoList; an index outside the list throws, and the catch below
     * swallows it. Items whose type is registered in the holder go only to the holder's listener
     * and never into the vid record.
     */
    public void sendDisplay(List<? extends ExposureItem> videoList, List<ExposureItem> alreadySend, int[] exposurePosition,
                     Map<String, Object> params, ExposureHolder holder, ExposureManager.VideoSendListener videoSendListener) {
        try {
            int visibleStart = exposurePosition[0];
            int visibleEnd = exposurePosition[1];

            // Missing keys give null. A value that is not a String throws ClassCastException,
            // which drops the whole report through the catch below.
            String client_module = (String) params.get("client_module");
            String source = (String) params.get("source");
            String keywords = (String) params.get("keyword");
            String refreshno = (String) params.get("refreshno");
            String refresh = (String) params.get("refresh");
            String cid = (String) params.get("cid");
            String c_page = (String) params.get("c_page");
            String c_module = (String) params.get("c_module");
            String f_module = (String) params.get("f_module");
            String key = (String) params.get("key");
            String type = (String) params.get("type");
            String f_vid = (String) params.get("f_vid");
            // Each buffer becomes one comma-separated column of the record. Most columns get
            // exactly one entry per reported item, in loop order, so the nth value in each belongs
            // to the same item. suid and rsource are appended only under conditions in
            // appendVideoFields, so they can hold fewer entries.
            StringBuffer vidTypes = new StringBuffer();//视频类型
            StringBuffer itemTypes = new StringBuffer();//模块类型 -1-其他类型
            StringBuffer vid = new StringBuffer();
            StringBuffer suid = new StringBuffer();
            StringBuffer pid = new StringBuffer();
            StringBuffer rsource = new StringBuffer();
            StringBuffer rmodelid = new StringBuffer();
            StringBuffer ruuid = new StringBuffer();
            StringBuffer strategyid = new StringBuffer();
            StringBuffer recsid = new StringBuffer();
            StringBuffer frank = new StringBuffer();
            StringBuffer page = new StringBuffer();
            StringBuffer position = new StringBuffer();
            StringBuffer showRank = new StringBuffer();
            StringBuffer rToken = new StringBuffer();
            StringBuffer recInfo = new StringBuffer();
            StringBuffer posRank = new StringBuffer();
            StringBuffer template = new StringBuffer();
            StringBuffer vtype = new StringBuffer();
            StringBuffer vuid = new StringBuffer();
            StringBuffer vid_group = new StringBuffer();
            // Collects every item in the window, including already-sent ones and ones without a
            // vid. It becomes the dedup baseline for the next call.
            List<ExposureItem> currentAlreadySend = new ArrayList<>();
            List<ExposureItem> alreadySendVideo;
            // With a null list, dedup uses a throwaway local list, so nothing is remembered
            // between calls and every visible item is reported again.
            if (alreadySend == null) {
                alreadySendVideo = new ArrayList<>();
            } else {
                alreadySendVideo = alreadySend;
            }
            Log.d(TAG, "sendVideoDisplay: previous:" + alreadySendVideo.size() + " start:" + visibleStart + " end:" + visibleEnd);
            // Rank is 1-based within the window, counted before dedup, so an item keeps its
            // on-screen slot. For example, start 4 and end 6 give ranks 1, 2 and 3 to indices 4, 5
            // and 6, even if index 4 is skipped as already sent.
            int showrank = 0;
            SparseArray<List<ExposureItem>> array = null;
            for (int i = visibleStart; i <= visibleEnd; i++) {
                showrank++;
                Log.d(TAG, "send: showRank == " + showrank);
                ExposureItem item = videoList.get(i);
                // Added before the dedup check, so an item that stays on screen remains in the
                // baseline and stays suppressed on later passes.
                currentAlreadySend.add(item);
                if (item != null) {
                    item.setShowRank(Integer.toString(showrank));
                }
                if (isAlreadySent(alreadySendVideo, item)) {
                    continue;
                }
                // Items of a registered type are grouped per type in a SparseArray, which is
                // created only when the first such item appears. The continue keeps them out of
                // the vid record.
                if (holder != null) {
                    int item_type = item.getItem_type();
                    if (holder.getIds().contains(item_type)) {
                        if (array == null) {
                            array = new SparseArray<>();
                        }
                        List<ExposureItem> exposureItems = array.get(item_type);
                        if (exposureItems == null) {
                            exposureItems = new ArrayList<>();
                            exposureItems.add(item);
                            // The list is stored under its type once; later items of that type go
                            // into the same list through the else branch.
                            array.append(item.getItem_type(), exposureItems);
                        } else {
                            exposureItems.add(item);
                        }
                        continue;
                    }
                }
                if (TextUtils.isEmpty(item.getVid())) {
                    continue;
                }
                appendVideoFields(vidTypes, itemTypes, vid, suid, rsource, rmodelid, ruuid, strategyid,
                        recsid, frank, page, position, showRank, rToken, recInfo, posRank,
                        template, vtype, vuid, vid_group, item);

                // The listener fires per item as it is added to the record, before the record is
                // actually sent below.
                if (videoSendListener != null) {
                    videoSendListener.onVideoSend(item);
                }
            }
            // Clearing and then refilling keeps the caller's list object, so the caller sees the
            // new baseline. Items that scrolled out are forgotten. For example, windows 0..2, then
            // 1..3, then 0..1 report indices 0-2, then only 3, then 0 again.
            alreadySendVideo.clear();
            alreadySendVideo.addAll(currentAlreadySend);
            Log.i(TAG, "sendVideoDisplay: vids:" + vid.toString());
            // The record is built only when some vid was appended. Holder callbacks below still
            // run even when no record is sent.
            if (!TextUtils.isEmpty(vid)) {
                LogHashMap<String, Object> telegram = new LogHashMap<>();
                telegram.put("vid", vid.toString());
                telegram.put("source", source);
                telegram.put("client_module", client_module);
                telegram.put("suid", suid.toString());
                telegram.put("pid", pid.toString());
                telegram.put("rsource", rsource.toString());
                telegram.put("ruuid", ruuid.toString());
                telegram.put("rmodelid", rmodelid.toString());
                telegram.put("keyword", keywords);
                telegram.put("strategyid", strategyid.toString());
                telegram.put("frank", frank.toString());
                // Runs after only the first group of keys is put, so only those null or empty
                // values become "-1". Keys put afterwards, such as refreshno and cid, are sent as
                // they are, null included.
                replaceEmptyValues(telegram);
                telegram.put("page", page.toString());
                telegram.put("position", position.toString());
                telegram.put("recsid", recsid.toString());
                telegram.put("posrank", posRank.toString());
                telegram.put("showrank", showRank.toString());
                telegram.put("rtoken", rToken.toString());
                telegram.put("recinfo", recInfo.toString());
                telegram.put("template", template.toString());
                telegram.put("vtype", vtype.toString());
                telegram.put("vuid", vuid.toString());
                telegram.put("vid_type", vidTypes.toString());
                telegram.put("item_type", itemTypes.toString());
                telegram.put("refreshno", refreshno);
                telegram.put("refresh", refresh);
                telegram.put("cid", cid);
                telegram.put("c_page", c_page);
                telegram.put("c_module", c_module);
                telegram.put("f_module", f_module);
                telegram.put("type", type);
                telegram.put("key", key);
                telegram.put("vid_group", vid_group.toString());
                telegram.put("f_vid", f_vid);
                sendToCollector(telegram);
            }
            // One listener call per registered item type, in ascending type order, because
            // SparseArray keeps its keys sorted.
            if (holder != null && array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    int key_param = array.keyAt(i);
                    List<ExposureItem> exposureItems = array.get(key_param);
                    holder.getListener().onExposed(key_param, exposureItems);
                }
            }

        } catch (Exception e) {
            // Any failure stops the rest of the method. If it happens mid-loop, the baseline is
            // not updated and no record is sent, though listener calls for earlier items have
            // already fired.
            e.printStackTrace();
        }
    }

    /**
     * Reports rows that each hold child items from getVideos(). Only the children are deduplicated
     * and reported; the row itself can only reach the holder. isInnerExpose chooses the rank
     * scheme. With rows holding 2 and 3 children, true gives ranks 1,1,2,2,2 (one rank per row)
     * and false gives 1 to 5 (one per child across rows).
     */
    public void sendNestedDisplay(List<? extends ExposureItem> videoList, List<ExposureItem> alreadySend, int[] exposurePosition,
                           Map<String, Object> params, ExposureHolder holder, ExposureManager.VideoSendListener videoSendListener,
                           boolean isInnerExpose) {
        try {
            int visibleStart = exposurePosition[0];
            int visibleEnd = exposurePosition[1];

            String client_module = (String) params.get("client_module");
            String source = (String) params.get("source");
            String keywords = (String) params.get("keyword");
            String refreshno = (String) params.get("refreshno");
            String refresh = (String) params.get("refresh");
            String cid = (String) params.get("cid");
            String c_page = (String) params.get("c_page");
            String c_module = (String) params.get("c_module");
            String f_module = (String) params.get("f_module");
            String key = (String) params.get("key");
            String type = (String) params.get("type");
            StringBuffer vidTypes = new StringBuffer();//视频类型
            StringBuffer itemTypes = new StringBuffer();//模块类型 -1-其他类型
            StringBuffer vid = new StringBuffer();
            StringBuffer suid = new StringBuffer();
            StringBuffer pid = new StringBuffer();
            StringBuffer rsource = new StringBuffer();
            StringBuffer rmodelid = new StringBuffer();
            StringBuffer ruuid = new StringBuffer();
            StringBuffer strategyid = new StringBuffer();
            StringBuffer recsid = new StringBuffer();
            StringBuffer frank = new StringBuffer();
            StringBuffer page = new StringBuffer();
            StringBuffer position = new StringBuffer();
            StringBuffer showRank = new StringBuffer();
            StringBuffer rToken = new StringBuffer();
            StringBuffer recInfo = new StringBuffer();
            StringBuffer posRank = new StringBuffer();
            StringBuffer template = new StringBuffer();
            StringBuffer vtype = new StringBuffer();
            StringBuffer vuid = new StringBuffer();
            StringBuffer vid_group = new StringBuffer();
            List<ExposureItem> currentAlreadySend = new ArrayList<>();
            List<ExposureItem> alreadySendVideo;
            if (alreadySend == null) {
                alreadySendVideo = new ArrayList<>();
            } else {
                alreadySendVideo = alreadySend;
            }
            Log.d(TAG, "sendVideoDisplay: previous:" + alreadySendVideo.size() + " start:" + visibleStart + " end:" + visibleEnd);
            int showrank = 0;
            SparseArray<List<ExposureItem>> array = null;
            for (int i = visibleStart; i <= visibleEnd; i++) {
                // In per-row mode the rank advances once per row, so all children of a row share
                // it.
                if (isInnerExpose) {
                    showrank++;
                }
                ExposureItem item = videoList.get(i);
                // Unlike sendDisplay, a registered row is not skipped and is not deduplicated. It
                // reaches the holder on every pass while visible, and its children are still
                // reported.
                if (holder != null) {
                    int item_type = item.getItem_type();
                    if (holder.getIds().contains(item_type)) {
                        if (array == null) {
                            array = new SparseArray<>();
                        }
                        List<ExposureItem> exposureItems = array.get(item_type);
                        if (exposureItems == null) {
                            exposureItems = new ArrayList<>();
                            exposureItems.add(item);
                            array.append(item.getItem_type(), exposureItems);
                        } else {
                            exposureItems.add(item);
                        }
                    }
                }
                // Rows without children add nothing to the baseline and nothing to the record.
                if (item.getVideos() == null || item.getVideos().isEmpty()) {
                    continue;
                }
                for (ExposureItem temp : item.getVideos()) {
                    if (!isInnerExpose) {
                        // In per-child mode the rank advances for every child, including ones
                        // later skipped as sent or without a vid.
                        showrank++;
                    }
                    temp.setShowRank(Integer.toString(showrank));
                    // Only children enter the baseline, so dedup on the next pass compares
                    // children, never rows.
                    currentAlreadySend.add(temp);
                    if (isAlreadySent(alreadySendVideo, temp)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(temp.getVid())) {
                        continue;
                    }
                    appendVideoFields(vidTypes, itemTypes, vid, suid, rsource, rmodelid, ruuid, strategyid,
                            recsid, frank, page, position, showRank, rToken, recInfo, posRank,
                            template, vtype, vuid, vid_group, temp);
                    if (videoSendListener != null) {
                        videoSendListener.onVideoSend(temp);
                    }
                }
            }
            alreadySendVideo.clear();
            alreadySendVideo.addAll(currentAlreadySend);
            Log.i(TAG, "sendVideoDisplay: vids:" + vid.toString());
            // Same keys as sendDisplay except f_vid, which this method does not read from params.
            if (!TextUtils.isEmpty(vid)) {
                LogHashMap<String, Object> telegram = new LogHashMap<>();
                telegram.put("vid", vid.toString());
                telegram.put("source", source);
                telegram.put("client_module", client_module);
                telegram.put("suid", suid.toString());
                telegram.put("pid", pid.toString());
                telegram.put("rsource", rsource.toString());
                telegram.put("ruuid", ruuid.toString());
                telegram.put("rmodelid", rmodelid.toString());
                telegram.put("keyword", keywords);
                telegram.put("strategyid", strategyid.toString());
                telegram.put("frank", frank.toString());
                replaceEmptyValues(telegram);
                telegram.put("page", page.toString());
                telegram.put("position", position.toString());
                telegram.put("recsid", recsid.toString());
                telegram.put("posrank", posRank.toString());
                telegram.put("showrank", showRank.toString());
                telegram.put("rtoken", rToken.toString());
                telegram.put("recinfo", recInfo.toString());
                telegram.put("template", template.toString());
                telegram.put("vtype", vtype.toString());
                telegram.put("vuid", vuid.toString());
                telegram.put("vid_type", vidTypes.toString());
                telegram.put("item_type", itemTypes.toString());
                telegram.put("refreshno", refreshno);
                telegram.put("refresh", refresh);
                telegram.put("cid", cid);
                telegram.put("c_page", c_page);
                telegram.put("c_module", c_module);
                telegram.put("f_module", f_module);
                telegram.put("type", type);
                telegram.put("key", key);
                telegram.put("vid_group", vid_group.toString());
                sendToCollector(telegram);
            }
            if (holder != null && array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    int key_param = array.keyAt(i);
                    List<ExposureItem> exposureItems = array.get(key_param);
                    holder.getListener().onExposed(key_param, exposureItems);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 并排展示
     * 2列
     */
    public void sendPairedDisplay(List<? extends ExposureItem> videoList, List<ExposureItem> alreadySend, int[] exposurePosition,
                           Map<String, Object> params, ExposureManager.VideoSendListener videoSendListener) {
        // Window indices here are rows of a two-column grid, where row i holds list items 2i and
        // 2i+1. There is no holder parameter and no empty-vid check. An item with an empty vid is
        // still reported, with "-1" in the vid column through appendValue, and that alone makes
        // the record non-empty.
        try {
            int visibleStart = exposurePosition[0];
            int visibleEnd = exposurePosition[1];

            String client_module = (String) params.get("client_module");
            String source = (String) params.get("source");
            String keywords = (String) params.get("keyword");
            String refreshno = (String) params.get("refreshno");
            String refresh = (String) params.get("refresh");
            String cid = (String) params.get("cid");
            String c_page = (String) params.get("c_page");
            String c_module = (String) params.get("c_module");
            String f_module = (String) params.get("f_module");
            String key = (String) params.get("key");
            String type = (String) params.get("type");
            StringBuffer vidTypes = new StringBuffer();//视频类型
            StringBuffer itemTypes = new StringBuffer();//模块类型 -1-其他类型
            StringBuffer vid = new StringBuffer();
            StringBuffer suid = new StringBuffer();
            StringBuffer pid = new StringBuffer();
            StringBuffer rsource = new StringBuffer();
            StringBuffer rmodelid = new StringBuffer();
            StringBuffer ruuid = new StringBuffer();
            StringBuffer strategyid = new StringBuffer();
            StringBuffer recsid = new StringBuffer();
            StringBuffer frank = new StringBuffer();
            StringBuffer page = new StringBuffer();
            StringBuffer position = new StringBuffer();
            StringBuffer showRank = new StringBuffer();
            StringBuffer rToken = new StringBuffer();
            StringBuffer recInfo = new StringBuffer();
            StringBuffer posRank = new StringBuffer();
            StringBuffer template = new StringBuffer();
            StringBuffer vtype = new StringBuffer();
            StringBuffer vuid = new StringBuffer();
            StringBuffer vid_group = new StringBuffer();
            List<ExposureItem> currentAlreadySend = new ArrayList<>();
            List<ExposureItem> alreadySendVideo;
            if (alreadySend == null) {
                alreadySendVideo = new ArrayList<>();
            } else {
                alreadySendVideo = alreadySend;
            }
            // Counts rows from 1 within the window, so the left item gets rank 2·row−1 and the
            // right gets 2·row. For example, start 3 and end 4 map row 3 to items 6 and 7 with
            // ranks 1 and 2, and row 4 to items 8 and 9 with ranks 3 and 4.
            int position_row = 0;
            Log.d(TAG, "sendVideoDisplay: previous:" + alreadySendVideo.size() + " start:" + visibleStart + " end:" + visibleEnd);
            int showrank;
            for (int i = visibleStart; i <= visibleEnd; i++) {
                ++position_row;
                showrank = position_row * 2;
                ExposureItem item;
                ExposureItem item1;

                // A full pair exists only when the right index 2i+1 is inside the list.
                if (i * 2 + 1 < videoList.size()) {
                    item = videoList.get(2 * i);
                    item1 = videoList.get(2 * i + 1);
                    showrank = showrank - 1;
                } else if (i * 2 + 1 == videoList.size()) {
                    item = videoList.get(2 * i);
                    item1 = null;
                    showrank = showrank - 1;
                } else {
                    item1 = null;
                    item = null;
                }

                if (item != null) {
                    currentAlreadySend.add(item);
                    item.setShowRank(Integer.toString(showrank));
                }
                if (item1 != null) {
                    currentAlreadySend.add(item1);
                    item1.setShowRank(Integer.toString(showrank + 1));
                }
                // Both items of a row are checked against the previous baseline independently, so
                // one can be reported while its partner is skipped.
                if (item != null && !isAlreadySent(alreadySendVideo, item)) {
                    appendVideoFields(vidTypes, itemTypes, vid, suid, rsource, rmodelid, ruuid, strategyid,
                            recsid, frank, page, position, showRank, rToken, recInfo, posRank,
                            template, vtype, vuid, vid_group, item);
                    if (videoSendListener != null) {
                        videoSendListener.onVideoSend(item);
                    }
                }
                if (item1 != null && !isAlreadySent(alreadySendVideo, item1)) {
                    appendVideoFields(vidTypes, itemTypes, vid, suid, rsource, rmodelid, ruuid, strategyid,
                            recsid, frank, page, position, showRank, rToken, recInfo, posRank,
                            template, vtype, vuid, vid_group, item1);
                    if (videoSendListener != null) {
                        videoSendListener.onVideoSend(item1);
                    }
                }

            }
            alreadySendVideo.clear();
            alreadySendVideo.addAll(currentAlreadySend);
            Log.i(TAG, "sendVideoDisplay: vids:" + vid.toString());
            if (!TextUtils.isEmpty(vid)) {
                LogHashMap<String, Object> telegram = new LogHashMap<>();
                telegram.put("vid", vid.toString());
                telegram.put("source", source);
                telegram.put("client_module", client_module);
                telegram.put("suid", suid.toString());
                telegram.put("pid", pid.toString());
                telegram.put("rsource", rsource.toString());
                telegram.put("ruuid", ruuid.toString());
                telegram.put("rmodelid", rmodelid.toString());
                telegram.put("keyword", keywords);
                telegram.put("strategyid", strategyid.toString());
                telegram.put("frank", frank.toString());
                replaceEmptyValues(telegram);
                telegram.put("page", page.toString());
                telegram.put("position", position.toString());
                telegram.put("recsid", recsid.toString());
                telegram.put("posrank", posRank.toString());
                telegram.put("showrank", showRank.toString());
                telegram.put("rtoken", rToken.toString());
                telegram.put("recinfo", recInfo.toString());
                telegram.put("template", template.toString());
                telegram.put("vtype", vtype.toString());
                telegram.put("vuid", vuid.toString());
                telegram.put("vid_type", vidTypes.toString());
                telegram.put("item_type", itemTypes.toString());
                telegram.put("refreshno", refreshno);
                telegram.put("refresh", refresh);
                telegram.put("cid", cid);
                telegram.put("c_page", c_page);
                telegram.put("c_module", c_module);
                telegram.put("f_module", f_module);
                telegram.put("type", type);
                telegram.put("key", key);
                telegram.put("vid_group", vid_group.toString());
                sendToCollector(telegram);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one item's fields to the shared column buffers; blank values are written as "-1" by
     * appendValue. Every caller sets the item's show rank before calling, so the showRank column
     * reflects this pass. The vtype column holds RequestUtils.encodeType of item_type, and vuid
     * gets the uid for every item, while suid gets it only for type 2.
     */
    private void appendVideoFields(StringBuffer vidTypes, StringBuffer itemTypes, StringBuffer vid, StringBuffer suid, StringBuffer rsource,
                                   StringBuffer rmodelid, StringBuffer ruuid, StringBuffer strategyid, StringBuffer recsid, StringBuffer frank,
                                   StringBuffer page, StringBuffer position, StringBuffer showRank, StringBuffer rToken, StringBuffer recInfo,
                                   StringBuffer posRank, StringBuffer template, StringBuffer vtype, StringBuffer vuid, StringBuffer vid_group,
                                   ExposureItem item) {
        appendValue(vid, item.getVid());
        if (item.getItem_type() == 2) {
            appendValue(suid, item.getUid());
        }
        // A "-1" rsource is left out rather than written, so that column can be shorter than vid.
        if (!"-1".equals(item.getRsource()))
            appendValue(rsource, item.getRsource());
        appendValue(vidTypes, "" + item.getVid_type());
        // Types above 10000 are folded to "-1", for example 10001 becomes "-1" and 5 stays "5".
        appendValue(itemTypes, item.getItem_type() > 10000 ? -1 + "" : item.getItem_type() + "");
        appendValue(showRank, item.getShowRank());
        appendValue(rmodelid, item.getRmodelid());
        appendValue(ruuid, item.getRuuid());
        appendValue(strategyid, item.getStrategyid());
        appendValue(recsid, item.getRecsid());
        appendValue(frank, item.getFrank());
        appendValue(page, item.getPage());
        appendValue(position, item.getPosition());
        appendValue(rToken, item.getRToken());
        appendValue(recInfo, item.getRecinfo());
        appendValue(posRank, item.getPosRank());
        appendValue(template, item.getTemplate());
        appendValue(vid_group, item.getVidGroup());
        appendValue(vtype, RequestUtils.encodeType(item.getItem_type()));
        appendValue(vuid, item.getUid());
    }

    /**
     * 是否已经发送过上报和vid或uid有相同的
     *
     * @param alreadySend alreadySend
     * @param item        item
     * @return true:已经发送过上报
     */
    private boolean isAlreadySent(List<ExposureItem> alreadySend, ExposureItem item) {
        // First tries equals via contains, then falls back to field matching. The item's vid is
        // compared to each earlier item's vid; uid is compared only when the item has no vid. An
        // item with neither value matches only by equals.
        if (alreadySend.contains(item)) {
            return true;
        }
        for (ExposureItem tempItem : alreadySend) {
            if (!TextUtils.isEmpty(item.getVid())) {
                if (TextUtils.equals(item.getVid(), tempItem.getVid())) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(item.getUid())) {
                if (TextUtils.equals(item.getUid(), tempItem.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 遍历字段并检查字段值是否为空，为空进行设置为默认值
     *
     * @param map 遍历的字段集合
     */
    private void replaceEmptyValues(HashMap<String, Object> map) {
        // setValue changes values in place without adding or removing keys, so it is allowed while
        // iterating the entry set.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value == null || TextUtils.isEmpty(value.toString())) {
                entry.setValue("-1");
            }
        }
    }

    /**
     * 追加字段值
     *
     * @param stringBuffer stringBuffer 待追加字段
     * @param value        value 追加的值
     */
    private void appendValue(StringBuffer stringBuffer, String value) {
        // Blank values become "-1" so every position holds something. For example, appending "a"
        // then null to an empty buffer gives "a,-1". The buffer's emptiness decides whether a
        // comma goes first, so the first value has no leading comma.
        if (TextUtils.isEmpty(value))
            value = "-1";
        if (TextUtils.isEmpty(stringBuffer))
            stringBuffer.append(value);
        else {
            stringBuffer.append(",");
            stringBuffer.append(value);
        }
    }

    /**
     * 发送到日志收集模块
     *
     * @param params 参数
     */
    private void sendToCollector(HashMap<String, Object> params) {
        // Passes the map unchanged to the reporter held by the LogManager singleton, with a fixed
        // first argument of 0. Failures thrown here reach the caller's catch block.
        LogManager.getInstance().getLogReporter().report(0, params);
    }
}
