/*
 * A dialog anchored to the bottom of the screen that lets the user tune five beauty effects on a
 * recorder, each with its own slider and one shared number label. Tapping an option row runs
 * onClick, which shows that row's indicator and slider and stores the chosen option in
 * selectedKey. The reset button later reads selectedKey. Each slider listener writes its new value
 * into the shared BeautyValueModel and, when a recorder was given, into the recorder or its sense
 * process. Closing through dismiss posts a RecordPlaceholder event and saves the model as JSON in
 * preferences.
 */
package com.bokecc.record.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.record.model.RecordPlaceholder;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.api.TDIRecorder;
import com.ixdatia.recorder.api.TDISenseProcess;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener so the five option rows can share one handler, onClick, which
 * switches on the tapped view's id.
 */
public class BeautyDialog extends Dialog implements View.OnClickListener {

    String tag;

    /**
     * Keeps references to the caller's recorder and model, so every slider change mutates the same
     * beautyValue object the caller passed in. recorder may be null, in which case sliders only
     * update the model and the label.
     */
    public BeautyDialog(Context context, TDIRecorder recorder, BeautyValueModel beautyValue) {
        super(context, R.style.NewDialog);
        this.context = context;
        this.recorder = recorder;
        this.beautyValue = beautyValue;
    }

    @BindView(R.id.ll_base_beauty_options)
    RelativeLayout mLayout;
    @BindView(R.id.iv_thin_body_select)
    ImageView      mIvThinBodySelect;
    @BindView(R.id.rl_thin_body)
    RelativeLayout mRlThinBody;

    @BindView(R.id.iv_white_skin_select)
    ImageView      mIvWhiteSkinSelect;
    @BindView(R.id.rl_white_skin)
    RelativeLayout mRlWhiteSkin;
    @BindView(R.id.iv_large_eye_select)
    ImageView      mIvLargeEyeSelect;
    @BindView(R.id.rl_large_eye)
    RelativeLayout mRlLargeEye;
    @BindView(R.id.iv_thin_face_select)
    ImageView      mIvThinFaceSelect;
    @BindView(R.id.rl_thin_face)
    RelativeLayout mRlThinFace;
    @BindView(R.id.iv_small_face_select)
    ImageView      mIvSmallFaceSelect;
    @BindView(R.id.rl_small_face)
    RelativeLayout mRlSmallFace;

    @BindView(R.id.sb_thin_body)
    SeekBar mSbThinBody;

    @BindView(com.ixdatia.fitness.R.id.sb_beauty)
    SeekBar mSbBeauty;

    @BindView(R.id.sb_large_eye)
    SeekBar mSbLargeEye;

    @BindView(R.id.sb_thin_face)
    SeekBar mSbThinFace;

    @BindView(R.id.sb_small_face)
    SeekBar mSbSmallFace;

    @BindView(com.ixdatia.fitness.R.id.ll_seekbar)
    LinearLayout  mLlSeekbar;
    @BindView(com.ixdatia.fitness.R.id.tv_num)
    TextView      mTvNum;
    @BindView(com.ixdatia.fitness.R.id.tv_reset)
    TextView      mTvReset;

