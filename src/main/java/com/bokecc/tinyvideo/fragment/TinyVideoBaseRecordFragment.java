/*
 * Abstract base that holds public state shared by record-step fragments: the ActiveModel.Active
 * entry, draft origin, video extras, a reported flag, a page id and report id that both default to
 * "0", and a VideoInfoReportUtil created per fragment.
 */
package com.bokecc.tinyvideo.fragment;

import com.bokecc.basic.utils.VideoInfoReportUtil;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;

public abstract class TinyVideoBaseRecordFragment extends BaseFragment {
    public ActiveModel.Active activeModel;
    public boolean isFromDraft;
    private static final String TAG = "TinyVideoBaseRecordFragment";
    private String tagName = "TinyVideoBaseRecordFragment";
    public String videoExtras = null;
    public String pageId3 = "0";
    public boolean isReported = false;
    public String reportId = "0";
    public VideoInfoReportUtil videoInfoReporter = new VideoInfoReportUtil();
}
