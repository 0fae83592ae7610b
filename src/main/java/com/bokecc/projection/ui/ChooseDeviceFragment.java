/*
 * Lets the user pick a television found by LelinkSourceSDK browsing, connect to it and play one
 * media URL on it, while local controls mirror the playback progress. Creation inflates the device
 * list, binds the SDK and starts a search, but the connect, browse and player listeners are
 * installed only after a successful bind. A device click disconnects the previously selected item
 * in the background and connects the new one, and the connect callback then starts playback of the
 * stored URL. Player callbacks update the shared flags isPlaying, isStopped, isAtEnd and
 * isCompletionPending, post EventProjectState values on EventBus and refresh the play controls,
 * which exist only after a host calls initPlayerViews. The host is reached through
 * ProjectionCallback, which must be set before the fragment attaches so that back handling and
 * interceptor state work.
 */
package com.bokecc.projection.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.DateUtils2;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.event.EventProjectState;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.projection.ProjectionCallback;
import com.bokecc.projection.callback.ProjectionListener;
import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own SeekBar listener, so a seek is sent only when the user lets go of the thumb, and
 * as a ProjectionListener, so the host can route back presses here.
 */
public class ChooseDeviceFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, ProjectionListener {
    private static final String TAG = ChooseDeviceFragment.class.getSimpleName();
    ImageView ivBack;
    TextView titleView;
    private Context context;
    private ListView deviceListView;
    private DeviceAdapter deviceAdapter;
    /**
     * Flags written by player callbacks and read by the play button. isPlaying chooses pause over
     * resume. isStopped chooses replay over resume after completion. isAtEnd records that a
     * position update reached the duration, so a later onStop counts as completion.
     * isCompletionPending stops the end-of-media error from running completion a second time.
     */
    private boolean isPlaying = false;
    private boolean isStopped = false;
    private boolean isAtEnd = false;
    private boolean isCompletionPending = false;
    /**
     * connected becomes true in onConnect and false on disconnect, and startPlayWithUrl does
     * nothing while it is false. isFirstConnect makes only the first onStart after a connect count
     * and report success.
     */
    private boolean connected = false;
    private boolean isFirstConnect = false;
    /**
     * Public flag that replayVideo raises; nothing in this class lowers it again.
     */
    public boolean isRestarting = false;
    private TextView currentPositionView;
    private TextView durationView;
    private TextView replayView;
    private ImageView playButton;
    private SeekBar seekBar;
    private ProgressBar playProgressBar;
    private ProgressBar searchProgressBar;
    private View rootView;
    private String url;
    private int duration;
    private View noDeviceView;
    private TextView researchView;
    private ProjectionCallback projectionCallback;
    /**
     * startPlay handles only two values here: 102 sends the url, and 2 sends the resolution and
     * bit rate levels below instead of a url.
     */
    private int playType = 102;
    private int resolutionLevel = 3;
    //投屏码率等级
    private int bitRateLevel = 5;
    /**
     * Relays every position update to observeProgress subscribers and is completed in onDetach.
     */
    private io.reactivex.subjects.PublishSubject<Integer> progressSubject;
    private String pSource;

    {
        // Built per instance, because a subject that has been completed can emit nothing more.
        progressSubject = io.reactivex.subjects.PublishSubject.create();
    }

    /**
     * Must be called before the fragment attaches, because onAttach only registers the back
     * listener, sets the interceptor and logs the open event when this callback is already
     * present.
     */
    public void setProjectionListener(ProjectionCallback projectionCallback) {
        this.projectionCallback = projectionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: context must be set before initViews builds the adapter, and
        // initViews must run before initSdk, which attaches click listeners to the back and
        // research views that initViews looks up.
        rootView = inflater.inflate(R.layout.fragment_choose_device, container, false);
        context = getActivity();
        initViews();
        initSdk();
        return rootView;
    }

