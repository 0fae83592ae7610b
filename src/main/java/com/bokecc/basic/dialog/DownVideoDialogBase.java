/*
 * Shared base for the download bottom sheets. It holds the video model, the listener that receives
 * the chosen download mode, and the host activity captured in onAttach.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.content.Context;

import com.bokecc.dance.models.TDVideoModel;

public class DownVideoDialogBase extends BottomSheetFragment {

    protected TDVideoModel videoModel;

    protected DownloadListener2 downloadListener;

    protected Activity activity;

    public interface DownloadListener2 {
        void onSelected(int downloadMode);
    }

    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here means the sheet must be attached to an Activity, or attaching throws
        // ClassCastException.
        activity = (Activity) context;
    }
}
