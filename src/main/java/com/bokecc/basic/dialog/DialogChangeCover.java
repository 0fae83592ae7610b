/*
 * A full-screen, undimmed dialog that shows a given cover bitmap. It has a button that opens the
 * album picker on the owning activity and a close icon that dismisses. Layout inflation, binding
 * and view setup happen in onCreate, so the views exist only once the dialog is created.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.IntentUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.fitness.R;

public class DialogChangeCover extends Dialog {
    private Bitmap cover;

    @BindView(com.bokecc.dance.R.id.iv_return1)
    ImageView mIvClose;
    @BindView(R.id.iv_cover)
    ImageView mCover;
    @BindView(com.bokecc.dance.R.id.tv_change_cover)
    TextView mTvChangeCover;
    private Activity activity;

    /**
     * Passes a null context to Dialog; the other constructor supplies an activity.
     */
    protected DialogChangeCover() {
        super(null);
    }

    public DialogChangeCover(Activity activity, Bitmap cover) {
        super(activity);
        this.activity = activity;
        this.cover = cover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and most ids come from com.bokecc.dance.R, while iv_cover comes from the
        // imported com.ixdatia.fitness.R.
        setContentView(com.bokecc.dance.R.layout.dialog_change_cover);
        Window window=getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        // -1 is MATCH_PARENT for both sizes, and a dimAmount of 0 leaves the content behind
        // undimmed.
        lp.height=-1;
        lp.width=-1;
        lp.dimAmount=0.0F;
        window.setAttributes(lp);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mCover.setImageBitmap(cover);

        mTvChangeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The picker opens on the stored activity, and the dialog stays open.
                IntentUtils.openAlbumPick(activity);
            }
        });

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
            }
        });
    }


}
