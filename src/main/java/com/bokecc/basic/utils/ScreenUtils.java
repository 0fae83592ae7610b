package com.bokecc.basic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen sizes, system bars, notches, full-screen and immersive window modes.
 */
public class ScreenUtils {

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Called with the navigation bar height whenever it changes. */
    public interface NavBarChangeListener {
        void onChange(int navBarHeight);
    }

    // ---- sizes ----

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Width in portrait: the shorter side of the screen. */
    public static int getDefaultScreenWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** The longer side of the whole display, system bars included. */
    public static int getFullScreenWidth() {
        Point p = realSize(null);
        return Math.max(p.x, p.y);
    }

    private static Point realSize(Context context) {
        Point p = new Point();
        Context c = context != null ? context : com.bokecc.dance.app.GlobalApplication.getAppContext();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(p);
        } else {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            p.set(dm.widthPixels, dm.heightPixels);
        }
        return p;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavBarHeight(Context context) {
        return hasNavBar(context) ? getNavigationBarHeight(context) : 0;
    }

    /** True when the real display is larger than the app area, i.e. a navigation bar is shown. */
    public static boolean hasNavBar(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point app = new Point();
        display.getRealSize(real);
        display.getSize(app);
        return real.x > app.x || real.y > app.y;
    }

    public static boolean hasNavigationBar(Context context) {
        return hasNavBar(context);
    }

    /** Reports the navigation bar height on each layout change of the window (0 when hidden). */
    public static void addNavBarChangeListener(final Activity activity, final NavBarChangeListener listener) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int last = -1;

            @Override
            public void onGlobalLayout() {
                int height = getNavBarHeight(activity);
                if (height != last) {
                    last = height;
                    listener.onChange(height);
                }
            }
        });
    }

    public static boolean isLandscape(Activity activity) {
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A screen taller than 16:9 (long side / short side above 1.86). */
    public static boolean isLongScreen(Context context) {
        Point p = realSize(context);
        float ratio = (float) Math.max(p.x, p.y) / Math.min(p.x, p.y);
        return ratio > 1.86f;
    }

    /** A screen of large size class or above (tablet-like). */
    public static boolean isLargeScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---- notch ----

    public static boolean hasNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    public static boolean hasNotchScreen(Activity activity) {
        return hasNotch(activity);
    }

    /** Lets the window draw into the notch area (Android P and later). */
    public static void adaptNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** Whether the status bar is hidden in full screen: only when there is no notch to cover it. */
    public static boolean shouldHideStatusBar(Activity activity) {
        return !hasNotch(activity);
    }

    // ---- full screen ----

    public static boolean isFullScreen(Activity activity) {
        return activity != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isFullScreenMode(Activity activity) {
        return isFullScreen(activity);
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setFullScreenMode(Activity activity) {
        setFullScreen(activity);
    }

    public static void applyFullscreen(Activity activity) {
        setFullScreen(activity);
    }

    public static void enterFullScreen(Activity activity) {
        if (activity != null) {
            setFullScreen(activity);
        }
    }

    public static void clearFullScreenMode(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void clearFullscreen(Activity activity) {
        clearFullScreenMode(activity);
    }

    public static void exitFullScreen(Activity activity) {
        if (activity != null) {
            clearFullScreenMode(activity);
        }
    }

    public static void hideStatusBar(Activity activity) {
        setFullScreen(activity);
    }

    // ---- immersive ----

    /** Hides status and navigation bars; they come back for a while on a swipe. */
    public static void hideSystemUi(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static void enterImmersive(Activity activity) {
        hideSystemUi(activity);
    }

    public static void setImmersive(Activity activity) {
        hideSystemUi(activity);
    }

    public static void init(Activity activity) {
        hideSystemUi(activity);
    }

    public static void applyScreenStyle(Activity activity) {
        hideSystemUi(activity);
    }

    public static void adjustWindow(Activity activity) {
        hideSystemUi(activity);
    }

    public static void adjustWindowInsets(Activity activity) {
        hideSystemUi(activity);
    }

    public static void adjustActivityWindow(Activity activity) {
        hideSystemUi(activity);
    }

    public static void adjustActivity(Activity activity) {
        hideSystemUi(activity);
    }

    public static void exitImmersive(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** A dialog over an immersive screen: hides the bars in the dialog's own window too. */
    public static void adjustDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static void fitDialog(Dialog dialog) {
        adjustDialog(dialog);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    public static void setOrientation(Context context, int orientation) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    // ---- screen on ----

    public static void keepScreenOn(Activity activity, View view) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (view != null) {
            view.setKeepScreenOn(true);
        }
    }

    public static void clearKeepScreenOn(View view) {
        if (view != null) {
            view.setKeepScreenOn(false);
            Activity activity = ActivityUtils.getActivity(view.getContext());
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public static void enable(Context context, View view) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            keepScreenOn(activity, view);
        } else if (view != null) {
            view.setKeepScreenOn(true);
        }
    }

    public static void disable(View view) {
        clearKeepScreenOn(view);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
