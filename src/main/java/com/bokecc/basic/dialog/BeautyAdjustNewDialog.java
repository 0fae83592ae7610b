/*
 * Shows a top-anchored, undimmed dialog with four sliders that edit a shared beauty-value model.
 * When the recorder's frame stitcher exposes a sense processor, each change is also pushed to it
 * live. The constructor keeps the stitcher and the model, and onCreate binds the views before
 * wiring the sliders, so binding must happen first. Each slider starts at the model's stored
 * fraction times 100 and writes its progress back as a fraction, so the caller's model object
 * holds the edits after dismissal. show() also adjusts the host Activity's window insets shortly
 * after the dialog appears.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.ixdatia.recorder.api.TDIRecorderFrameStitch;
import com.ixdatia.recorder.api.TDISenseProcess;

public class BeautyAdjustNewDialog extends Dialog {

    /**
     * Must be an Activity, because show() casts it to one and would throw ClassCastException
     * otherwise.
     */
    private Context mContext;

    @BindView(R.id.sb_beauty_whiten_strength)
    SeekBar mWhitenSeekbar;

    @BindView(R.id.sb_beauty_eye_strength)
    SeekBar mEyeSeekbar;

    @BindView(R.id.sb_beauty_thin_strength)
    SeekBar mThinFaceSeekbar;

    @BindView(R.id.sb_beauty_small_strength)
    SeekBar mSmallFaceSeekbar;

    @BindView(R.id.ll_base_beauty_options)
    LinearLayout mLayout;

    @BindView(R.id.ll_base_beauty_seekbar)
    LinearLayout mSeekbarLayout;

    /**
     * Source of the sense processor; when it returns null, the sliders only update mBeautyValue.
     */
    private TDIRecorderFrameStitch mFrameStitch;
    /**
     * Shared with the caller and changed in place by every slider, with each field held as a
     * fraction where 1.0 matches slider progress 100.
     */
    private BeautyValueModel mBeautyValue;

    public BeautyAdjustNewDialog(Context context, TDIRecorderFrameStitch frameStitch, BeautyValueModel beautyValue) {
        super(context, R.style.NewDialog);
        mContext = context;
        mFrameStitch = frameStitch;
        mBeautyValue = beautyValue;
        // Both the back key and a tap outside the window close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_beauty_adjust);
        // Binding must come before applyBeautyParams, which dereferences the bound SeekBars and
        // layouts.
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero dim leaves whatever lies behind the dialog at full brightness.
        params.dimAmount = 0.0f;
        window.setGravity(Gravity.TOP);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.mystyle);

        applyBeautyParams();
    }

    private void applyBeautyParams() {
        // Fetched once and captured as final, so every listener below shares this one reference
        // and does not see a later change in the stitcher.
        final TDISenseProcess senseProcess = mFrameStitch.getSenseProcess();
        // Face detection models are stored under the MD5 of their download URL
        if (senseProcess != null && FileUtils2.exists(FileUtils2.getModelDir() +
                Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model")
                && FileUtils2.exists(FileUtils2.getModelDir() +
                Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model")) {
            // Runs only when both model files exist under the model directory; if either is
            // missing, this call is skipped entirely.
            senseProcess.setFaceDetectModelPath(FileUtils2.getModelDir() +
                    Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Video_5.3.3.model") + ".model", FileUtils2.getModelDir() +
                    Md5Utils.md5("https://assets.example/public/ziti/M_SenseME_Face_Extra_5.23.0.model") + ".model");
        }

        // 美白
        mWhitenSeekbar.setProgress((int) (mBeautyValue.getWhiten() * 100));
        // The initial setProgress runs before this listener is attached, so opening the dialog
        // does not push the stored value to the processor; only later moves do. Progress is
        // truncated: a stored 0.456 shows as 45.
        mWhitenSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBeautyValue.setWhiten(progress / 100.0f);
                if (senseProcess != null) {
                    AppLogger.info("mBeautyValue", "progress= " + progress);
                    // The one whitening slider drives three parameter ids with the same fraction,
                    // e.g. progress 30 sends 0.3 to ids 4, 1 and 3.
                    senseProcess.setBeautyParam(4, progress / 100.0f);//美颜
                    senseProcess.setBeautyParam(1, progress / 100.0f);//美颜
                    senseProcess.setBeautyParam(3, progress / 100.0f);//美颜
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 大眼
        mEyeSeekbar.setProgress((int) (mBeautyValue.getLargeEye() * 100));
        mEyeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBeautyValue.setLargeEye(progress / 100.0f);
                if (senseProcess != null) {
                    AppLogger.info("mEyeSeekbar", "progress= " + progress);
                    // Divided by 50, not 100, so the processor gets twice the stored value:
                    // progress 40 stores 0.4 but sends 0.8, and progress 100 would send 2.0.
                    senseProcess.setBeautyParam(5, progress / 50.0f);//大眼
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 瘦脸
        mThinFaceSeekbar.setProgress((int) (mBeautyValue.getThinFace() * 100));
        mThinFaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBeautyValue.setThinFace(progress / 100.0f);
                if (senseProcess != null) {
                    AppLogger.info("mThinFaceSeekbar", "progress= " + progress);
                    // Stored and sent values match here: progress 25 gives 0.25 both in the model
                    // and for id 6.
                    senseProcess.setBeautyParam(6, progress / 100.0f);//瘦脸
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 小脸
        mSmallFaceSeekbar.setProgress((int) (mBeautyValue.getSmallFace() * 100));
        mSmallFaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mBeautyValue.setSmallFace(progress / 100.0f);
                if (senseProcess != null) {
                    AppLogger.info("mSmallFaceSeekbar", "progress= " + progress);
                    senseProcess.setBeautyParam(7, progress / 100.0f);//小脸
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A tap on the options layout itself dismisses the dialog.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Setting any click listener makes this layout clickable, so taps on the slider area are
        // consumed here and do not reach a view around or behind it.
        mSeekbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Deferred 100 ms through mLayout's handler, so the inset adjustment runs after show() has
        // returned and the window is attached.
        mLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.adjustWindowInsets((Activity) mContext);
            }
        }, 100);
    }
}
