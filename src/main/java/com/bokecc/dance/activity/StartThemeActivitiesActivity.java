/*
 * Screen for entering a theme activity name and description and sending them to the server through
 * addPersonActive. On open, an "id" extra is matched against the sticky ThemeActiveEvent; a match
 * prefills both fields, and no match clears the id. Pressing done strips spaces and rejects empty
 * input. It then enforces a limit of 10 submissions per window kept in AppPrefs and sends the
 * request with the inputs disabled. On success it posts a fresh sticky event, returns the name and
 * id as the activity result, raises the stored count and closes.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.model.ThemeActiveEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;

import java.text.ParseException;
import java.util.Date;

import retrofit2.Call;

public class StartThemeActivitiesActivity extends BaseActivity {
    /**
     * Key of the Active object inside the "data" bundle of the result intent, so callers must read
     * that bundle first and then this key.
     */
    public static final String INTENT_ACTIVE = "active";
    @BindView(R.id.edt_activity_name)
    EditText edtActivityName;
    @BindView(R.id.edt_activity_des)
    EditText edtActivityDes;

    /**
     * Id sent with the request; it keeps the intent's id only when the sticky event matches it,
     * otherwise it is set to "".
     */
    private String activeId = "";
    @BindView(com.ixdatia.fitness.R.id.header)
    RelativeLayout header;
    @BindView(R.id.header_public)
    RelativeLayout headerPublic;
    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView tvBack;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    TextView tvfinish;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(com.ixdatia.fitness.R.id.v_line)
    View vLine;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;
    @BindView(R.id.et_at)
    EditText etAt;
    @BindView(R.id.tv_at_cancel)
    TextView tvAtCancel;
    @BindView(R.id.ll_at)
    LinearLayout llAt;
    @BindView(R.id.iv_at_etsearch)
    ImageView ivAtEtsearch;
    @BindView(R.id.iv_at_search)
    ImageView ivAtSearch;
    @BindView(R.id.rl_at_search)
    RelativeLayout rlAtSearch;

    /**
     * Kept as fields so the network callback reports the same cleaned values that were sent.
     */
    private String activityName;
    private String activityDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_theme_activities);
        ButterKnife.bind(this);

        initViews();
        readActiveFromIntent();
    }

    private void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvfinish.setVisibility(View.VISIBLE);
        tvfinish.setText(R.string.done);
        title.setText(R.string.initiate_theme_activities);
        vLine.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);

        // The length filter caps the name at 10 characters. The second filter rejects any inserted
        // chunk containing "#" by returning "", while null keeps the input as typed; pasting
        // "ab#c" inserts nothing.
        InputFilter[] filters1 = {new InputFilter.LengthFilter(10), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().indexOf("#") >= 0 ? "" : null;
            }
        }};
        edtActivityName.setFilters(filters1);

        InputFilter[] filters2 = {new InputFilter.LengthFilter(100)};
        edtActivityDes.setFilters(filters2);
    }

    /**
     * Must run after initViews and binding, since it writes into the bound edit texts.
     */
    private void readActiveFromIntent() {
        activeId = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(activeId)) {
            // The sticky event survives after its poster is gone, so a screen opened later with
            // the same id can prefill the values last created here.
            ThemeActiveEvent event = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ThemeActiveEvent.class);
            if (event != null && TextUtils.equals(activeId, event.getId())) {
                edtActivityName.setText(event.getName());
                edtActivityDes.setText(event.getDesc());
            } else {
                activeId = "";
            }
        }
    }

    @OnClick({com.ixdatia.fitness.R.id.tv_back, com.ixdatia.fitness.R.id.tvfinish})
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Clicks reach here only through the binding's listeners, so only these two ids arrive.
        switch (v.getId()) {
            case com.ixdatia.fitness.R.id.tv_back:
                finish();
                break;
            case com.ixdatia.fitness.R.id.tvfinish:
                submitActive();
                break;
        }
    }

    private void submitActive() {
        activityName = edtActivityName.getText().toString().trim();
        activityDesc = edtActivityDes.getText().toString().trim();

        // Removes every ASCII space, inner ones too, after trim; other whitespace such as tabs
        // stays.
        activityName = activityName.replaceAll(" ", "");
        activityDesc = activityDesc.replaceAll(" ", "");

        if (TextUtils.isEmpty(activityName) || TextUtils.isEmpty(activityDesc)) {
            ToastUtil.getInstance().showToastRes(this, R.string.input_cannot_empty);
            return;
        }

        Date lastDate = null;
        Date now = null;
        boolean over24h; // 为 true 时不检查发布次数限制

        try {
            if (AppPrefs.getAddThemeActiveTime(this) > 0) {
                lastDate = new Date(AppPrefs.getAddThemeActiveTime(this));
            }
            now = new Date();
            // The stored time marks the first success of the current window, so once at least one
            // day separates now from it, the time and count reset. If nothing was stored, the
            // check also passes.
            over24h = lastDate == null || TimeUtils.daysBetween(now, lastDate) >= 1;
            if (over24h) {
                AppPrefs.setAddThemeActiveTime(this, 0L);
                AppPrefs.setAddThemeActiveCount(this, 0);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            over24h = true;
        }

        // Example: after 10 successes in the same window the count is 10, so the 11th press is
        // refused until the window expires.
        boolean publishedTimesOverLimit = !over24h && AppPrefs.getAddThemeActiveCount(this) >= 10; // 发布次数是否超过限制

        if (publishedTimesOverLimit) {
            ToastUtil.getInstance().showToastRes(this, R.string.allow_add_active_times_a_day);
            return;
        }

        // Disabling done and both fields blocks a second submission while this request is pending;
        // every callback path turns them back on.
        setInputEnabled(false);

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .addPersonActive(activityName, activityDesc, activeId).enqueue(new CommonCallBack<ActiveModel>() {
            @Override
            public void deliverSuccess(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> respObj) {
                // tvfinish is null after unbind clears the bindings, so a late response after
                // teardown returns before touching views.
                if(tvfinish == null){
                    return;
                }
                if (respObj != null) {
                    ActiveModel model = respObj.getDatas();
                    if (model != null) {
                        String activeId = model.getId();

                        // This finishes the activity; the setInputEnabled call below still runs
                        // afterwards. A null body or model only re-enables input.
                        onActiveCreated(activityName, activityDesc, activeId);

                    }
                }
                setInputEnabled(true);
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                // Logs and shows the server message, then re-enables input so the user can retry.
                AppLogger.error(tag, "onErrorMessage: " + message);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.getInstance().showToast4(message, Toast.LENGTH_SHORT);
                }
                setInputEnabled(true);
            }

            @Override
            public void onFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
                if(tvfinish == null){
                    return;
                }
                setInputEnabled(true);
            }
        });
    }

    private void setInputEnabled(boolean enabled) {
        tvfinish.setEnabled(enabled);
        edtActivityName.setEnabled(enabled);
        edtActivityDes.setEnabled(enabled);
    }

    /**
     * Order matters: the result must be set before finish for the caller to receive it.
     */
    private void onActiveCreated(String activityName, String activityDes, String activeId) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ThemeActiveEvent(activeId, activityName, activityDes));

        setActiveResult(activityName, activeId);

        // The window start is written only when the time is 0, that is on the first success after
        // a reset, so later successes do not extend the window.
        if (AppPrefs.getAddThemeActiveTime(this) == 0) {
            AppPrefs.setAddThemeActiveTime(this, new Date().getTime());
        }

        int published = AppPrefs.getAddThemeActiveCount(this);
        AppPrefs.setAddThemeActiveCount(this, published + 1);

        finish();
    }

    /**
     * Only the name and id are returned; the description travels only in the sticky event.
     */
    private void setActiveResult(String activeName, String activeId) {
        Intent intent = new Intent();

        com.bokecc.dance.models.ActiveModel.Active active = new com.bokecc.dance.models.ActiveModel.Active();
        active.name = activeName;
        active.id = activeId;

        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ACTIVE, active);
        intent.putExtra("data", bundle);
        setResult(Activity.RESULT_OK, intent);
    }
}
