/*
 * Bottom sheet that says a video is already downloaded. Its button dismisses the sheet, counts a
 * stat event and opens the download list. The sheet also closes itself three seconds after its
 * views are built.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DownHasVideoDialog extends BottomSheetFragment {
    private Activity activity;

    private TextView messageText;
    private TextView lookButton;

    public static DownHasVideoDialog newInstance() {
        return new DownHasVideoDialog();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity. The click handler uses it for stats and
        // navigation.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dialog_hasdownload_video, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        messageText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_text);

        lookButton = (TextView) view.findViewById(R.id.tvlook);
        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
                StatUtils.countEvent(activity, "EVENT_A_DancePlay_DOWNLOAD_LOOKLOOK");

                // The event is counted and the download page opened after dismiss(), using the
                // activity stored in onAttach.
                IntentUtils.openMyDownload(activity, "M033");

            }
        });
        // The Handler uses the looper of the thread running onCreateView. Exceptions from dismiss
        // are caught and printed, so a timer that fires after the user already closed the sheet
        // does not crash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000L);
    }
}
