/*
 * Small-size counterpart of the level badge. It binds a container, an icon and a text view under a
 * root view once. setLevel then sorts the value into one of five tiers kept in currentTier,
 * applies that tier's background and small icon, adjusts the text margin and writes the number.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

public class SmallLevelHelper {
    private ImageView levelIcon;
    private TextView levelText;
    private RelativeLayout levelContainer;
    /**
     * Constant-valued finals. setLevel switches on the matching literals 0 to 4, so these values
     * and those cases must stay in step.
     */
    public final int tier1To5 = 0, tier6To10 = 1, tier11To13 = 2, tier14To16 = 3, tier17To20 = 4;
    private int currentTier = 0;
    private View rootView;
    private Context context;

    public SmallLevelHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        bindViews();
    }

    private void bindViews() {
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_small_level);
        levelText = (TextView) rootView.findViewById(R.id.tv_small_level);
        levelContainer = (RelativeLayout) rootView.findViewById(R.id.rl_level_small);
    }

    /**
     * Tests upper bounds from low to high. 17 passes none of the four checks and becomes tier 4,
     * as does any value above 20, while 0 or a negative becomes tier 0.
     */
    private int computeTier(int levelValue) {
        if (levelValue <= 5) {
            return currentTier = tier1To5;
        } else if (levelValue <= 10) {
            return currentTier = tier6To10;
        } else if (levelValue <= 13) {
            return currentTier = tier11To13;
        } else if (levelValue <= 16) {
            return currentTier = tier14To16;
        } else {
            return currentTier = tier17To20;
        }
    }

    public void setLevel(int value) {
        // The return value is ignored; the switch reads currentTier, which this call has just set.
        computeTier(value);
        switch (currentTier) {
            case 0:
                levelContainer.setBackgroundResource(R.drawable.shape_level_1_5);
                levelIcon.setImageResource(R.drawable.level_small_1_5);
                break;
            case 1:
                levelContainer.setBackgroundResource(R.drawable.shape_level_6_10);
                levelIcon.setImageResource(R.drawable.level_small_6_10);
                break;
            case 2:
                levelContainer.setBackgroundResource(R.drawable.shape_level_11_13);
                levelIcon.setImageResource(R.drawable.level_small_11_13);
                break;
            case 3:
                levelContainer.setBackgroundResource(R.drawable.shape_level_14_16);
                levelIcon.setImageResource(R.drawable.level_small_14_16);
                break;
            case 4:
                levelContainer.setBackgroundResource(R.drawable.shape_level_17_20);
                levelIcon.setImageResource(R.drawable.level_small_17_20);
                break;
        }
        updateMargin(value);
        levelText.setText(String.valueOf(value));
    }

    /**
     * 等级数字小于10时加大左边距
     * @param value
     */
    private void updateMargin(int value) {
        // The cast expects the text view to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelText.getLayoutParams();
        if (value < 10) {
            // Values below 10 get 4 dp and the rest get 1 dp, so 9 gets 4 dp and 10 gets 1 dp.
            params.leftMargin = CommonUtils.dpToPx(context, 4);
        } else {
            params.leftMargin = CommonUtils.dpToPx(context, 1);
        }
        levelText.setLayoutParams(params);
    }
}
