/*
 * Shows a feedback form for reporting a missing music track. The name field is prefilled from the
 * "musicname" extra. The "from" extra decides whether an author is asked for: FLAG_FROM_TINY hides
 * the author row. On submit, the form checks its input, hides the keyboard and sends the name and
 * author through sendFeedback if the user is logged in, otherwise it opens login. A single
 * progressDialog field is shared by the click handler and all three network callbacks, which each
 * dismiss it. The screen closes only on a reply whose code is 0.
 */
package com.bokecc.dance.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

public class MusicMissActivity extends BaseActivity {
    @BindView(com.ixdatia.fitness.R.id.ivback)
    ImageView mIvback;
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    TextView mTvfinish;
    @BindView(com.ixdatia.fitness.R.id.ivfinish)
    ImageView mIvfinish;
    @BindView(R.id.header_public)
    LinearLayout mHeaderPublic;
    @BindView(com.ixdatia.fitness.R.id.header)
    RelativeLayout mHeader;
    @BindView(R.id.tv_music_name)
    TextView mTvMusicName;
    @BindView(R.id.edtMusicName)
    EditText mEdtMusicName;
    @BindView(R.id.ll_music_name)
    LinearLayout mLlMusicName;
    @BindView(com.ixdatia.fitness.R.id.line)
    View mLine;
    @BindView(R.id.edtMusicAuthor)
    EditText mEdtMusicAuthor;
    @BindView(R.id.ll_music_author)
    LinearLayout mLlMusicAuthor;
    @BindView(com.ixdatia.fitness.R.id.tvSubmit)
    TextView mTvSubmit;
    private String musicName;
    private String author;

    /**
     * These are public, non-final statics compared against the "from" extra; any other value acts
     * like neither of them in hideAuthorForTiny.
     */
    public static int FLAG_FROM_SHOW = 0;
    public static int FLAG_FROM_TINY = 1;
    /**
     * Set in the submit click and dismissed by each callback, so it must stay a field rather than
     * a local variable.
     */
    private Dialog progressDialog;
    /**
     * When the "from" extra is missing, this stays FLAG_FROM_SHOW, so the author field stays
     * visible and becomes required.
     */
    private int fromType = FLAG_FROM_SHOW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_miss);
        // Fills the @BindView fields; every helper below touches them, so this must come before
        // those calls.
        ButterKnife.bind(this);
        musicName = getIntent().getStringExtra("musicname");
        fromType = getIntent().getIntExtra("from", FLAG_FROM_SHOW);
        initTitleBar();
        hideAuthorForTiny();
        initSubmitButton();
        // An empty or missing name leaves the field blank for the user to fill in.
        if (!TextUtils.isEmpty(musicName))
            mEdtMusicName.setText(musicName);
    }

    private void initSubmitButton() {
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both fields again at click time, so edits to the prefilled name replace
                // the value from the intent.
                musicName = mEdtMusicName.getText().toString();
                author = mEdtMusicAuthor.getText().toString();
                if (TextUtils.isEmpty(musicName)) {
                    ToastUtil.getInstance().showToastSafe(currentActivity,
                            "请输入反馈内容");
                    return;
                } else if (fromType == FLAG_FROM_SHOW && TextUtils.isEmpty(author)) {
                    ToastUtil.getInstance().showToastSafe(currentActivity,
                            "请输入反馈内容");
                    return;
                }

                CommonUtils.hideKeyboard(currentActivity);
                if (AccountUtils.isLoggedIn()) {
                    // Any earlier dialog is dismissed before the field is pointed at a new one, so
                    // no visible dialog loses its reference.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressDialog = ProgressDialog.show(currentActivity, "正在提交...", "请稍候");
                    progressDialog.show();
                    ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().
                            sendFeedback(musicName, author)
                            .enqueue(new CommonCallBack<Object>() {

                                @Override
                                public void onErrorMessage(String errorMsg) {
                                    // Each failure path dismisses the dialog first, then shows
                                    // "提交失败！" through the application context, which outlives this
                                    // activity.
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    super.onErrorMessage(errorMsg);
                                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "提交失败！");
                                }

                                @Override
                                public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> result) {
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The code is compared as a string against "0". A null result
                                    // or any other code dismisses the dialog but leaves the form
                                    // open with no message.
                                    if (result != null && TextUtils.equals("0", String.valueOf(result.getCode()))) {
                                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "提交成功");
                                        finish();
                                    }

                                }

                                @Override
                                public void deliverFailure(Call<BaseModel<Object>> call, Throwable t) {
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "提交失败！");
                                }
                            });
                } else {
                    // Nothing is sent while the user is logged out; after logging in they must tap
                    // submit again.
                    IntentUtils.showLogin((Context) currentActivity);
                }
            }
        });
    }

    /**
     * Clears the back text but keeps it visible as the tap target, and hides the image back
     * button.
     */
    private void initTitleBar() {
        mTvBack.setText("");
        mTvBack.setVisibility(View.VISIBLE);
        mIvback.setVisibility(View.GONE);
        mTitle.setText("音乐缺失反馈");
        mTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * For FLAG_FROM_TINY, this hides the author row and its divider and relabels the name field.
     * That matches the check in the submit click, which skips the author.
     */
    private void hideAuthorForTiny() {
        if (fromType == FLAG_FROM_TINY) {
            mLlMusicAuthor.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mTvMusicName.setText("音乐名称");
        }
    }
}
