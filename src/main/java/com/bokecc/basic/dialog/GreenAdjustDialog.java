/*
 * Shows a top-anchored, undimmed panel of five seek bars that tune a TextureFilter2 live. Each bar
 * starts at the matching GreenValueModel value times 100. Every progress change is divided by 100
 * and written both to the model and to the filter, so the caller's model holds the latest settings
 * while the filter applies them at once. Clicking the outer layout dismisses the panel. After
 * show, a delayed call readjusts the host activity's window.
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

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.GreenValueModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.recorder.filter.TextureFilter2;

public class GreenAdjustDialog extends Dialog {

    private Context context;
    /**
     * Outer container; a click on it dismisses the dialog.
     */
    @BindView(R.id.ll_base_green_options)
    LinearLayout mLayout;
    @BindView(R.id.ll_base_green_seekbar)
    LinearLayout mSeekbarLayout;
    @BindView(R.id.sb_green_size)
    SeekBar mSizeSeekbar;
    @BindView(R.id.sb_green_position)
    SeekBar mPositionSeekbar;
    @BindView(R.id.sb_green_color)
    SeekBar mColorSeekbar;
    @BindView(R.id.sb_green_distance)
    SeekBar mDistanceSeekbar;
    @BindView(R.id.sb_width_distance)
    SeekBar mWidthSeekbar;
    private TextureFilter2 filter;
    /**
     * Caller-supplied model holding the chosen values as fractions. It is updated on every
     * progress change.
     */
    private GreenValueModel valueModel;

    /**
     * The context is cast to Activity later in show, so it must be an Activity.
     */
    public GreenAdjustDialog(Context context, TextureFilter2 filter, GreenValueModel valueModel) {
        super(context, R.style.NewDialog);
        this.context = context;
        this.filter = filter;
        this.valueModel = valueModel;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_green_adjust);
        // Binding must follow setContentView because the views are found in the dialog's content,
        // and setupListeners relies on these fields.
        ButterKnife.bind(this);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A dim amount of 0 leaves the content behind the panel undimmed.
        lp.dimAmount = 0.0f;
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        setupListeners();
    }

    private void setupListeners() {
        // Progress is set before the listener is attached, so this initial positioning does not
        // write back into the model or filter. The cast truncates; for example, a size of 0.457
        // becomes 45.
        mSizeSeekbar.setProgress((int) (valueModel.getSize() * 100F));
        mSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 45 becomes 0.45, and the model and the filter receive the same
                // value. setSize also takes a second argument, passed here as 0.
                valueModel.setSize(progress / 100F);
                filter.setSize(progress / 100F, 0f);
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
        // Same pattern as size: the model's pos value times 100 goes in, and progress divided by
        // 100 goes out to setPos and setPosition.
        mPositionSeekbar.setProgress((int) (valueModel.getPos() * 100F));
        mPositionSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueModel.setPos(progress / 100F);
                filter.setPosition(progress / 100F);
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
        // The color bar maps to color1 in the model and to setColor in the filter.
        mColorSeekbar.setProgress((int) (valueModel.getColor1() * 100F));
        mColorSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueModel.setColor1(progress / 100F);
                filter.setColor(progress / 100F);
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
        // The distance bar maps to the model's far value and to setDistance in the filter.
        mDistanceSeekbar.setProgress((int) (valueModel.getFar() * 100F));
        mDistanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueModel.setFar(progress / 100F);
                filter.setDistance(progress / 100F);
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
        // The width bar uses the same 1/100 scale for setWidth on both the model and the filter.
        mWidthSeekbar.setProgress((int) (valueModel.getWidth() * 100F));
        mWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueModel.setWidth(progress / 100F);
                filter.setWidth(progress / 100F);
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
        // The outer options layout closes the dialog when clicked.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
            }
        });
        // consume clicks on the seekbar area so they do not dismiss the dialog
        mSeekbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so mLayout is bound before postDelayed uses
        // it.
        super.show();
        mLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs about 100 ms after show, through the view's message queue on the UI thread.
                // The cast requires the constructor context to be an Activity.
                ScreenUtils.adjustActivityWindow((Activity) context);
            }
        }, 100L);
    }
}