    /**
     * Public teardown for the host: runs the base onDestroy, then drops the SDK connection to the
     * selected device.
     */
    public void destroy() {
        super.onDestroy();
        disconnect();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * The url, duration and p_source keys stored here are the ones initViews reads back.
     */
    public static ChooseDeviceFragment newInstance(String url, int duration, String pSource) {
        ChooseDeviceFragment chooseDeviceFragment = new ChooseDeviceFragment();
        // 添加数据给fragment
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("duration", duration);
        args.putString("p_source", pSource);
        chooseDeviceFragment.setArguments(args);
        return chooseDeviceFragment;
    }

    private void initViews() {
        // getArguments is not checked for null, so the fragment has to be built through
        // newInstance.
        Bundle extras = getArguments();
        url = extras.getString("url");
        duration = extras.getInt("duration");
        pSource = extras.getString("p_source");
        deviceListView = rootView.findViewById(R.id.lv_devices);
        // The header carries the empty-state view and the search spinner, and the footer carries
        // the research button. They are list header and footer views, so they stay outside the
        // adapter's count.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_projection_search_fragment, null, false);
        noDeviceView = headerView.findViewById(R.id.rl_no_device);
        deviceListView.addHeaderView(headerView);
        View footerView = LayoutInflater.from(context).inflate(R.layout.footer_choose_device, null, false);
        //添加脚注
        deviceListView.addFooterView(footerView);
        ivBack = rootView.findViewById(com.ixdatia.fitness.R.id.ivback);
        ivBack.setVisibility(View.VISIBLE);
        titleView = rootView.findViewById(butterknife.R.id.title);
        titleView.setText("投电视");
        searchProgressBar = headerView.findViewById(R.id.pb_searching);
        researchView = footerView.findViewById(R.id.tv_research);
        deviceAdapter = new DeviceAdapter(context);
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.setListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(View view) {
                StatUtils.countEvent(context, "EVENT_PROJECTION_ITEM_CLICK");
                // The adapter tags each row view with its DeviceItem. The connect is started
                // before logging, and the log event is skipped when the item or its device name is
                // missing.
                DeviceItem item = (DeviceItem) view.getTag();
                connectDevice(item);
                if (item != null && item.getServiceInfo() != null && item.getServiceInfo().getName() != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("event_id", "e_throwing_screen_connect_click");
                    map.put("p_source", pSource);
                    map.put("p_tvmodel", item.getServiceInfo().getName());
                    EventLog.sendEvent(map);
                }
            }
        });
        // The player control fields are still null here unless initPlayerViews ran first, so only
        // existing views are reset.
        resetProgressViews();
        // When offline, the empty view is shown at once instead of waiting for a search result.
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            updateEmptyView();
        }
        // Shows devices cached by an earlier search straight away, and the search that follows
        // replaces them. An empty or missing cache leaves the list untouched.
        updateDeviceList(GlobalApplication.getGlobalApp().getProjectionDevices());
        restartSearch();

    }

    /**
     * Binds the playback controls found in a view the host supplies, not in this fragment's
     * layout. Until this runs, showToast and the icon, seek and progress updates do nothing.
     */
    public void initPlayerViews(View rootView) {
        replayView = rootView.findViewById(com.ixdatia.fitness.R.id.tv_projection_replay);
        replayView.setVisibility(View.GONE);
        playButton = rootView.findViewById(R.id.iv_projection_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while playing. Otherwise it resumes a paused session, or, after
                // completion has set isStopped, replays from the start and reports it with type 0.
                if (isPlaying) {
                    updatePlayIcon(false);
                    pausePlay();
                } else {
                    updatePlayIcon(true);
                    if (!isStopped) {
                        resumePlay();
                    } else {
                        reportVideoAgain("0");
                        replayVideo();
                    }
                }
            }
        });
        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportVideoAgain("1");
                replayVideo();
            }
        });
        //初始化SeekBar
        seekBar = rootView.findViewById(R.id.sb_skbProgress);
        seekBar.setEnabled(false);
        playProgressBar = rootView.findViewById(com.ixdatia.fitness.R.id.prb_project_play_progress);
        seekBar.setOnSeekBarChangeListener(this);
        // Sets the max to the duration argument. onPositionUpdate changes the max only when it is
        // still 0.
        seekBar.setMax(duration);
        if (playProgressBar != null) {
            playProgressBar.setMax(duration);
        }
        rootView.findViewById(com.ixdatia.fitness.R.id.iv_playScreenSizeBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (projectionCallback != null) {
                    projectionCallback.changeOritation();
                }
            }
        });
        currentPositionView = rootView.findViewById(R.id.tv_currentPosition);
        durationView = rootView.findViewById(R.id.tv_videoDuration);
    }

    /**
     * Clears the end state and hides the replay view before sending the stored url again. The
     * replay starts only while a device is connected.
     */
    private void replayVideo() {
        isAtEnd = false;
        replayView.setVisibility(View.GONE);
        isRestarting = true;
        startPlayWithUrl(url, duration);
    }

    /**
     * Resizes both bars to the current duration and sets the time labels back to zero. Views that
     * have not been bound yet are skipped.
     */
    private void resetProgressViews() {
        if (seekBar != null) {
            seekBar.setMax(duration);
        }
        if (playProgressBar != null) {
            playProgressBar.setMax(duration);
        }
        if (currentPositionView != null) {
            currentPositionView.setText(DurationFormatter.formatDuration(0));
        }
        if (durationView != null) {
            durationView.setText(DurationFormatter.formatDuration(duration));
        }
    }

    /**
     * The old selection is disconnected on an io thread while the new connect is issued right
     * away, so the two SDK calls may overlap. The result arrives through connectListener, not
     * through a return value.
     */
    private void connectDevice(final DeviceItem item) {
        DeviceItem oldItem = deviceAdapter.getSelectedItem();
        if (oldItem != null) {
            try {
                io.reactivex.Completable
                        .fromAction(() -> disconnectTask(oldItem))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            LelinkSourceSDK.getInstance().connect(item.getServiceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and it touches only the SDK singleton and the given item. It stops playback before
     * disconnecting, and SDK errors are only printed.
     */
    private static Integer disconnectTask(DeviceItem oldItem) throws Exception {
        try {
            LelinkSourceSDK.getInstance().stopPlay();
            LelinkSourceSDK.getInstance().disConnect(oldItem.getServiceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on the UI thread. With a device still selected, the search page is only hidden and
     * interception stays on. With no selection, the page is removed and interception is switched
     * off. It does nothing when the activity is invalid or no callback is set.
     */
    private void updateSearchFragment() {
        if (!isActivityInvalid(getActivity()) && projectionCallback != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (deviceAdapter.getSelectedItem() != null) {
                            projectionCallback.hideProjectionSearchFragment();
                            projectionCallback.updateIntercepterState(true);
                        } else {
                            projectionCallback.removeProjectionSearchFragment();
                            projectionCallback.updateIntercepterState(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Shared end-of-media path, used by onCompletion, by onStop after isAtEnd and by the
     * end-of-media error. It raises isStopped, so the next play press replays, and
     * isCompletionPending, so a second end signal is ignored.
     */
    private void onPlayCompletion() {
        isStopped = true;
        isCompletionPending = true;
        EventBus.getDefault().post(new EventProjectState(2));
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPositionView != null) {
                        currentPositionView.setText(DurationFormatter.formatDuration(0));
                    }
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.icon_play);
                    }
                }
            });
        }
        // The seek bar, progress bar, pause and toast are reset only when playback was running, so
        // a repeated completion signal does not pause the device a second time.
        if (isPlaying) {
            isPlaying = false;
            /**reset arguments Start**/
            if (seekBar != null) {
                seekBar.setProgress(0);
                seekBar.setEnabled(false);
            }
            if (playProgressBar != null) {
                playProgressBar.setProgress(0);
            }
            updatePlayIcon(false);
            /**reset arguments End**/
            pausePlay();
            showToast("播放完毕");
        }
    }

    //初始化sdk
    private void initSdk() {
        // Binds with the app id and secret from resources. The listeners are installed and a new
        // search is started only when binding reports success, and the callback may arrive off the
        // UI thread.
        LelinkSourceSDK.getInstance().bindSdk(getHostActivity(), getString(R.string.le_app_id), getString(R.string.le_app_secret), new IBindSdkListener() {
            @Override
            public void onBindCallback(boolean b) {
                AppLogger.info("onBindCallback", "--------->" + b);

                if (b) {
                    //sdk初始化成功,设置连接、浏览、播放监听
                    setSdkListeners();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restartSearch();
                        }
                    });
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回按钮
                updateSearchFragment();
            }
        });
        //搜索
        researchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartSearch();
            }
        });
    }


    /**
     * Each listener is cleared again by stopBrowseAndClear when the fragment detaches.
     */
    private void setSdkListeners() {
        LelinkSourceSDK.getInstance().setConnectListener(connectListener);
        LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener);
        LelinkSourceSDK.getInstance().setPlayListener(playerListener);
    }

    IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(final LelinkServiceInfo lelinkServiceInfo, int i) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    isFirstConnect = true;
                    // Runs on the UI thread. The search page is hidden only when startPlay
                    // accepted the request, so it stays open while the url is still empty.
                    if (startPlay(lelinkServiceInfo)) {
                        //开始播放
                        try {
                            if (projectionCallback != null) {
                                projectionCallback.hideProjectionSearchFragment();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        @Override
        public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
            // This callback does not hop to the UI thread. Clearing the selection makes
            // updateSearchFragment remove the search page and switch interception off.
            connected = false;
            //取消选中
            deviceAdapter.clearSelection();
            updateSearchFragment();
        }
    };

    IBrowseListener browseListener = new IBrowseListener() {
        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> list) { // 浏览回调
            AppLogger.debug(TAG, "i:" + resultCode + "list:" + list.size());
            // A result code of -1 shows a failure toast and keeps the current list. Any other code
            // rebuilds the list from the results.
            if (resultCode == -1) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showLongToast("授权失败");
                    }
                });
            } else {
                List<DeviceItem> itemList = new ArrayList<>();
                for (LelinkServiceInfo info : list) {
                    DeviceItem item = new DeviceItem();
                    item.setServiceInfo(info);
                    // The selection is carried over by device name. If TV-A is selected and a new
                    // browse returns TV-A and TV-B, the new TV-A item is marked selected. An item
                    // with an empty name never matches.
                    DeviceItem selectItem = deviceAdapter.getSelectedItem();
                    if (selectItem != null && selectItem.getServiceInfo() != null
                            && !TextUtils.isEmpty(selectItem.getServiceInfo().getName()) && selectItem.getServiceInfo().getName().equals(item.getServiceInfo().getName())) {
                        item.setSelected(true);
                    }
                    itemList.add(item);
                }
                updateDeviceList(itemList);
                if (itemList.size() > 0) {
                    StatUtils.countEvent(context, "EVENT_PROJECTION_SEARCHED_DEVICE");
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("event_id", "e_throwing_screen_list_view");
                map.put("p_source", pSource);
                // The status is 0 when at least one device was found and 1 for an empty result.
                map.put("p_liststatus", itemList.size() > 0 ? "0" : "1");
                EventLog.sendEvent(map);

            }
        }
    };

    public Observable<Integer> observeProgress() {
        // Exposes the subject as a plain Observable, so callers cannot push values into it. Values
        // arrive on the UI thread as the position cast to int.
        return progressSubject.hide();
    }

    /**
     * Sends 0 after the first start following a connect and 1 on a playback error. The device name
     * comes from the current selection.
     */
    private void reportConnectStatus(String pListStatus) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event_id", "e_throwing_screen_connect_status");
        map.put("p_source", pSource);
        map.put("p_liststatus", pListStatus);
        map.put("p_tvmodel", getConnectedDeviceName());
        EventLog.sendEvent(map);
    }

    ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onLoading() {
            showToast("处理中");
        }

        @Override
        public void onStart() {
            AppLogger.info(TAG, "onStart");
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Returns early if the player views are not bound, so seeking stays disabled
                    // until then.
                    if (replayView == null) {
                        return;
                    }
                    if (seekBar == null) {
                        return;
                    }
                    replayView.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                }
            });


            showToast("开始播放");
            // Success is counted only once per connect. Later starts after a pause or replay skip
            // it.
            if (isFirstConnect) {
                isFirstConnect = false;
                StatUtils.countEvent(context, "EVENT_PROJECTION_SUCCESS");
                reportConnectStatus("0");
            }
            EventBus.getDefault().post(new EventProjectState(1));
            isPlaying = true;
            isStopped = false;
            isCompletionPending = false;
            updatePlayIcon(isPlaying);
        }

        @Override
        public void onPause() {
            AppLogger.info(TAG, "onPause");
            EventBus.getDefault().post(new EventProjectState(4));
            showToast("暂停");
            isPlaying = false;
            updatePlayIcon(isPlaying);
        }

        @Override
        public void onCompletion() {
            AppLogger.info(TAG, "onCompletion");
            onPlayCompletion();
        }

        @Override
        public void onStop() {
            // A stop at the end of the media is handled as a completion. Any other stop posts
            // state 3 and leaves the flags as they are.
            if (isAtEnd) {
                onPlayCompletion();
            } else {
                EventBus.getDefault().post(new EventProjectState(3));
                showToast("播放结束");
            }

        }

        @Override
        public void onSeekComplete(int pPosition) {
            AppLogger.info(TAG, "onSeekComplete pPosition：" + pPosition);
            showToast("进度调节 " + pPosition);
        }

        @Override
        public void onInfo(int what, int extra) {
            AppLogger.info(TAG, "onInfo what：" + what + "  extra:" + extra);
            //保留接口
            showToast("保留接口" + what + " " + extra);
        }

        @Override
        public void onError(int what, int extra) {
            // The what and extra codes checked below are the pair that the SDK comment marks as
            // the end of playback.
            AppLogger.info(TAG, "onError what：" + what + "  extra:" + extra + " isShouldCompletion:" + isCompletionPending);
            //参数:what,extra:错误类型
            if (what == 210020 && extra == 210012) {
                // 视频播放结束
                if(!isCompletionPending){
                    // Skipped when completion already ran for this session, and only the next
                    // onStart clears that marker.
                    onPlayCompletion();
                }
            } else {
                // Any other error drops the selection, so updateSearchFragment removes the search
                // page. The error toast is suppressed after a completion, but failure is still
                // logged and reported with status 1.
                if (!isStopped) {
                    showToast("错误回调" + what + " " + extra);
                }
                EventBus.getDefault().post(new EventProjectState(5));
                deviceAdapter.clearSelection();
                updateSearchFragment();
                StatUtils.countEvent(context, "EVENT_PROJECTION_FAIL");
                reportConnectStatus("1");
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
            AppLogger.info(TAG, "onVolumeChanged percent：" + percent);
            //percent 当前音量百分比
            showToast("音量变化回调" + percent);
        }

        @Override
        public void onPositionUpdate(final long duration, final long position) {
            // When the position reaches the duration, for example 120 of 120, isAtEnd lets the
            // following onStop run the completion path.
            if (position == duration) {
                isAtEnd = true;
            }
            AppLogger.info(TAG, "onPositionUpdate duration：" + duration + "  position：" + position);
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isActivityValid(getHostActivity())) {
                            if (seekBar != null) {
                                // A max of 0 means nothing sized the bar. A duration of 120 then
                                // gives a max of 120000, and a position of 30 sets progress 30000,
                                // the scale onStopTrackingTouch divides back down.
                                if (seekBar.getMax() == 0) {
                                    seekBar.setMax((int) (duration * 1000));
                                }
                                seekBar.setProgress((int) position * 1000);
                            }
                            if (playProgressBar != null) {
                                if (playProgressBar.getMax() == 0) {
                                    playProgressBar.setMax((int) (duration * 1000));
                                }
                                playProgressBar.setProgress((int) position * 1000);
                            }
                            if (currentPositionView != null) {
                                String time = DateUtils2.formatDuration(position);
                                AppLogger.info(TAG, "onPositionUpdate time：" + time + "  position:" + position);
                                currentPositionView.setText(time);
                            }
                        }
                        // Emitted even when the activity check fails, so subscribers keep
                        // receiving positions.
                        progressSubject.onNext((int) position);
                    }
                });
            } catch (Exception e) {
                // If posting to the UI thread throws, for example because context is null, the
                // error is logged and playback is sent back to position 0.
                Log.d("projection_seek", e.getMessage());
                e.printStackTrace();
                // 异常时seekTo(0)
                seekTo2(0);
            }
        }
    };

    /**
     * Quietly does nothing until initPlayerViews has bound the play button, so search-only use of
     * the fragment shows no playback toasts.
     */
    private void showToast(final String toast) {
        if (playButton == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().showToast5(toast);
            }
        });
    }

    /**
     * The spinner is shown for 2000 ms whether or not results have arrived. The list is disabled
     * only for the duration of the startBrowse call.
     */
    private void restartSearch() {
        searchProgressBar.setVisibility(View.VISIBLE);
        searchProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searchProgressBar != null) {
                    searchProgressBar.setVisibility(View.GONE);
                }
            }
        }, 2000);
        //防止连续点击
        deviceListView.setEnabled(false);
        startBrowse2();
        deviceListView.setEnabled(true);

    }

    private void startBrowse2() {
        LelinkSourceSDK.getInstance().startBrowse();
    }


    /**
     * A null or empty result returns early, so the previous devices stay on screen and in the
     * application cache. Otherwise the list is cached on the application object and the adapter
     * contents are replaced on the UI thread.
     */
    private void updateDeviceList(final List<DeviceItem> devices) {
        if(devices==null||devices.size()<=0){
            return;
        }
        GlobalApplication.getGlobalApp().setLeDevices(devices);
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.clear();
                    deviceAdapter.addAll(devices);
                    deviceAdapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            });
        }
    }

    /**
     * The header and footer are not counted here, so the empty view depends only on adapter rows.
     */
    private void updateEmptyView() {
        if (deviceAdapter.getCount() == 0) {
            noDeviceView.setVisibility(View.VISIBLE);
        } else {
            noDeviceView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread and dropped when the host activity is finishing or the play button
     * is not bound yet.
     */
    private void updatePlayIcon(final boolean isPlaying) {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ScreenUtils2.isActivityFinishing(getHostActivity())) {
                        return;
                    }
                    if (playButton == null) {
                        return;
                    }
                    if (isPlaying) {
                        playButton.setImageResource(R.drawable.icon_pause);
                    } else {
                        playButton.setImageResource(R.drawable.icon_play);
                    }
                }
            });
        }
    }

    /**
     * Returns an empty name when nothing is selected, which is what the reporting methods then
     * send as the device model.
     */
    public String getConnectedDeviceName() {
        DeviceItem deviceItem = deviceAdapter.getSelectedItem();
        if (deviceItem == null) {
            return "";
        } else {
            return deviceItem.getServiceInfo().getName();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The selection is cleared before the SDK disconnect, so it is gone even if that call throws.
     * Playback is not stopped here.
     */
    public void disconnect() {
        try {
            connected = false;
            if (deviceAdapter != null) {
                DeviceItem oldItem = deviceAdapter.getSelectedItem();
                deviceAdapter.clearSelection();
                if (oldItem != null) {
                    LelinkSourceSDK.getInstance().disConnect(oldItem.getServiceInfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the replay view change runs on the UI thread. The SDK stop call runs on an io thread.
     */
    public void stopPlayback() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (replayView == null) {
                    return;
                }
                replayView.setVisibility(View.GONE);
            }
        });
        //放在后台处理
        io.reactivex.Completable
                .fromAction(() -> stopPlayInBackground())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private static Integer stopPlayInBackground() throws Exception {
        try {
            LelinkSourceSDK.getInstance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void pausePlay() {
        try {
            LelinkSourceSDK.getInstance().pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumePlay() {
        try {
            LelinkSourceSDK.getInstance().resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no url yet, the user is asked to wait and the selection is cleared, and false is
     * returned so onConnect keeps the search page open. A null info lets the SDK use the current
     * connection, which is how startPlayWithUrl replays.
     */
    private boolean startPlay(LelinkServiceInfo info) {
        if (TextUtils.isEmpty(this.url)) {
            ToastUtil.getInstance().showToast5("数据加载中，请稍等");
            if (deviceAdapter != null) {
                deviceAdapter.clearSelection();
                deviceAdapter.notifyDataSetChanged();
            }
            return false;
        }
        LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo(); // 封装播放对象
        lelinkPlayerInfo.setType(playType);
        // 设置投送分辨率和码率
        if (playType == 2) {
            lelinkPlayerInfo.setResolutionLevel(resolutionLevel);
            lelinkPlayerInfo.setBitRateLevel(bitRateLevel);
            lelinkPlayerInfo.setMirrorAudioEnable(false);
        } else if (playType == 102) {
            lelinkPlayerInfo.setUrl(url);
        }
        if (info != null) {
            lelinkPlayerInfo.setLelinkServiceInfo(info);
        }
        try {
            LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true once a request was built, even when the SDK call threw.
        return true;
    }

    //进度条拖拽
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The progress is in milliseconds on the scale set by onPositionUpdate and is sent in seconds.
     * Releasing at 65000 seeks to 65.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == this.seekBar) {
            int progress = seekBar.getProgress();
            currentPositionView.setText(DurationFormatter.formatDuration(progress));
            seekTo2(progress / 1000);
        }
    }

    /**
     * 进度跳转
     *
     * @param pos 单位：秒
     */
    private void seekTo2(int pos) {
        // seekTo2 takes seconds while duration is in milliseconds. With a duration of 65000,
        // seeking to 65 marks the end, shows the play icon and stops playback, while seeking to 30
        // shows the pause icon.
        LelinkSourceSDK.getInstance().seekTo(pos);
        AppLogger.debug(TAG, "seek  pos:" + pos + "  mDuration:" + duration);
        if (pos == (duration / 1000)) {
            AppLogger.debug(TAG, "seek  pos == mDuration");
            //视频播放结束
            updatePlayIcon(false);
            isAtEnd = true;
            stopPlayback();
        } else {
            updatePlayIcon(true);
        }
    }

    @Override
    public void onBackPressed() {
        updateSearchFragment();
    }

    @Override
    public void onAttach(Activity context) {
        // Registers this fragment for back presses and turns interception on, but only when the
        // callback was set beforehand.
        super.onAttach(context);
        if (projectionCallback != null) {
            projectionCallback.setBackListener(this);
            projectionCallback.updateIntercepterState(true);
            if (getArguments() != null) {
                EventLog.reportEventWithSource("e_throwing_screen_click", getArguments().getString("p_source"));
            }
        }
    }

    @Override
    public void onDetach() {
        // The SDK listener teardown runs on an io thread. It and the completion of progressSubject
        // happen only when a callback is set, so without one the listeners stay installed.
        super.onDetach();
        if (projectionCallback != null) {
            projectionCallback.setBackListener(null);
            projectionCallback.updateIntercepterState(false);
            io.reactivex.Completable
                    .fromAction(() -> stopBrowseAndClear())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
            progressSubject.onComplete();
        }
    }

    /**
     * Stops browsing and removes all three SDK listeners, so no callback reaches a detached
     * fragment.
     */
    private static Integer stopBrowseAndClear() throws Exception {
        LelinkSourceSDK.getInstance().stopBrowse();// 停止搜索
        LelinkSourceSDK.getInstance().setBrowseResultListener(null); // 释放监听
        LelinkSourceSDK.getInstance().setConnectListener(null); // 释放监听
        LelinkSourceSDK.getInstance().setPlayListener(null);
        return 0;
    }

    /**
     * Returns the raw seek bar value, which is on the milliseconds scale once onPositionUpdate has
     * sized the bar.
     */
    public int getCurrentProgress() {
        if (seekBar != null) {
            return seekBar.getProgress();
        }
        return 0;
    }

    /**
     * An empty url is ignored. A value that is not an HTTP url is decrypted first. Nothing is
     * stored when no device is connected.
     */
    public void startProjection(String url, int duration) {
        if (!TextUtils.isEmpty(url)) {
            if (!TextFormatUtils.isHttpUrl(url)) {
                url = AesCrypto.decryptDefault(url);
            }
            startPlayWithUrl(url, duration);
        }
    }

    private void startPlayWithUrl(String url, int duration) {
        // Only while connected are the url and duration replaced and the bars resized before
        // replaying on the current device.
        if (connected) {
            this.url = url;
            this.duration = duration;
            resetProgressViews();
            startPlay(null);
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Only positive seconds are forwarded, so a seek to 0 is ignored here.
     */
    public void seek(int seek) {
        if (seek > 0) {
            seekTo2(seek);
        }
    }

    /**
     * Type 0 comes from the play button after completion and type 1 from the replay view.
     */
    private void reportVideoAgain(String pType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event_id", "e_throwing_screen_video_again");
        map.put("p_source", pSource);
        map.put("p_type", pType);
        map.put("p_tvmodel", getConnectedDeviceName());
        EventLog.sendEvent(map);
    }
}
