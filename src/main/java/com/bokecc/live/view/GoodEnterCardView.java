/*
 * Shows a product card for a live stream. setGood stores the good, and delay1SecondShow fills in
 * the name, source icon, price and cover, then uses TimerHelper to reveal the card with a grow
 * animation. Each reveal chains autoHide, which schedules hide with a 10000 timer. setGood must be
 * called before delay1SecondShow, because with no good set the show call only logs and returns.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.live.helper.TimerHelper;
import com.ixdatia.datasdk.model.HappigoResponse;

public class GoodEnterCardView extends RelativeLayout {

    private Context mContext;
    private TextView mTvGoodPrice;
    private TextView mTvGoodName;
    private ImageView mIvGoodCover;
    private ImageView mGoodsSource;
    private HappigoResponse.HappiGoGood mGood;
    private static final String TAG = GoodEnterCardView.class.getSimpleName();

    public GoodEnterCardView(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    public GoodEnterCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI();
    }

    public GoodEnterCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initUI();
    }

    private void initUI() {
        inflate(mContext, R.layout.layout_good_card, this);

        mTvGoodPrice = findViewById(com.ixdatia.fitness.R.id.tv_money);
        mTvGoodName = findViewById(R.id.tv_good_name);
        mGoodsSource = findViewById(com.ixdatia.fitness.R.id.iv_good_from);
        mIvGoodCover = findViewById(R.id.iv_good_cover);
    }

    public void setGood(HappigoResponse.HappiGoGood good) {
        mGood = good;
    }

    private boolean invalidData() {
        if (mGood == null) {
            Log.d(TAG, "GoodEnterCardView data is null");
            return true;
        }

        return false;
    }

    public void delay1SecondShow() {
        if (invalidData()) return;

        // An empty or null title leaves the name text unchanged, so a reused card can keep the
        // title of a previous good.
        if (!TextUtils.isEmpty(mGood.getTitle())) {
            mTvGoodName.setText(mContext.getString(R.string.pre_space_txt, mGood.getTitle()));
        }
        // Source values 0 and 1 share one icon. Every other value, including negatives, gets the
        // second icon.
        if (mGood.getSource() == 1 || mGood.getSource() == 0) {
            mGoodsSource.setImageResource(R.drawable.icon_youpin);
        } else {
            mGoodsSource.setImageResource(R.drawable.icon_taobao);
        }
        mTvGoodPrice.setText(mGood.getPrice());
        GlideUtils.displayUrlRound(TextFormatUtils.addApiHost(mGood.getImage()), mIvGoodCover, R.drawable.defaut_pic);
        // The listener for the timer started with 1000 makes the card visible, starts the grow
        // animation and then calls autoHide. The hide timer therefore starts only once the card
        // has been revealed.
        TimerHelper.startTimer(mContext, 1000, new TimerHelper.TickListener() {
            @Override
            public void doNext(long time) {
                GoodEnterCardView.this.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom);
                GoodEnterCardView.this.startAnimation(animation);
                autoHide();
            }
        });
    }

    public void onDestroy() {

    }

    /**
     * Visibility is set to GONE right after the shrink animation starts, not when it ends. hide
     * does not check whether the card is already hidden.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_to_bottom);
        this.startAnimation(animation);
        this.setVisibility(View.GONE);
    }

    public void autoHide() {
        TimerHelper.startTimer(mContext, 10000, new TimerHelper.TickListener() {
            @Override
            public void doNext(long time) {
                hide();
            }
        });
    }
}
