/*
 * Resolves a clash between two accounts. It fetches the two conflicting users from the server,
 * shows them on two cards and lets the user mark one to keep. Control runs from onCreate through
 * initViews and loadClashInfo. Tapping a card runs selectAccount, which records keepUid, bindUid
 * and bindType and starts a three-second handler countdown that unlocks the submit button. Submit
 * swaps the selector for a warning with an agreement checkbox, and the checkbox unlocks the bind
 * button, whose bindAccount call sends the stored ids with the intent password and, on success,
 * logs out, posts EventClashAccount and finishes after a short delay.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.videocrop.DensityUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventClashAccount;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.CustomTextView;
import com.ixdatia.datasdk.model.BindPhoneShowResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BindPhoneConflictActivity extends BaseActivity2 {

    private TextView cancelButton;
    private TextView confirmText;
    private TextView submitButton;
    private TextView whyContent;
    private TextView titleText;

    private LinearLayout selectorLayout;
    private View termsLayout;
    private CheckBox agreeCheckBox;
    private TextView bindButton;
    private LinearLayout buttonContainer;
    private View closeButton;
    private View logo;

    /**
     * The card views below are found once in initViews, and every later method writes into them,
     * so initViews must run before any loading or selection.
     */
    private View account1Layout;
    private View account2Layout;

    private TextView account1Flag, account2Flag;
    private CircleImageView account1Avatar, account2Avatar;
    private CustomTextView account1Name, account2Name;
    private CustomTextView account1ProductCount, account2ProductCount;
    private CustomTextView account1OnlineDuration, account2OnlineDuration;

    private AtomicBoolean isFirstLoad = new AtomicBoolean(true);

    /**
     * Server-provided users: index 0 fills the first card and index 1 the second, and
     * selectAccount reads the same indices, so the response order decides which card maps to which
     * uid.
     */
    private List<BindPhoneShowResponse.LocalUser> userList;

    /**
     * uid, clashType and pwd come from the launching intent; keepUid, bindUid and bindType stay
     * null until a card is selected and are what bindAccount sends.
     */
    private String uid, clashType, bindType, bindUid, pwd, keepUid;

    /**
     * Seconds left before submit unlocks; reset to 3 on each selection and lowered by
     * countdownHandler on each tick.
     */
    private int countdown = 3;
    /**
     * Being a final int set to a constant, it can serve as the case label in countdownHandler's
     * switch.
     */
    private final int countdownWhat = 1;
    public static final String CLASH_TYPE_WX = "1", CLASH_TYPE_QQ = "2", CLASH_TYPE_PHONE = "3";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status-bar flag is added before super.onCreate and setContentView, so the window is
        // already translucent when content is laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone_conflict);
        initViews();
        // loadClashInfo comes after initViews because its callback writes into the card views
        // found there.
        loadClashInfo();
    }

    private void initViews() {
        // "type" and "uid" are passed to accountClashShow; "pwd" is only forwarded later to
        // accountClashBind.
        clashType = getIntent().getStringExtra("type");
        uid = getIntent().getStringExtra("uid");
        pwd = getIntent().getStringExtra("pwd");
        closeButton = findView(com.ixdatia.fitness.R.id.iv_close);
        logo = findView(R.id.iv_logo);
        confirmText = (TextView) findView(com.ixdatia.fitness.R.id.tv_confirm);
        titleText = (TextView) findView(com.ixdatia.fitness.R.id.tv_title);
        whyContent = (TextView) findView(R.id.tv_why_content);
        termsLayout = findView(R.id.ll_terms);
        agreeCheckBox = (CheckBox) findView(R.id.cb_agree);
        submitButton = (TextView) findView(com.ixdatia.fitness.R.id.tv_submit);
        cancelButton = (TextView) findView(com.ixdatia.fitness.R.id.tv_cancel);

        account1Layout = findView(R.id.rl_account1);
        account2Layout = findView(R.id.rl_account2);

        account1Flag = (TextView) findView(R.id.tv_account1_flag);
        account2Flag = (TextView) findView(R.id.tv_account2_flag);

        account1Avatar = (CircleImageView) findView(R.id.civ_account1_avatar);
        account2Avatar = (CircleImageView) findView(R.id.civ_account2_avatar);

        account1Name = (CustomTextView) findView(R.id.tv_account1_name);
        account2Name = (CustomTextView) findView(R.id.tv_account2_name);

        account1ProductCount = (CustomTextView) findView(R.id.tv_account1_product_count);
        account2ProductCount = (CustomTextView) findView(R.id.tv_account2_product_count);

        account1OnlineDuration = (CustomTextView) findView(R.id.tv_account1_online_duration);
        account2OnlineDuration = (CustomTextView) findView(R.id.tv_account2_online_duration);

        buttonContainer = (LinearLayout) findView(com.ixdatia.fitness.R.id.ll_btn_container);
        selectorLayout = (LinearLayout) findView(R.id.ll_selector);
        bindButton = (TextView) findView(R.id.tv_bind);

        // Both cards share selectAccount, which tells them apart by view id.
        account1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(v);
            }
        });

        account2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAccount(v);
            }
        });

        // The bind button is enabled only while the agreement box is checked; unchecking locks it
        // again and restores the grey background.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bindButton.setClickable(true);
                    bindButton.setBackgroundResource(R.drawable.shape_ff9800_r8);
                } else {
                    bindButton.setClickable(false);
                    bindButton.setBackgroundResource(R.drawable.shape_cccccc_r8);
                }
            }
        });

        // Submit does not bind; it turns the title into a red warning, hides the account selector
        // and shows the terms block with the checkbox, so binding takes a second step through
        // bindButton.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setTextColor(getResources().getColor(R.color.c_ff0000));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                titleText.setText("重要提示");
                selectorLayout.setVisibility(View.GONE);
                termsLayout.setVisibility(View.VISIBLE);
                whyContent.setText(Html.fromHtml("<font color='#333333'>未保留账号将</font><font color='#fc293f'>永久删除</font><font color='#333333'>，请确保您在绑定前已经充分了解绑定后的影响。</font>"));
            }
        });

        // Must follow setOnClickListener, since that call makes the view clickable; this keeps
        // submit locked until the countdown reaches zero.
        submitButton.setClickable(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On long screens the logo is pushed 40dp down from the top.
        if (ScreenUtils.isLongScreen(this)) {
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) logo.getLayoutParams();
            mLayoutParams.topMargin = DensityUtil.dip2px(this, 40);
            logo.setLayoutParams(mLayoutParams);
        }

        confirmText.setText(Html.fromHtml("<font color='#333333'>请选择要保留的账号<br>未保留账号将</font><font color='#fc293f'>永久删除</font>"));

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
            }
        });

        // Same ordering as for submit: setOnClickListener made the view clickable, so it is locked
        // here until the agreement box is checked.
        bindButton.setClickable(false);
    }

    /**
     * Marks the tapped card with the keep label and the other with the removal label, records
     * which uid to keep and which to bind, then restarts the countdown. Tapping the card that
     * already shows the keep label returns early, so the countdown is not restarted.
     */
    private void selectAccount(View view) {
        if (R.id.rl_account1 == view.getId()) {
            // 判断选中的account1是否已经是选中的，若是则return
            if (account1Flag.getText() != null && account1Flag.getText().toString().equals("保留"))
                return;
            // Keeping the first card keeps userList[0]; bindType and bindUid are taken from
            // userList[1] only when a second user exists, otherwise they keep their earlier
            // values.
            if (userList != null && userList.size() > 0) {
                keepUid = userList.get(0).getUid();
                if (userList.size() > 1) {
                    bindType = "" + userList.get(1).getType();
                    bindUid = userList.get(1).getUid();
                }
            }
            account1Flag.setVisibility(View.VISIBLE);
            account1Flag.setText("保留");
            account1Flag.setBackgroundResource(R.drawable.shape_08bb00_r4);
            account1Layout.setBackgroundResource(R.drawable.shape_0c08bb00_r4);

            // The kept card gets isBold false, dark grey text and no avatar tint, while the other
            // card gets isBold true, light grey text and a grey tint.
            account1Name.isBold = false;
            account1ProductCount.isBold = false;
            account1OnlineDuration.isBold = false;
            account1Name.setTextColor(currentActivity.getResources().getColor(R.color.c_333333));
            account1ProductCount.setTextColor(currentActivity.getResources().getColor(R.color.c_333333));
            account1OnlineDuration.setTextColor(currentActivity.getResources().getColor(R.color.c_333333));
            // A color of 0 is fully transparent, so LIGHTEN leaves the avatar unchanged, clearing
            // any grey tint left by an earlier selection.
            account1Avatar.setColorFilter(0, PorterDuff.Mode.LIGHTEN);

            account2Flag.setVisibility(View.VISIBLE);
            account2Flag.setText("注销");
            account2Flag.setBackgroundResource(R.drawable.shape_ff0000_r4);
            account2Layout.setBackgroundResource(R.drawable.shape_fff5f5f5_r4);

            account2Name.isBold = true;
            account2ProductCount.isBold = true;
            account2OnlineDuration.isBold = true;
            account2Name.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
            account2ProductCount.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
            account2OnlineDuration.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
            // LIGHTEN with #999999 raises every channel to at least that grey, washing out the
            // avatar of the account to be removed.
            account2Avatar.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.LIGHTEN);
        } else {
            if (account2Flag.getText() != null && account2Flag.getText().toString().equals("保留"))
                return;
            // Keeping the second card needs two users; with fewer, the ids are left unchanged but
            // the cards are still restyled.
            if (userList != null && userList.size() > 1) {
                keepUid = userList.get(1).getUid();
                bindType = "" + userList.get(0).getType();
                bindUid = userList.get(0).getUid();
            }
            account2Flag.setVisibility(View.VISIBLE);
            account2Flag.setText("保留");
            account2Flag.setBackgroundResource(R.drawable.shape_08bb00_r4);
            account2Layout.setBackgroundResource(R.drawable.shape_0c08bb00_r4);

            account2Name.isBold = false;
            account2ProductCount.isBold = false;
            account2OnlineDuration.isBold = false;
            account2Name.setTextColor(currentActivity.getResources().getColor(R.color.c_333333));
            account2ProductCount.setTextColor(currentActivity.getResources().getColor(R.color.c_333333));
            account2OnlineDuration.setTextColor(currentActivity.getResources().getColor(R.color.c_333333));
            account2Avatar.setColorFilter(0, PorterDuff.Mode.LIGHTEN);

            account1Flag.setVisibility(View.VISIBLE);
            account1Flag.setText("注销");
            account1Flag.setBackgroundResource(R.drawable.shape_ff0000_r4);
            account1Layout.setBackgroundResource(R.drawable.shape_fff5f5f5_r4);

            account1Name.isBold = true;
            account1ProductCount.isBold = true;
            account1OnlineDuration.isBold = true;
            account1Name.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
            account1ProductCount.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
            account1OnlineDuration.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
            account1Avatar.setColorFilter(Color.parseColor("#999999"), PorterDuff.Mode.LIGHTEN);
        }

        // Every new selection relocks submit and restarts at 3, and removeMessages drops any
        // pending tick from an earlier selection so only one countdown runs. Trace: the label
        // shows 3 at once, the tick at 1 s shows 3 again and lowers the count to 2, then 2 at 2 s,
        // 1 at 3 s, and at 4 s the count is 0 and submit unlocks.
        countdown = 3;
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.shape_cccccc_r8);
        submitButton.setText("确认绑定(" + countdown + ")");
        countdownHandler.removeMessages(countdownWhat);
        countdownHandler.sendEmptyMessageDelayed(countdownWhat, 1000);
    }

    // Ticks once per second until the submit button becomes clickable
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case countdownWhat:
                    // Zero is checked before decrementing, so the tick that finds 0 unlocks the
                    // button and sends no further message, which ends the loop.
                    if (countdown == 0) {
                        submitButton.setClickable(true);
                        submitButton.setText("确认绑定");
                        submitButton.setBackgroundResource(R.drawable.selector_shape_stroke_yellow);
                    } else {
                        submitButton.setClickable(false);
                        submitButton.setBackgroundResource(R.drawable.shape_cccccc_r8);
                        submitButton.setText("确认绑定(" + countdown + ")");
                        // Removing before resending keeps at most one pending tick in the queue.
                        removeMessages(countdownWhat);
                        sendEmptyMessageDelayed(countdownWhat, 1000);
                        countdown--;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the ids recorded by selectAccount together with the intent password; it is called from
     * bindButton, which the agreement checkbox unlocks.
     */
    private void bindAccount() {
        ApiRequestHelper.getInstance().requestWithCallback(
                this,
                ApiRequestHelper.getBasicService2().accountClashBind(bindUid, bindType, keepUid, pwd),
                new SimpleResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                        ToastUtil.getInstance().showToast5("绑定成功");
                        // 调用登出
                        logoutAfterBind();
                        // The avatar view serves only as a handle for postDelayed on the main
                        // thread; the event is posted and the screen closed 500 ms after logout.
                        account1Avatar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EventClashAccount());
                                finish();
                            }
                        }, 500);
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                        // On failure the screen stays open with the current selection, so binding
                        // can be tried again.
                        ToastUtil.getInstance().showToast5(message);
                    }
                }
        );
    }

    private void logoutAfterBind() {
        // The application context is used throughout, so the toast, login screen and broadcast do
        // not depend on this activity, which finishes shortly after.
        String text = GlobalApplication.getAppContext().getString(R.string.repeat_login);
        ToastUtil.getInstance().showToast3(text, Toast.LENGTH_SHORT, true);
        // The login screen is opened and the logout broadcast sent before clearAccount wipes the
        // local account data.
        IntentUtils.showLogin(GlobalApplication.getAppContext());
        Intent intent = new Intent("com.bokecc.dance.logoutorlogout");
        GlobalApplication.getAppContext().sendBroadcast(intent);
        AccountUtils.clearAccount();
    }

    /**
     * Only the first two entries of the list are shown; any further entries are ignored. On
     * failure the message is shown and the screen closes, since no accounts can be picked.
     */
    private void loadClashInfo() {
        ApiRequestHelper.getInstance().requestWithCallback(
                this,
                ApiRequestHelper.getBasicService2().accountClashShow(uid, clashType, "0"),
                new SimpleResponseCallback<BindPhoneShowResponse>() {
                    @Override
                    public void onSuccess(BindPhoneShowResponse data, ResponseCallback.ResponseInfo info) throws Exception {
                        // If the response is null, userList keeps its old value; if the list is
                        // null or short, the missing cards keep their layout defaults and
                        // selectAccount records no ids for them.
                        if (data != null) {
                            userList = data.getUser_list();
                            if (userList != null) {
                                if (userList.size() > 0) {
                                    BindPhoneShowResponse.LocalUser localUser = userList.get(0);
                                    // Avatar paths pass through TextFormatUtils.addApiHost before
                                    // loading, with defaut_pic as the placeholder.
                                    GlideUtils.displayUrlRound(TextFormatUtils.addApiHost(localUser.getAvatar()), account1Avatar, R.drawable.defaut_pic);
                                    account1Name.setText(localUser.getName());
                                    // The video_count and online_time strings are formatted with
                                    // the user's video count and sign value.
                                    account1ProductCount.setText(getString(R.string.video_count, localUser.getVideo_num()));
                                    account1OnlineDuration.setText(getString(R.string.online_time, localUser.getSign()));
                                }
                                if (userList.size() > 1) {
                                    BindPhoneShowResponse.LocalUser localUser = userList.get(1);
                                    GlideUtils.displayUrlRound(TextFormatUtils.addApiHost(localUser.getAvatar()), account2Avatar, R.drawable.defaut_pic);
                                    account2Name.setText(localUser.getName());
                                    account2ProductCount.setText(getString(R.string.video_count, localUser.getVideo_num()));
                                    account2OnlineDuration.setText(getString(R.string.online_time, localUser.getSign()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                        ToastUtil.getInstance().showToast5(message);
                        // Closing here also stops the countdown from ever starting, since no card
                        // has data to select.
                        finish();
                    }
                }
        );
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair replaces the default exit transition; the cancel and close buttons both
        // route through here.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
