/*
 * Header bar that inflates a shared header layout into itself, then looks up its back, title,
 * finish and close children once XML inflation finishes. By default, back calls onBackPressed and
 * close calls finish on the host activity. The setters replace those listeners or change icons,
 * text and visibility, and several return this for chaining. The child fields are filled only in
 * onFinishInflate, so every setter expects the bar to have come from a layout file.
 */
package com.bokecc.dance.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TitleToolBar extends RelativeLayout {

    private TextView titleView, finishTextView;
    private ImageView backView, finishImageView, closeView;
    /**
     * The click handlers cast this to Activity, so the bar must be created with an activity
     * context.
     */
    private Context context;

    public TitleToolBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TitleToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TitleToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Searches this bar's own subtree, which holds the children inflated by initViews.
        backView = (ImageView) findViewById(R.id.ivCommonBack);
        titleView = (TextView) findViewById(R.id.tvCommonTitle);
        finishTextView = (TextView) findViewById(R.id.tvCommonFinish);
        finishImageView = (ImageView) findViewById(R.id.ivCommonFinish);
        closeView = (ImageView)findViewById(R.id.ivCommonClose);

        backView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

                ((Activity) context).onBackPressed();
            }
        });

        closeView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

                ((Activity) context).finish();
            }
        });
    }

    private void initViews() {
        // Passing this as root attaches the layout's children directly to the bar.
        inflate(context, R.layout.com_header_view, this);
    }

    /**
     * Replaces the default onBackPressed handler set in onFinishInflate.
     */
    public void setBackViewOnClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * Replaces the default finish handler.
     */
    public void setCloseViewOnClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setTitleViewOnClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setTvFinishViewOnClickListener(OnClickListener listener) {
        finishTextView.setOnClickListener(listener);
    }

    public void setIvFinishViewOnClickListener(OnClickListener listener) {
        finishImageView.setOnClickListener(listener);
    }

    public TitleToolBar setBackIcon(int backIcon) {
        backView.setImageResource(backIcon);
        return this;
    }

    public void showCloseView(){
        closeView.setVisibility(VISIBLE);
    }

    public TitleToolBar setTitle(String title) {
        // Returning this lets calls like setTitle(...).setBackIcon(...) chain.
        titleView.setText(title);
        return this;
    }

    public String getTitleTxt() {
        String string = titleView.getText().toString();
        // Logs the title under a debug tag before returning it.
        AppLogger.debug("CommonHeaderView", "string :" + string);
        return string;
    }

    public TitleToolBar setFinishIcon(int src) {
        // Besides setting the image, this also makes the finish icon visible.
        finishImageView.setImageResource(src);
        finishImageView.setVisibility(VISIBLE);
        return this;
    }

    public void showFinishImageView(){
        finishImageView.setVisibility(VISIBLE);
    }

    /**
     * Shows the finish icon, which web pages use as their share button.
     */
    public void initHeader() {
        showFinishImageView();
    }

    /**
     * Hides the finish icon again, as over an error page.
     */
    public void resetHeader() {
        // GONE frees the icon's space in the layout, unlike INVISIBLE.
        finishImageView.setVisibility(GONE);
    }

}
