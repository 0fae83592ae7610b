/*
 * Maps a level code to a drawable on the given ImageView through a fixed switch.
 */
package com.bokecc.dance.views;

import android.widget.ImageView;

import com.bokecc.dance.R;

public class LevelIconBinder {
    public static void setLevelIcon(int level, ImageView imageView) {
        // Only codes 1 to 10 and 99 are matched. Any other value, such as 0 or 11, falls through
        // without touching the view, so it keeps whatever image it showed before.
        switch (level) {
            case 1:
                imageView.setImageResource(R.drawable.icon_level_daren1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.icon_level_daren2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.icon_level_daren3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.icon_level_daren4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.icon_level_daren5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.icon_level_daren6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.icon_level_daren7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.icon_level_daren8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.icon_level_daren9);
                break;
            case 10:
                imageView.setImageResource(R.drawable.icon_level_daren10);
                break;
            // 99 sits outside the 1 to 10 run and gets its own icon rather than a numbered one.
            case 99:
                imageView.setImageResource(R.drawable.icon_level_gf);
                break;
        }
    }
}
