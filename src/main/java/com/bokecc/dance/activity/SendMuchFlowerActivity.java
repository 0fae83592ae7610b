/*
 * Shows a grid of flower-gift amounts for one video or user, lets the viewer pick a preset or type
 * a custom count, confirms it and sends the gift. The "model" extra picks the target: a non-empty
 * vid means the video endpoint, otherwise the user endpoint with uid. The shared flowerConfig
 * field is filled first from a JSON cache and then from the network response, which is also
 * written back to the cache; both routes draw through showConfig. Presets and typed counts both go
 * through showConfirmDialog and then sendFlower, whose response either opens the not-enough dialog
 * or posts EventSendMuchFlower and closes the page. The close button, placeholder taps and a
 * successful send leave through onBackPressed, which posts EventSendClose.
 */
package com.bokecc.dance.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.HomeWatcher;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SendMuchFlowerAdapter;
import com.bokecc.dance.app.BaseActivity2;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.event.EventSendClose;
import com.bokecc.dance.models.event.EventSendMuchFlower;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.live.dialog.InputBoxDialog;
import com.google.gson.Gson;
import com.ixdatia.datasdk.model.SendFlowerConfig;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SendMuchFlowerActivity extends BaseActivity2 {

    private RecyclerView recyclerView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView countView;
    private SendMuchFlowerAdapter adapter;
    private View latchContainer;
    private ImageView placeHolder;
    private InputBoxDialog inputDialog;
    private GeneralDialog confirmDialog;
    private HomeWatcher homeKeyWatcher;
    /**
     * Null until the cached or network config arrives. The cached copy is applied only while this
     * is still null, so a network response that lands first is not overwritten.
     */
    private SendFlowerConfig flowerConfig;
    private SendMuchFlowerModel model;
    /**
     * Static, so it is shared by every instance. It is read and written only by
     * in3SecondDoubleClick.
     */
    private static long lastClickTime;
    private List<SendFlowerConfig.FlowerConfig> flowerConfigs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableDefaultAnimation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_much_flower);
        initViews();
    }

    private void initViews() {
        // The intent must carry a "model" extra, because its vid is read on the next line.
        model = (SendMuchFlowerModel) getIntent().getSerializableExtra("model");
        // A non-empty vid runs the page full screen. Otherwise only the status bar is made
        // translucent.
        if (!TextUtils.isEmpty(model.getVid())) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        nameView = findViewById(com.ixdatia.fitness.R.id.tv_name);
        countView = findViewById(R.id.tv_my_count);
        avatarView = findViewById(com.ixdatia.fitness.R.id.civ_avatar);
        recyclerView = findViewById(com.ixdatia.fitness.R.id.mRecyclerView);
        placeHolder = findViewById(R.id.iv_place_holder);
        // The preset amounts are laid out four to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(SendMuchFlowerActivity.this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SendMuchFlowerAdapter(currentActivity);
        recyclerView.setAdapter(adapter);
        // Tapping a preset only opens the confirm dialog. The gift is sent from that dialog's
        // button with the tapped config.
        adapter.setOnFlowerSelectListener(new SendMuchFlowerAdapter.OnFlowerSelectListener() {
            @Override
            public void onFlowerSelect(SendFlowerConfig.FlowerConfig config) {
                showConfirmDialog(config, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendFlower(config);
                    }
                });
            }

        });
        // The cached config is drawn first. The network response from loadConfig later
        // replaces it and redraws through showConfig.
        loadCachedConfig();
        inputDialog = new InputBoxDialog(this, R.style.TransparentDialog);
        inputDialog.setContentView(R.layout.layout_send_much_flower_input_box);
        inputDialog.setListener(new InputBoxDialog.SendListener() {
            @Override
            public void onSend(String msg) {
                // The input dialog is closed before the text is checked, so a rejected entry must
                // be typed again after reopening it.
                hideInputDialog();
                try {
                    // parseLong throws for non-digit text and for values beyond Long.MAX_VALUE,
                    // such as "99999999999999999999". The catch below answers both with the "too
                    // big" toast.
                    long input = Long.parseLong(msg);
                    // Zero and negatives such as "-5" are rejected here, and nothing is sent.
                    if (input <= 0) {
                        ToastUtil.getInstance().showToast5("赠送鲜花数量要大于0朵");
                        return;
                    }

                    // The typed count is wrapped in a new FlowerConfig with only num set. The
                    // confirm and send steps can then treat it like a preset.
                    SendFlowerConfig.FlowerConfig config = new SendFlowerConfig.FlowerConfig();
                    config.setNum(input + "");
                    showConfirmDialog(config, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendFlower(config);
                        }
                    });


                } catch (Exception e) {
                    ToastUtil.getInstance().showToast5("输入数字太大了哦");
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                hideInputDialog();

            }

            @Override
            public void onKeyboardHeight(int height) {

            }
        });

        latchContainer = findViewById(R.id.rl_latch_container);
        findViewById(R.id.iv_latch_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latch row hides while the input dialog is up. hideInputDialog brings it back
                // 300 ms after the dialog goes away.
                latchContainer.setVisibility(View.INVISIBLE);
                showInputDialog();
            }
        });
        findViewById(com.ixdatia.fitness.R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initPlaceHolder();
        loadConfig();
    }

    // 读取缓存的送花配置并显示
    private void loadCachedConfig() {
        // The cache is read on an IO thread and the result is applied on the main thread. The
        // subscription is disposed when the activity is destroyed.
        Single.fromCallable(() -> readCachedConfig()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity)).subscribe(s -> {
            applyCachedConfig(s);
        });
    }

    private static String readCachedConfig() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_SEND_MUCH_FLOWER");

    }

    /**
     * An empty string is skipped. The JSON is parsed back into the same SendFlowerConfig type that
     * loadConfig writes.
     */
    private void applyCachedConfig(String s) throws Exception {
        if (!TextUtils.isEmpty(s)) {
            SendFlowerConfig config = new Gson().fromJson(s, new com.google.gson.reflect.TypeToken<SendFlowerConfig>() {
            }.getType());
            if (config != null && flowerConfig == null) {
                flowerConfig = config;
                showConfig();
            }
        }
    }

    // 请求送花配置，成功后缓存并显示
    private void loadConfig() {
        // Failures are ignored, so whatever the cache drew stays on screen. A response without
        // send_config is ignored as well.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getSendFlowerConfig(model.getVid(), model.getUid()), new SimpleResponseCallback<SendFlowerConfig>() {
            @Override
            public void onSuccess(SendFlowerConfig config, ResponseCallback.ResponseInfo info) throws Exception {
                if (config != null && config.getSend_config() != null) {
                    // The cache write runs in the background and nothing waits on it. The screen
                    // is updated right away on the next lines.
                    io.reactivex.Completable.fromAction(() -> cacheConfig(config)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity)).subscribe();
                    flowerConfig = config;
                    showConfig();
                }
            }

            private void cacheConfig(SendFlowerConfig config) throws Exception {
                String json = new Gson().toJson(config);
                ObjectCache.saveObject(json, "CACHE_KEY_SEND_MUCH_FLOWER");
            }

            @Override
            public void onFailure(String reason, int errorCode) throws Exception {

            }
        });
    }

    private void showConfig() {
        // A missing flower count is shown as 0.
        String count = flowerConfig.getFlower_num() == null ? "0" : flowerConfig.getFlower_num();
        countView.setText("我的鲜花数为:" + count + "朵");
        nameView.setText(flowerConfig.getName());
        // The avatar path is prefixed with the API host before Glide loads it.
        GlideUtils.displayUrlPlaceholderRound(TextFormatUtils.addApiHost(flowerConfig.getAvatar()), avatarView, R.drawable.default_round_head);
        adapter.replaceItems(flowerConfig.getSend_config());
    }

    private void hideInputDialog() {
        // Returns early if called before initViews has found the latch row. onPause and the home
        // watcher can call this method.
        if (latchContainer == null) {
            return;
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }

        // The latch row comes back after 300 ms even when no dialog was showing.
        latchContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                latchContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * The dialog is stretched to the full display width and asks for the soft keyboard. It is
     * shown only when it has a window.
     */
    private void showInputDialog() {
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //使dialog宽度占满屏幕
        if (inputDialog.getWindow() != null) {
            WindowManager.LayoutParams params = inputDialog.getWindow().getAttributes();
            params.width = outMetrics.widthPixels;
            inputDialog.getWindow().setAttributes(params);
            inputDialog.setCancelable(true);
            inputDialog.setCanceledOnTouchOutside(true);
            inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputDialog.show();
        }
    }


    private void showConfirmDialog(SendFlowerConfig.FlowerConfig config, DialogInterface.OnClickListener listener) {
        // If a confirm dialog is already showing, this call only dismisses it and builds no new
        // one. Before flowerConfig is loaded, the tip shows an empty name.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        } else {
            String tip = getString(R.string.send_much_flower_tip, flowerConfig == null ? "" : flowerConfig.getName(), config.getNum());
            // The dialog is kept in the field so the next call can see that it is showing and
            // dismiss it.
            confirmDialog = DialogFactory.createGeneralDialog(currentActivity, listener, null,
                    "", tip, "确定赠送", "再想想");
        }
    }

    /**
     * Shows a fixed message. The listener is passed in the same slot that sends the gift in
     * showConfirmDialog.
     */
    private void showNotEnoughDialog(VideoFlowerRankModel model, DialogInterface.OnClickListener listener) {
        DialogFactory.createGeneralDialog(currentActivity, listener, null,
                "", "鲜花不够了，赶紧去领花吧", "免费领取", "关闭");
    }

    private void sendFlower(SendFlowerConfig.FlowerConfig config) {
        Observable observable;
        // An empty vid sends to the user by uid. Otherwise it sends to the video by vid.
        if (TextUtils.isEmpty(model.getVid())) {
            observable = ApiRequestHelper.getBasicService2().sendFlower2User(model.getUid(), config.getNum());
        } else {
            observable = ApiRequestHelper.getBasicService2().sendFlower2Video(model.getVid(), config.getNum());
        }
        // The count is captured here because the callback's parameter named model hides the
        // activity's field.
        String value = config.getNum();
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, observable, new SimpleResponseCallback<VideoFlowerRankModel>() {

            @Override
            public void onSuccess(VideoFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                handleRank(model, info);
            }

            @Override
            public void onFailure(String reason, int errorCode) throws Exception {
                ToastUtil.getInstance().showToast5(reason);
            }

            // A ling value of 1 leads to the not-enough dialog. Otherwise a non-empty cur_num
            // counts as success. A response that matches neither does nothing, and the page stays
            // open.
            public void handleRank(VideoFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                if (model != null) {
                    if (model.getLing() == 1) {
                        showNotEnoughDialog(model, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The event is posted before the reward page opens and the
                                // activity finishes. This path calls finish() directly, not
                                // onBackPressed, so no EventSendClose is posted here.
                                org.greenrobot.eventbus.EventBus.getDefault().post(new Range2(5));
                                openRewardPage(model);
                                finish();
                            }
                        });
                    } else if (!TextUtils.isEmpty(model.getCur_num())) {
                        EventSendMuchFlower event = new EventSendMuchFlower();
                        event.setTopRankModel(model);
                        event.setCount(model.getSum());
                        // The event carries the requested count and the response's sum.
                        event.setNum(value);
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        ToastUtil.getInstance().showToast5("赠送成功");
                        onBackPressed();
                    }
                }

            }

        });
    }

    /**
     * The title and name are URL-encoded as UTF-8 before they are added to the reward URL. Every
     * Java platform must support UTF-8.
     */
    private void openRewardPage(VideoFlowerRankModel model) {
        try {
            String title = URLEncoder.encode("领取鲜花", "utf-8");
            String name = URLEncoder.encode("播放页", "utf-8");
            String url = TextFormatUtils.appendSourceParams(model.getUrl(), title, name);
            IntentUtils.openWebViewNoCommon(currentActivity, true, "领鲜花", url, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initPlaceHolder() {
        placeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // After an 800 ms delay, the placeholder fades from 0.1 to full alpha over 300 ms.
        placeHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(placeHolder, "alpha", 0.1f, 1.0f);
                animator.setDuration(300);
                animator.start();
            }
        }, 800);
    }

    /**
     * 判断3秒内是否处于双击事件，如果处于则返回true
     */
    @Deprecated
    public static boolean in3SecondDoubleClick() {
        // Returns true when called again within 3000 ms of the last recorded time. The time is
        // recorded only when false is returned, so calls at 0, 2000 and 4000 ms give false, true,
        // false, and the window is measured from 0 until the call at 4000. A difference of 0 also
        // counts as false.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    @Override
    public void onBackPressed() {
        // The placeholder is hidden before the activity finishes and the exit transition is
        // chosen.
        placeHolder.setVisibility(View.INVISIBLE);
        super.onBackPressed();
        if (AppUtils2.useFadeTransition()) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        } else {
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        }
        // Posted on every back press, including the one after a successful send.
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventSendClose());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new watcher is made on every resume and stopped in onPause, so only one watches at a
        // time.
        homeKeyWatcher = new HomeWatcher(this);
        homeKeyWatcher.setOnHomePressListener(new HomeWatcher.OnHomePressListener() {
            @Override
            public void onHomePressed() {
                Log.e(tag, "onHomePressed");
                // Home and recent-apps presses close the input dialog and bring the latch row
                // back.
                hideInputDialog();
            }

            @Override
            public void onRecentAppsPressed() {
                Log.e(tag, "onHomeLongPressed");
                hideInputDialog();
            }
        });
        homeKeyWatcher.startWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The input dialog is closed whenever the page loses the foreground.
        hideInputDialog();
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
    }

    @Override
    protected boolean showHeader() {
        // The base activity's header is turned off for this page.
        return false;
    }
}
