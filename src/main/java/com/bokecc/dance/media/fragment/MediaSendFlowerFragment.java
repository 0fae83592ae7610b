/*
 * Lets the user send flowers to a video or to a user, picking a count from a grid of gift options
 * or typing one into an input dialog. Creating the view reads the serialized target model, builds
 * the grid and loads a cached gift configuration on an IO thread, then requests a fresh one. Both
 * results write the same field, so whichever arrives later is what the grid and balance show, and
 * a network reply also rewrites the cache. A picked count of "1" sends at once, while other picked
 * counts and every typed count go through a confirmation dialog first. A successful send posts an
 * event, reports the new sum to the index callback and updates the shown balance, and a home-key
 * watcher closes the input box between onResume and onPause.
 */
package com.bokecc.dance.media.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.HomeWatcher;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SendMuchFlowerAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.media.interfaces.OnIndexListener;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.event.EventSendMuchFlower;
import com.bokecc.dance.player.model.Range2;
import com.bokecc.live.dialog.InputBoxDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.model.SendFlowerConfig;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MediaSendFlowerFragment extends BaseFragment {

    private static final String TAG = MediaSendFlowerFragment.class.getSimpleName();
    private TextView myCountView;
    /**
     * Last gift configuration applied, from cache or network; null until one arrives, yet the
     * confirm dialog and the send reply both read it.
     */
    private SendFlowerConfig flowerConfig;
    private RecyclerView recyclerView;
    private SendMuchFlowerAdapter flowerAdapter;
    /**
     * Send target read from the arguments; a non-empty vid sends to the video, otherwise the uid
     * is used.
     */
    private SendMuchFlowerModel model;
    /**
     * Set directly on the instance rather than stored in the bundle, so a fragment rebuilt from
     * its arguments alone has a null callback; sendFlower checks for that.
     */
    private OnIndexListener callback;
    private InputBoxDialog inputDialog;
    /**
     * Row holding the latch button; it is hidden while the input dialog is open and brought back
     * by hideInputBox.
     */
    private View latchContainer;
    /**
     * Most recent confirmation dialog, kept so the next call can see whether it is still showing.
     */
    private GeneralDialog tipDialog;
    /**
     * A fresh watcher is created in each onResume and stopped in onPause.
     */
    private HomeWatcher homeKeyWatcher;

    /**
     * The model travels in the argument bundle so onCreateView can read it back, while the
     * callback is only a field.
     */
    public static MediaSendFlowerFragment newInstance(SendMuchFlowerModel model, OnIndexListener callback) {
        MediaSendFlowerFragment fragment = new MediaSendFlowerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_media_send_flower, null);
        // Assumes the fragment came from newInstance; without arguments this throws.
        model = (SendMuchFlowerModel) getArguments().getSerializable("model");
        initViews(inflate);
        return inflate;
    }

    /**
     * Nothing is loaded lazily; all loading starts from initViews.
     */
    @Override
    protected void lazyLoad() {

    }

    private void initViews(View inflate) {
        myCountView = inflate.findViewById(R.id.tv_my_count);
        recyclerView = inflate.findViewById(com.ixdatia.fitness.R.id.mRecyclerView);
        // Gift options are laid out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        flowerAdapter = new SendMuchFlowerAdapter(getHostActivity());
        recyclerView.setAdapter(flowerAdapter);

        flowerAdapter.setOnFlowerSelectListener(new SendMuchFlowerAdapter.OnFlowerSelectListener() {
            @Override
            public void onFlowerSelect(SendFlowerConfig.FlowerConfig config) {
                // The count is a string, so only the exact text "1" skips confirmation.
                if ("1".equals(config.getNum())) {
                    sendFlower(config);
                } else {
                    showConfirmDialog(config, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendFlower(config);
                        }
                    });
                }
            }
        });

        // The cache load starts before the network fetch at the end of this method, but runs
        // asynchronously, so either may finish first.
        loadCachedConfig();

        // 输入框相关
        inputDialog = new InputBoxDialog(getHostActivity(), R.style.TransparentDialog);
        inputDialog.setContentView(R.layout.layout_send_much_flower_input_box);
        inputDialog.setListener(new InputBoxDialog.SendListener() {

            // 发送
            @Override
            public void onSend(String content) {
                // The dialog closes before the text is parsed, so it closes even when the input is
                // rejected.
                hideInputBox();
                try {
                    // For example "12" gives 12, while "abc" or a value beyond the long range
                    // throws and lands in the catch below, which shows the same toast for both.
                    long num = Long.parseLong(content);
                    // Zero and negative counts stop here with a toast and no dialog.
                    if (num <= 0) {
                        ToastUtil.getInstance().showToast5("赠送鲜花数量要大于0朵");
                        return;
                    }
                    // Only the count is filled in; sendFlower reads nothing else from the config.
                    SendFlowerConfig.FlowerConfig config = new SendFlowerConfig.FlowerConfig();
                    config.setNum(num + "");
                    showConfirmDialog(config, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendFlower(config);
                        }
                    });
                } catch (Exception e) {
                    ToastUtil.getInstance().showToast5("输入数字太大了哦");
                    e.printStackTrace();
                }
            }

            @Override
            public void onKeyboardHeight(int keyboardHeight) {

            }

            @Override
            public void onCancel() {
                hideInputBox();
            }
        });
        latchContainer = inflate.findViewById(R.id.rl_latch_container);
        inflate.findViewById(R.id.iv_latch_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the row's space in the layout while the dialog is open.
                latchContainer.setVisibility(View.INVISIBLE);
                showInputBox();
            }
        });
        fetchFlowerConfig();
    }

    private void loadCachedConfig() {
        // The cache is read on an IO thread and applied on the main thread, with disposal tied to
        // the activity's destroy.
        Single.fromCallable(() -> readCache())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity()))
          .subscribe((s) -> applyCachedConfig(s));
    }

    private static String readCache() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_SEND_MUCH_FLOWER");
    }

    /**
     * A null or empty string leaves the current configuration untouched.
     */
    private void applyCachedConfig(String jsonStr) throws Exception {
        if (!TextUtils.isEmpty(jsonStr)) {
            SendFlowerConfig config = new Gson().fromJson(jsonStr, new TypeToken<SendFlowerConfig>() {}.getType());
            if (config != null) {
                flowerConfig = config;
                refreshFlowerCount();
            }
        }
    }

    private void fetchFlowerConfig() {
        SimpleResponseCallback<SendFlowerConfig> callback = new SimpleResponseCallback<SendFlowerConfig>() {
            @Override
            public void onSuccess(SendFlowerConfig config, ResponseCallback.ResponseInfo info) throws Exception {
                // A reply that arrives after the host activity is gone is dropped.
                if (isActivityInvalid(getHostActivity())) {
                    return;
                }
                // Replies without a send list are ignored, so an earlier cached configuration
                // stays on screen.
                if (config != null && config.getSend_config() != null) {
                    // The cache write runs on an IO thread and is not waited for; the screen
                    // updates right away.
                    Completable.fromAction(() -> saveConfigCache(config))
                            .subscribeOn(Schedulers.io())
                            .as(AutoDisposeUtils.autoDisposeOnDestroy(getActivity()))
                            .subscribe();
                    flowerConfig = config;
                    refreshFlowerCount();
                }
            }

            private void saveConfigCache(SendFlowerConfig config) throws Exception {
                ObjectCache.saveObject(new Gson().toJson(config), "CACHE_KEY_SEND_MUCH_FLOWER");

            }

            @Override
            public void onFailure(String apierror, int errcode) throws Exception {

            }
        };
        // The request is keyed on both vid and uid from the model.
        ApiRequestHelper.getInstance()
                .requestWithLoader(null,
                        ApiRequestHelper.getBasicService2().getSendFlowerConfig(model.getVid(), model.getUid()),
                        callback);
    }

    private void refreshFlowerCount() {
        // A missing count is shown as "0".
        String myFlowerCount = flowerConfig.getFlower_num() == null ? "0" : flowerConfig.getFlower_num();
        myCountView.setText("我的鲜花数为:" + myFlowerCount + "朵");

        // The whole grid is replaced with the configuration's send list.
        flowerAdapter.replaceItems(flowerConfig.getSend_config());
    }

    private void hideInputBox() {
        // Returns early when called before initViews has set the latch row.
        if (latchContainer == null) {
            return;
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
        // The latch row reappears 300 ms later rather than at once.
        latchContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                latchContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    private void showInputBox() {
        // The screen width is measured so the dialog can be stretched to the full width.
        WindowManager wm = getHostActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        // When the dialog has no window it is not shown, and the latch row stays hidden.
        if (inputDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
            lp.width = outMetrics.widthPixels;
            inputDialog.getWindow().setAttributes(lp);
            inputDialog.setCancelable(true);
            inputDialog.setCanceledOnTouchOutside(true);
            // Asks for the soft keyboard to be visible as the dialog opens.
            inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputDialog.show();
        }
    }

    private void showConfirmDialog(final SendFlowerConfig.FlowerConfig config, final DialogInterface.OnClickListener listener) {
        // If a confirmation is still showing, this call only dismisses it and builds no new
        // dialog.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        } else {
            // The message fills in the configuration's gift name and the chosen count.
            String msg = getString(R.string.send_much_flower_tip, flowerConfig.getName(), config.getNum());
            tipDialog = DialogFactory.createGeneralDialog(getHostActivity(),
                    listener,
                    null, "", msg, "确定赠送", "再想想");
        }
    }

    private void showNoFlowerDialog(VideoFlowerRankModel model, DialogInterface.OnClickListener listener) {
        DialogFactory.createGeneralDialog(getHostActivity(),
                listener,
                null, "", "鲜花不够了，赶紧去领花吧", "免费领取", "关闭");
    }

    private void sendFlower(final SendFlowerConfig.FlowerConfig config) {
        Observable observable;
        // A non-empty vid selects the video endpoint; otherwise the user endpoint is called with
        // the uid.
        if (!TextUtils.isEmpty(model.getVid())) {
            observable = ApiRequestHelper.getBasicService2().sendFlower2Video(model.getVid(), config.getNum());
        } else {
            observable = ApiRequestHelper.getBasicService2().sendFlower2User(model.getUid(), config.getNum());
        }
        // Captured so the success event carries the count that was requested.
        final String sendNum = config.getNum();
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) getHostActivity(),
                observable, new SimpleResponseCallback<VideoFlowerRankModel>() {
                    @Override
                    public void onSuccess(VideoFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        if (isActivityInvalid(getHostActivity())) {
                            return;
                        }
                        if (model != null) {
                            // A ling value of 1 leads to the out-of-flowers dialog instead of a
                            // success.
                            if (model.getLing() == 1) {
                                showNoFlowerDialog(model, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Range2(5) is posted before the claim page opens.
                                        EventBus.getDefault().post(new Range2(5));
                                        openReceiveFlowerPage(model);
                                    }
                                });
                            } else if (!TextUtils.isEmpty(model.getCur_num())) {
                                EventSendMuchFlower event = new EventSendMuchFlower();
                                event.setTopRankModel(model);
                                event.setCount(model.getSum());
                                event.setNum(sendNum);
                                if (!TextUtils.isEmpty(MediaSendFlowerFragment.this.model.getVid())) {
                                    event.setVid(MediaSendFlowerFragment.this.model.getVid());
                                }
                                EventBus.getDefault().post(event);
                                ToastUtil.getInstance().showToast5("赠送成功");
                                if (callback != null) {
                                    // The sum string is converted with parseIntSafe before it is
                                    // passed to the callback.
                                    callback.onIndex(TextFormatUtils.parseIntSafe(model.getSum()));
                                }
                                // The returned current count becomes the new balance; only the
                                // text is refreshed and the grid stays as it was.
                                flowerConfig.setFlower_num(model.getCur_num());
                                String myFlowerCount = flowerConfig.getFlower_num() == null ? "0" : flowerConfig.getFlower_num();
                                myCountView.setText("我的鲜花数为:" + myFlowerCount + "朵");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String apierror, int errcode) throws Exception {
                        // Failures show the server's error message as a toast.
                        ToastUtil.getInstance().showToast5(apierror);
                    }
                });
    }

    private void openReceiveFlowerPage(VideoFlowerRankModel model) {
        try {
            // Title and entrance are URL-encoded as UTF-8 before they are appended; Java always
            // supports UTF-8, so the catch below only satisfies the checked exception.
            String title = URLEncoder.encode("领取鲜花","utf-8");
            String entrance = URLEncoder.encode("播放页","utf-8");
            // Adds the encoded title and entrance to the claim URL from the reply.
            String url = TextFormatUtils.appendSourceParams(model.getUrl(),title,entrance);
            IntentUtils.openWebViewNoCommon(getHostActivity(), true, "领鲜花", url, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pressing home or the recent-apps key while resumed closes the input box.
        homeKeyWatcher = new HomeWatcher(getHostActivity());
        homeKeyWatcher.setOnHomePressListener(new HomeWatcher.OnHomePressListener() {
            @Override
            public void onHomePressed() {
                Log.e(TAG, "onHomePressed");
                hideInputBox();
            }

            @Override
            public void onRecentAppsPressed() {
                Log.e(TAG, "onHomeLongPressed");
                hideInputBox();
            }
        });
        homeKeyWatcher.startWatch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also closes the input box, and the watcher is stopped only if onResume created
        // one.
        hideInputBox();
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
    }
}
