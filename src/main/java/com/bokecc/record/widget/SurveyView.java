package com.bokecc.record.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.ixdatia.datasdk.model.SurveyModel;

/**
 * A survey bar: its title, a button that opens the survey page, and a close mark. Either choice is
 * reported to the server (mod=survey&ac=change, status 1 taken, 0 closed) and to the listener.
 */
public class SurveyView extends LinearLayout {
    private final TextView titleView;
    private final TextView buttonView;
    private SurveyModel survey;
    private OnSurveyActionListener listener;

    public SurveyView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, dp(8), pad, dp(8));
        setBackgroundColor(Color.parseColor("#FFF5E6"));
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttonView = new TextView(context);
        buttonView.setTextColor(Color.parseColor("#F00F00"));
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        buttonView.setPadding(pad, 0, pad, 0);
        addView(buttonView);
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        closeView.setTextColor(Color.parseColor("#999999"));
        addView(closeView);
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (survey == null) {
                    return;
                }
                report(1);
                if (!TextUtils.isEmpty(survey.getUrl()) && getContext() instanceof Activity) {
                    IntentUtils.openWebView((Activity) getContext(), survey.getUrl());
                }
                if (listener != null) {
                    listener.onSubmit();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                report(0);
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setSurvey(SurveyModel survey) {
        this.survey = survey;
        titleView.setText(survey.getTitle());
        buttonView.setText(survey.getButton_name());
    }

    public void setOnClickListener(OnSurveyActionListener listener) {
        this.listener = listener;
    }

    private void report(int status) {
        if (survey == null) {
            return;
        }
        DisposableManager manager = getContext() instanceof DisposableManager ? (DisposableManager) getContext() : null;
        ApiRequestHelper.getInstance().requestWithCallback(manager,
                ApiRequestHelper.getBasicService2().optionSurvey(survey.getSurvey_use_id(), status),
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) {
                    }

                    @Override
                    public void onFailure(String message, int code) {
                    }
                });
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSurveyActionListener {
        /** The survey was closed. */
        void onClose();

        /** The survey page was opened. */
        void onSubmit();
    }
}