    /**
     * Must be an Activity, because show casts it to one before hiding the status bar.
     */
    private Context      context;
    private TDIRecorder recorder;
    private BeautyValueModel beautyValue;
    /**
     * Stays empty until the user taps an option row, so the reset button matches no case and does
     * nothing before then. After a tap it holds one of the five keys set in onClick.
     */
    private String selectedKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_beauty);
        // Binding has to follow setContentView because the views are looked up in the content just
        // set, and setupControls below needs every bound field to be non-null.
        ButterKnife.bind(this);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero leaves whatever is behind the dialog undimmed. The full width and
        // bottom gravity make the panel span the bottom edge.
        lp.dimAmount = 0f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setWindowAnimations(R.style.senddialogstyle);

        setupControls();
    }

    /**
     * Seeds each slider from the model before attaching its listener, so these first setProgress
     * calls neither rewrite the model nor push values to the recorder. Once listeners are
     * attached, a setProgress call that changes the value, such as the reset button's, runs the
     * same listener as a drag.
     */
    private void setupControls() {

        // 瘦身
        mTvNum.setText(String.valueOf((int) (beautyValue.getThinBody() * 1000 - 1000) / 3));
        // Thin body is stored as a factor around 1 and mapped to progress by value * 1000 - 1000,
        // truncated by the int cast. For example, 1.03 gives about 30, and the label set just
        // above shows 30 / 3 = 10. The label starts on thin body and keeps that number until
        // another option is chosen.
        mSbThinBody.setProgress((int) (beautyValue.getThinBody() * 1000 - 1000));
        mSbThinBody.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The model takes its value from caculateThinBodyByProgress, not from the inverse
                // of the seeding formula. The label shows progress / 3 in integer arithmetic, e.g.
                // 31 shows 10.
                beautyValue.setThinBody(BeautyValueModel.caculateThinBodyByProgress(i));
                mTvNum.setText(String.valueOf(i / 3));
                if (recorder != null) {
                    recorder.setThinBodyValue(BeautyValueModel.caculateThinBodyByProgress(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only reports the finished drag to Sensors Data analytics; no beauty value changes
            // here.
            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // 美白
        mSbBeauty.setProgress((int) (beautyValue.getWhiten() * 100));
        mSbBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress maps linearly to a fraction, e.g. 50 becomes 0.5. That fraction is
                // stored in the model and sent unchanged to the sense process below.
                beautyValue.setWhiten(i / 100f);
                mTvNum.setText(String.valueOf(i));
                if (recorder != null) {
                    // The sense process is fetched from the recorder on each change rather than
                    // cached in a field.
                    TDISenseProcess senseProcess = recorder.getSenseProcess();
                    // beauty params 0..2 all follow the whitening slider
                    senseProcess.setBeautyParam(0, i / 100f);
                    senseProcess.setBeautyParam(1, i / 100f);
                    senseProcess.setBeautyParam(2, i / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // 大眼
        mSbLargeEye.setProgress((int) (beautyValue.getLargeEye() * 100));
        mSbLargeEye.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                AppLogger.info(tag, " mSbLargeEye = " + i / 50);

                // The model stores progress / 100 but parameter 3 receives progress / 50, twice
                // the stored fraction. At progress 20 the model holds 0.2 and the recorder gets
                // 0.4.
                beautyValue.setLargeEye(i / 100f);
                mTvNum.setText(String.valueOf(i));
                if (recorder != null) {
                    recorder.getSenseProcess().setBeautyParam(3, i / 50f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // 瘦脸
        mSbThinFace.setProgress((int) (beautyValue.getThinFace() * 100));
        mSbThinFace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Thin face keeps the same /100 scale for the model and for sense parameter 4,
                // e.g. 20 becomes 0.2.
                beautyValue.setThinFace(i / 100f);
                mTvNum.setText(String.valueOf(i));
                if (recorder != null) {
                    recorder.getSenseProcess().setBeautyParam(4, i / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // 小脸
        mSbSmallFace.setProgress((int) (beautyValue.getSmallFace() * 100));
        mSbSmallFace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Small face uses sense parameter 5, with the same /100 scale as thin face.
                beautyValue.setSmallFace(i / 100f);
                mTvNum.setText(String.valueOf(i));
                if (recorder != null) {
                    recorder.getSenseProcess().setBeautyParam(5, i / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // Each row shares onClick; which slider appears depends on the row's view id.
        mRlThinBody.setOnClickListener(this);
        mRlWhiteSkin.setOnClickListener(this);
        mRlLargeEye.setOnClickListener(this);
        mRlThinFace.setOnClickListener(this);
        mRlSmallFace.setOnClickListener(this);
        // Tapping mLayout closes the dialog, and the overridden dismiss then persists the model.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
            }
        });
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // restore the default progress of the selected option
                switch (selectedKey) {
                    case "thinBody":
                        mSbThinBody.setProgress(0);
                        break;
                    case "beauty":
                        mSbBeauty.setProgress(50);
                        break;
                    case "largeEye":
                        mSbLargeEye.setProgress(20);
                        break;
                    case "thinFace":
                        mSbThinFace.setProgress(20);
                        break;
                    case "smallFace":
                        mSbSmallFace.setProgress(20);
                        break;
                }

            }
        });

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        mIvThinBodySelect.setVisibility(View.INVISIBLE);
        mIvWhiteSkinSelect.setVisibility(View.INVISIBLE);
        mIvLargeEyeSelect.setVisibility(View.INVISIBLE);
        mIvThinFaceSelect.setVisibility(View.INVISIBLE);
        mIvSmallFaceSelect.setVisibility(View.INVISIBLE);

        mSbThinBody.setVisibility(View.GONE);
        mSbBeauty.setVisibility(View.GONE);
        mSbLargeEye.setVisibility(View.GONE);
        mSbThinFace.setVisibility(View.GONE);
        mSbSmallFace.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.rl_thin_body:
                mIvThinBodySelect.setVisibility(View.VISIBLE);
                mSbThinBody.setVisibility(View.VISIBLE);
                // Uses the same /3 scaling as the thin-body listener, e.g. progress 60 shows 20.
                mTvNum.setText(String.valueOf(mSbThinBody.getProgress() / 3));
                selectedKey = "thinBody";
                break;
            case R.id.rl_white_skin:
                mIvWhiteSkinSelect.setVisibility(View.VISIBLE);
                mSbBeauty.setVisibility(View.VISIBLE);
                mTvNum.setText(String.valueOf(mSbBeauty.getProgress()));
                selectedKey = "beauty";
                break;
            case R.id.rl_large_eye:
                mIvLargeEyeSelect.setVisibility(View.VISIBLE);
                mSbLargeEye.setVisibility(View.VISIBLE);
                mTvNum.setText(String.valueOf(mSbLargeEye.getProgress()));
                selectedKey = "largeEye";
                break;
            case R.id.rl_thin_face:
                mIvThinFaceSelect.setVisibility(View.VISIBLE);
                mSbThinFace.setVisibility(View.VISIBLE);
                mTvNum.setText(String.valueOf(mSbThinFace.getProgress()));
                selectedKey = "thinFace";
                break;
            case R.id.rl_small_face:
                mIvSmallFaceSelect.setVisibility(View.VISIBLE);
                mSbSmallFace.setVisibility(View.VISIBLE);
                mTvNum.setText(String.valueOf(mSbSmallFace.getProgress()));
                selectedKey = "smallFace";
                break;
        }
    }

    /**
     * fitDialog and hideStatusBar run after super.show, once the dialog is shown. The cast throws
     * ClassCastException if the dialog was built with a context that is not an Activity.
     */
    @Override
    public void show() {
        super.show();
        ScreenUtils.fitDialog(this);
        ScreenUtils.hideStatusBar((Activity)context);
    }

    /**
     * Every close that goes through dismiss, including the mLayout tap and cancel, first posts
     * RecordPlaceholder on the default EventBus. It then writes the model as JSON through
     * AppPrefs.setBeautyValueMore, so slider edits are saved on each close.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().post(new RecordPlaceholder());
        AppPrefs.setBeautyValueMore(context, BeautyValueModel.toJson(beautyValue));
    }
}
