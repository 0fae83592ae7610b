/*
 * Click listener that forwards the click only when a user is logged in; otherwise it shows a
 * not-logged-in toast, informs the ClickActionListener through notLogin and opens the login
 * screen.
 */
package com.bokecc.live.helper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;

public class LoginClickListener implements View.OnClickListener {
    private Context context;

    private ClickActionListener listener;

    public LoginClickListener(Context context, ClickActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (AccountUtils.isLoggedIn()) {
            listener.onClick(v);
        } else {
            ToastUtil.getInstance().showToast4(context.getString(R.string.text_live_not_login), Toast.LENGTH_SHORT);
            // notLogin runs before the login screen opens, and onClick is not called for this tap.
            listener.notLogin();
            IntentUtils.showLogin(context);
        }
    }

    public interface ClickActionListener {
        /**
         * 点击事件
         *
         * @param v
         */
        void onClick(View v);

        /**
         * 未登录
         */
        void notLogin();
    }
}
