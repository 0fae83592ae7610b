/*
 * Shows a numeric level inside a badge made of a container, an icon and a text view found under a
 * root view. setLevel first buckets the value into one of five tiers, which it stores in
 * currentTier. It then picks that tier's background and icon, adjusts the text's left margin by
 * digit count and writes the number. The views are looked up once at construction, so the root
 * must already hold them.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

/**
 * 等级控件辅助实现类
 */
public class BigLevelHelper {

    /*
    等级布局
     */
    private RelativeLayout levelContainer;
    private View rootView;
    private Context context;
    private ImageView levelIcon;
    private TextView levelText;

    /**
     * Binding happens here, so a root view lacking the three ids leaves null fields that setLevel
     * later dereferences.
     */
    public BigLevelHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        bindViews();
    }

    /**
     * 关联布局
     */
    private void bindViews() {
        levelContainer = (RelativeLayout) rootView.findViewById(R.id.rl_level_big);
        levelIcon = (ImageView) rootView.findViewById(R.id.iv_big_level);
        levelText = (TextView) rootView.findViewById(R.id.tv_big_level);
    }

    /**
     * These are instance fields, but they are final with constant initializers, so they count as
     * constants and can serve as the switch labels in setLevel.
     */
    public final int tier1To5 = 0, tier6To10 = 1, tier11To13 = 2, tier14To16 = 3, tier17To20 = 4;
    private int currentTier = 0;

    /**
     * Checks upper bounds in rising order and also stores the tier. For example, 12 fails the
     * first two checks and lands in tier11To13 (2). Zero or negatives fall into tier1To5, and
     * anything above 16, even past 20, gets tier17To20.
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

    /**
     * 设置等级
     * @param value
     */
    public void setLevel(int value) {
        computeTier(value);
        switch (currentTier) {
            case tier1To5:
                levelContainer.setBackgroundResource(R.drawable.shape_level_1_5);
                levelIcon.setImageResource(R.drawable.level_space_1_5);
                break;
            case tier6To10:
                levelContainer.setBackgroundResource(R.drawable.shape_level_6_10);
                levelIcon.setImageResource(R.drawable.level_space_6_10);
                break;
            case tier11To13:
                levelContainer.setBackgroundResource(R.drawable.shape_level_11_13);
                levelIcon.setImageResource(R.drawable.level_space_11_13);
                break;
            case tier14To16:
                levelContainer.setBackgroundResource(R.drawable.shape_level_14_16);
                levelIcon.setImageResource(R.drawable.level_space_14_16);
                break;
            case tier17To20:
                levelContainer.setBackgroundResource(R.drawable.shape_level_17_20);
                levelIcon.setImageResource(R.drawable.level_space_17_20);
                break;
        }
        updateMargin(value);
        levelText.setText(String.valueOf(value));
    }

    /**
     * 数值小于10的时候向右移动5位
     * @param value
     */
    private void updateMargin(int value) {
        // The cast assumes the text view's parent is a RelativeLayout; any other parent makes it
        // throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelText.getLayoutParams();
        if (value < 10) {
            params.leftMargin = CommonUtils.dpToPx(context, 9);
        } else {
            params.leftMargin = CommonUtils.dpToPx(context, 4);
        }
        levelText.setLayoutParams(params);
    }
}
