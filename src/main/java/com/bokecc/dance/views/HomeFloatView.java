/*
 * Shows a bubble that cycles through a list of models, each with a name and an optional round
 * avatar, in an endless show/hide loop. setData copies the list and starts the loop. A
 * FloatHandler message (100) calls showNext, which fills the views and plays the show animation.
 * When that animation ends, message 101 is queued for 2000 ms later and calls hide. When the hide
 * animation ends, showNext runs again directly. The looping flag keeps only one chain of messages
 * alive. Detaching from the window clears pending messages and the flag, and reattaching restarts
 * the chain from the current index.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.HomeFloatModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeFloatView extends LinearLayout {

    private TextView tvDes;
    private ImageView ivFace;

    /**
     * Holds a private copy of the caller's list. It only changes through setData, which rejects
     * null and empty lists, so once filled it is never empty.
     */
    private ArrayList<HomeFloatModel> models = new ArrayList<>();

    private int currentIndex;

    private Animation showAnim;
    private Animation hideAnim;

    private FloatHandler handler;

    /**
     * True while a message chain is running. It is set in scheduleShow and cleared only in
     * onDetachedFromWindow, so a later setData does not start a second chain.
     */
    private boolean looping;

    /**
     * Creates the bubble and adds it to the container 10 sp below the top. The layout params are
     * copied from the view's own params, set in initView to WRAP_CONTENT width and a height of 32
     * sp.
     */
    public static HomeFloatView attachTo(Context mContext, FrameLayout mContainer){
        HomeFloatView homeFloatView = new HomeFloatView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(homeFloatView.getLayoutParams());
        layoutParams.topMargin = CommonUtils.spToPx(mContext,10.0f);
        mContainer.addView(homeFloatView,layoutParams);
        return homeFloatView;
    }

    public HomeFloatView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HomeFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // The handler must exist before any scheduling, since scheduleShow and both animation
        // listeners post through it.
        handler = new FloatHandler(this);

        setOrientation(LinearLayout.HORIZONTAL);
        inflate(context,R.layout.item_home_float,this);
        setBackgroundResource(R.drawable.home_bubble_bg);
        setPadding(0,0,0, CommonUtils.spToPx(context,3.8f));
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,CommonUtils.spToPx(context,32f)));
        tvDes = findViewById(R.id.tv_des);
        ivFace = findViewById(R.id.iv_face);

        // Stays invisible until setData supplies items. onAttachedToWindow relies on this
        // visibility to decide whether to restart the loop.
        setVisibility(View.INVISIBLE);

        showAnim = AnimationUtils.loadAnimation(context,R.anim.drop_from_left);
        // Fill-after keeps the end state of each animation, so the bubble stays shown between show
        // and hide and stays hidden between hide and the next show.
        showAnim.setFillAfter(true);
        hideAnim = AnimationUtils.loadAnimation(context,R.anim.hide_to_left);
        hideAnim.setFillAfter(true);

        // These listeners chain the animations: the end of the show animation schedules a hide 2 s
        // later, and the end of the hide animation shows the next item at once.
        showAnim.setAnimationListener(new HideAnimationListener());
        hideAnim.setAnimationListener(new NextAnimationListener());
    }

    /**
     * A null or empty list is ignored, and the current items keep cycling. If a loop is already
     * running, the new list is picked up at the next showNext.
     */
    public void setData(ArrayList<HomeFloatModel> models){
        if(models == null || models.isEmpty()){
            return;
        }

        this.models.clear();
        this.models.addAll(models);
        // Set to -1 so the next showNext increments to index 0; if no loop is running yet, the
        // first item appears 1000 ms later.
        currentIndex = -1;
        setVisibility(View.VISIBLE);
        scheduleShow();
    }

    /**
     * Posts the first show with a 1000 ms delay, but only when no chain is already running.
     */
    private void scheduleShow(){
        if(handler != null && !looping){
            looping = true;
            handler.sendEmptyMessageDelayed(100,1000);
        }
    }
    private void showNext(){
        currentIndex++;
        // Wraps to the first item after the last. For example, with 3 items the index runs 0, 1,
        // 2, 0, and from -1 it goes to 0.
        if(currentIndex >= models.size()){
            currentIndex = 0;
        }
        tvDes.setText(models.get(currentIndex).name);
        // An empty avatar skips the image load, so ivFace keeps whatever image it showed before.
        if(!TextUtils.isEmpty(models.get(currentIndex).avatar)){
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(models.get(currentIndex).avatar),ivFace, R.drawable.default_round_head,R.drawable.default_round_head);
        }
        startAnimation(showAnim);
    }

    private void hide(){
        startAnimation(hideAnim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(getVisibility() == View.VISIBLE && !models.isEmpty()){
            scheduleShow();
        }
    }

    /**
     * Removing every pending message stops the chain. Clearing looping lets onAttachedToWindow or
     * setData start a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        looping = false;
    }


    private class HideAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * The show animation has finished, so the hide is queued 2000 ms later.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if(handler != null){
                handler.sendEmptyMessageDelayed(101,2000);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class NextAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            showNext();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Holds the view only weakly, so delayed messages in the queue do not keep a detached view
     * reachable. Messages that arrive after the view is collected are dropped.
     */
    private static class FloatHandler extends Handler{

        WeakReference<HomeFloatView> viewRef;

        public FloatHandler(HomeFloatView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFloatView floatView = viewRef.get();
            if(floatView == null){
                return;
            }
            // Message 100 shows the next item and 101 starts the hide animation. Any other value
            // is ignored.
            switch (msg.what){
                case 100:
                    floatView.showNext();
                    break;
                case 101:
                    floatView.hide();
                    break;
            }
        }
    }
}
