/*
 * Contract for a video page that exposes its activity, logging parameters, video id, info and play
 * URL, and that performs download, collect, share, like and flower actions.
 */
package com.bokecc.dance.media.interfaces;

import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.SearchLog;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;

public interface VideoPageView {

    BaseActivity getActivity();

    ExposureData getLogNewParam();
    void setLogNewParam(ExposureData exposureData);

    SearchLog getSearchLog();
    void setSearchLog(SearchLog searchLog);

    void setVid(String vid, HashMapReplaceNull<String, String> params);
    void getVideoInfo();
    void changeNetType();
    void changeDownloadTvColor(int value);

    void refreshVideoInfo(TDVideoModel model);
    void downloadVideo(int fromType);
    void collectVideo(int type);
    void shareVideo(int fromType);
    void loveVideo(int type);
    void sendFlowerVideo(String giftname, String is_multi);
    /**
     * The comment dialog calls this with the parsed comment_total after each add or removal,
     * keeping the page's count in step.
     */
    void setCommentNum(int num);
    void setPlayUrl(PlayUrl playUrl);
    PlayUrl getPlayUrl();
}
