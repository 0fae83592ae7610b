/*
 * Maps an ad source code to its logo drawable: 103, 105 and 117 each have one, and any other code
 * returns 0, which Android never uses as a valid resource id.
 */
package com.bokecc.dance.ads.view;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.bokecc.dance.R;

/**
 * 广告Logo资源，提供各个广告源的提示演示
 */

public class AdLogoProvider {
    private Context context;

    public AdLogoProvider(Context context) {
        this.context = context;
    }

    @DrawableRes
    public int getLogoResource(int adSource) {
        switch (adSource) {
            case 103:
                return R.drawable.logo_ad_bd;
            case 105:
                return R.drawable.logo_ad_tt;
            case 117:
                return R.drawable.logo_ad_xiaomi;
        }

        return 0;
    }
}
