/*
 * Drives a flower-sending strip: a send button, a horizontal row of top senders, a total count and
 * a tip popup, all bound from a supplied root view at construction. Subclasses decide what a send,
 * a bulk send and a ranking tap do. This base class turns button taps into single or bulk sends
 * and repaints the list and count from rank responses through updateRankList and refreshFlower. It
 * also listens on the default EventBus for bulk-send results and for the bulk screen closing, so
 * destroy must be called to unregister. The tap handler and subclasses share muchFlowerPending to
 * swallow the next tap or claim response while a bulk send is pending.
 */
package com.bokecc.dance.player.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.event.EventSendClose;
import com.bokecc.dance.models.event.EventSendMuchFlower;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.adapter.FlowerViewAdapter;
import com.bokecc.dance.views.recyclerview.StackItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FlowerRankModel;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses read sendFlowerImage, sendFlowerText, flowerRankList and muchFlowerPending directly
 * to style the button and gate their own responses.
 */
public abstract class SendFlowerView {
    public static final String TAG = "c";
    public View view;
    public Context context;
    public ImageView sendFlowerImage;
    public TextView sendFlowerText;
    LinearLayout layoutSendFlower;
    RecyclerView flowerUsersList;
    TextView flowerNumText;
    ImageView flowerNumAnim;
    ImageView arrowImage;
    TextView zeroText;
    RelativeLayout rankContainer;

    FlowerViewAdapter flowerAdapter;
    /**
     * A single list instance handed to the adapter at construction. updateRankList and
     * refreshFlower replace its contents in place in reversed order, and a null or empty update
     * leaves the old entries in it.
     */
    List<FlowerRankModel> flowerRankList = new ArrayList<>();
    public abstract void onRankClicked();

    public abstract void onSendAction();
    public abstract void onSendMuchFlower();

    /**
     * Binds every view from the given root and registers on EventBus right away, so each instance
     * needs a matching destroy.
     */
    public SendFlowerView(Context context, View view) {
        this.view = view;
        this.context = context;
        initViews();
    }

