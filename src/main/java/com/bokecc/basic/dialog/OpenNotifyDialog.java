/*
 * Full-window prompt asking the user to turn on notifications; its texts depend on the type given
 * to the constructor. onCreate inflates the layout, stretches the window to full size with a 0.7
 * dim, then wires the views. Tapping the root area or the close icon dismisses the dialog. The
 * settings button only forwards the click to the caller's listener and does not dismiss on its
 * own.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;

/**
 * 开启推送
 */

public class OpenNotifyDialog extends Dialog {
    private TextView tvNotifySet;
    private TextView tvOpenTitle;
    private TextView tvOpenDes;
    private ImageView ivOpenClose;
    private FrameLayout flRoot;
    private View.OnClickListener actionListener;

    /**
     * Read at click time, so it may be set before or after show(). While it is null, the settings
     * button does nothing.
     */
    public void setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
    }
    private int dialogType;

    /**
     * Type 1 selects the texts about new dances from a followed user; any other value selects the
     * daily hottest-dance texts. Back presses and outside taps both cancel.
     */
    public OpenNotifyDialog(Context context,int type) {
        super(context, R.style.NewDialog);
        dialogType = type;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_notify);

        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // MATCH_PARENT in both directions makes flRoot span the whole window, so its listener
        // dismisses on taps that no child view handles.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.7f;

        dialogWindow.setAttributes(lp);

        initViews();
    }

    private void initViews() {
        flRoot = findViewById(R.id.flRoot);
        tvNotifySet = findViewById(R.id.tv_tongzhi_set);
        tvOpenTitle = findViewById(R.id.tv_open_title);
        tvOpenDes = findViewById(R.id.tv_open_des);
        ivOpenClose = findViewById(R.id.iv_open_close);

        if (dialogType==1){
            tvOpenTitle.setText("别错过TA的新舞！");
            tvOpenDes.setText("打开通知第一时间欣赏TA的新舞");
        }else {
            tvOpenTitle.setText("最热舞蹈别错过");
            tvOpenDes.setText("打开通知获取每日最热舞蹈推送");
        }

        flRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenNotifyDialog.this.dismiss();
            }
        });
        tvNotifySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null){
                    actionListener.onClick(v);
                }
            }
        });

        ivOpenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenNotifyDialog.this.dismiss();
            }
        });
    }


}