    private void initViews() {
        registerEventBus();
        layoutSendFlower = view.findViewById(R.id.layout_send_flower);
        sendFlowerImage = view.findViewById(R.id.iv_send_flower);
        sendFlowerText = view.findViewById(R.id.tv_send_flower);
        flowerUsersList = view.findViewById(R.id.rv_flower_users);
        flowerNumText = view.findViewById(R.id.tv_flower_num);
        flowerNumAnim = view.findViewById(R.id.iv_flower_num_anim);
        zeroText = view.findViewById(R.id.tv_flower_zero);
        arrowImage = view.findViewById(R.id.iv_arrow_flower);
        rankContainer = view.findViewById(R.id.rl_rank_container);

        // The horizontal layout is reversed, and the data lists are reversed before they are shown
        // as well.
        CatchedLinearLayoutManager layoutManager = new CatchedLinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
        flowerUsersList.setLayoutManager(layoutManager);
        flowerUsersList.addItemDecoration(new StackItemDecoration(-CommonUtils.dpToPx(context, 5.0f)));
        flowerAdapter = new FlowerViewAdapter(flowerRankList, context);
        flowerUsersList.setAdapter(flowerAdapter);
        rankContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onRankClicked();
            }
        });
        // Lifting a finger on the row, even after a scroll, forwards a click to the rank
        // container; returning false keeps the list's own touch handling.
        flowerUsersList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        rankContainer.performClick();
                        break;
                }
                return false;
            }
        });
        sendFlowerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Taps alternate between two states keyed on lastClickTime. Example: a tap at 0 ms
                // sends one flower and records the time; a tap at 2000 ms (within 3000) opens bulk
                // send and sets muchFlowerPending; a tap at 5000 ms then sees lastClickTime 0 and
                // the pending flag, so it only clears the flag, unless EventSendClose cleared it
                // first. A second tap after more than 3000 ms sends another single flower instead.
                if (lastClickTime == 0) {
                    if (muchFlowerPending) {
                        muchFlowerPending = false;
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    AppLogger.info(TAG, "送一个鲜花-1");
                    sendFlower();
                } else {
                    if ((System.currentTimeMillis() - lastClickTime <= 3000)) {
                        AppLogger.info(TAG, "送多个鲜花");
                        if (AccountUtils.isLoggedIn()) {
                            muchFlowerPending = true;
                            // Only the player screen is marked as showing the bulk-send screen.
                            if (context instanceof DancePlayActivity) {
                                ((DancePlayActivity) context).isSendMuchFlowerShow = true;
                            }
                            onSendMuchFlower();
                        } else {
                            IntentUtils.showLogin(context);
                        }
                    } else {
                        AppLogger.info(TAG, "送一个鲜花-2");
                        sendFlower();
                    }
                    // Both branches of the second tap reset the timer, so the next tap again
                    // counts as a first tap.
                    lastClickTime = 0;
                }
            }
        });
    }

    /**
     * Set when bulk send opens; cleared by EventSendClose, by the next first tap, or by a
     * subclass's claim response. While it is set, the next first tap sends nothing.
     */
    protected boolean muchFlowerPending;

    /**
     * Logged-out users get the login screen instead of a send. After a send attempt the pulse
     * stops and the empty state is reapplied from the current list, before any response arrives.
     */
    private void sendFlower() {
        if (AccountUtils.isLoggedIn()) {
            onSendAction();
            stopPulseAnimation();
            updateEmptyState(flowerRankList.size());
        } else {
            IntentUtils.showLogin(context);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden views, so the strip's layout stays
     * the same between the empty and filled states.
     */
    private void updateEmptyState(int size) {
        boolean isEmpty = size == 0;
        zeroText.setVisibility(isEmpty? View.VISIBLE : View.INVISIBLE);
        flowerUsersList.setVisibility(isEmpty? View.INVISIBLE : View.VISIBLE);
        flowerNumText.setVisibility(isEmpty? View.INVISIBLE : View.VISIBLE);
        arrowImage.setVisibility(isEmpty? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Set by startPulseAnimation; stopPulseAnimation clears it only if it was still running.
     */
    private AnimatorSet flowerAnimator;

    /**
     * Built on the first showTip and reused afterwards; tipText points into its layout.
     */
    private PopupWindow popupWindow;
    private TextView tipText;

    public void showTip(String tip, boolean needAutoClose) {
        // Nothing is shown when there is no context or its activity is already destroyed.
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ActivityUtils.isActivityDestroyed((Activity) context)) {
            return;
        }
        if (popupWindow == null) {
            View layout = View.inflate(context, R.layout.include_send_flower_tip, null);
            tipText = layout.findViewById(R.id.tv_send_tip);
            tipText.setText(tip);
            // Focusable (last argument true), with a transparent background and outside touches
            // enabled, while the popup itself is set not touchable.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(false);
            // A pointer-up in the popup's touch stream performs a click on the root view;
            // returning false lets normal dispatch continue.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_POINTER_UP:
                            view.performClick();
                            break;
                    }
                    return false;
                }
            });
        } else {
            // On reuse only the text changes; a popup that is already showing stays where it is
            // with the new text.
            tipText.setText(tip);
        }
        if (!popupWindow.isShowing()) {
            int height = sendFlowerImage.getHeight();
            // showAsDropDown places the popup below the anchor's bottom edge; the offset of minus
            // the button height and 42 dp (converted by dpToPx) lifts it to 42 dp above the
            // button's top.
            popupWindow.showAsDropDown(sendFlowerImage, 0,
                    -height - CommonUtils.dpToPx(context, 42.0f));
        }
        if (needAutoClose) {
            // After 3000 ms the popup is dismissed on the UI thread; this path casts context to
            // Activity.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    });
                }
            }, 3000);
        }
    }

    public void startPulseAnimation() {
        // Any running pulse is cancelled first, so only one animator drives the button.
        stopPulseAnimation();
        AnimatorSet set = new AnimatorSet();
        // Scales both axes from 1.0 to 1.1 over 500 ms and back, repeating forever, so one full
        // pulse takes 1000 ms; the outer set wraps this single set.
        ObjectAnimator fswzX = ObjectAnimator
                .ofFloat(sendFlowerImage, View.SCALE_X, 1.0f, 1.1f);
        ObjectAnimator fswzY = ObjectAnimator
                .ofFloat(sendFlowerImage, View.SCALE_Y, 1.0f, 1.1f);
        fswzX.setRepeatCount(ObjectAnimator.INFINITE);
        fswzX.setRepeatMode(ObjectAnimator.REVERSE);
        fswzY.setRepeatCount(ObjectAnimator.INFINITE);
        fswzY.setRepeatMode(ObjectAnimator.REVERSE);
        fswzX.setDuration(500);
        fswzY.setDuration(500);
        set.playTogether(fswzX, fswzY);

        flowerAnimator = new AnimatorSet();
        flowerAnimator.playSequentially(set);
        flowerAnimator.start();
    }

    public void stopPulseAnimation() {
        // A finished or never-started animator is left alone; only a running one is cancelled and
        // released.
        if (flowerAnimator != null && flowerAnimator.isRunning()) {
            flowerAnimator.cancel();
            flowerAnimator = null;
        }
    }

    public void setSendVisibility(int visibility) {
        layoutSendFlower.setVisibility(visibility);
    }

    /**
     * A null or empty list shows the empty state but keeps the previous entries, which are still
     * passed to the adapter; the count text always updates from sum with the flower unit appended.
     */
    public void updateRankList(List<FlowerRankModel> list, String sum) {
        if (list != null && list.size() > 0) {
            flowerRankList.clear();
            flowerRankList.addAll(list);
            Collections.reverse(flowerRankList);
            updateEmptyState(flowerRankList.size());
        } else {
            updateEmptyState(0);
        }
        flowerAdapter.setFlowers(flowerRankList);
        flowerNumText.setText(TextFormatUtils.formatCountLegacy(sum) + "朵");
    }

    /**
     * Counts refreshes that carried a list; refreshFlower uses it to schedule its tips.
     */
    private int sendCount = 0;

    public void refreshFlower(VideoFlowerRankModel flowerRankModel) {
        AppLogger.info(TAG, "refreshFlower");
        // The player log and the count animation run even when the response has no list.
        sendFlowerLog3("1");
        flowerNumAnim.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.send_flower_num);
        // clearAnimation restarts the animation from the beginning on rapid sends, and fillAfter
        // keeps its final frame after it ends.
        anim.setFillAfter(true);
        flowerNumAnim.startAnimation(anim);

        if (flowerRankModel == null || flowerRankModel.getList() == null) {
            return;
        }
        flowerRankList.clear();
        flowerRankList.addAll(flowerRankModel.getList());
        Collections.reverse(flowerRankList);
        flowerAdapter.setFlowers(flowerRankList);

        updateEmptyState(flowerRankList.size());
        flowerNumText.setText(TextFormatUtils.formatCountLegacy(flowerRankModel.getSum()) + "朵");

        // Example: the 1st refresh shows the continuous-sending hint, but only once overall
        // because of the saved preference; the 10th, 20th and so on show the remaining count from
        // getCur_num; other refreshes show no tip.
        sendCount++;
        if (sendCount == 1) {
            if (!AppPrefs.isFirstSendFlower(context)) {
                showTip("您可以连续送花哟!", true);
                AppPrefs.setFirstSendFlower(context, true);
            }
        } else if (sendCount % 10 == 0) {
            showTip("您还剩" + flowerRankModel.getCur_num() + "朵花", true);
        }
    }

    /**
     * Removes the sender row, stops the pulse, closes any open tip, and undoes the constructor's
     * registration; without this the default bus keeps a reference to this view and keeps
     * delivering events to it.
     */
    public void destroy() {
        AppLogger.info(TAG, "SendFlowerView destroy");
        rankContainer.removeView(flowerUsersList);
        stopPulseAnimation();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        unregisterEventBus();
    }

    private void registerEventBus() {
        // The isRegistered check keeps the same subscriber from being registered twice, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public synchronized void refreshFlowerRankCount(EventSendMuchFlower eventSendMuchFlower) {
        if (flowerNumText != null) {
            AppLogger.info(TAG, "refreshFlowerRankCount");
            sendFlowerLog3(eventSendMuchFlower.getNum());
            flowerNumText.setText(eventSendMuchFlower.getCount() + "朵");
            if (flowerAdapter != null && eventSendMuchFlower.getTopRankModel() != null &&
                    eventSendMuchFlower.getTopRankModel().getList() != null && eventSendMuchFlower.getTopRankModel().getList().size() > 0) {
                List<FlowerRankModel> list = new ArrayList<>();
                List<FlowerRankModel> models = eventSendMuchFlower.getTopRankModel().getList();
                for (int i = models.size() - 1; i >= 0; i--) {
                    list.add(models.get(i));
                }
                flowerAdapter.setFlowers(list);
                flowerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sendFlowerLog3(String type) {
        if (context instanceof DancePlayActivity) {
            ((DancePlayActivity) context).sendFlowerLog(type);
        }
    }

    private long lastClickTime = 0; // 上次点击的时间

    @Subscribe
    public void sendClose(final EventSendClose sendClose) {
        muchFlowerPending = false;
    }
}
