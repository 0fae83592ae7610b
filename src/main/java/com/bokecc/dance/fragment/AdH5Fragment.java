/*
 * Shows an HTML splash ad in the SDK's WebView with a 5-second clickable countdown, then hands
 * control back through H5AdCallback, opens the ad target, or leaves for MainActivity.
 * addToActivity sets the config, callback, skipMainJump and host before the transaction.
 * onCreateView calls loadAd, which starts the countdown, builds the WebView and wires up link and
 * skip handling. The countdown pauses with the fragment: onPause cancels it, and onResume restarts
 * it from remainingMs, which onTick keeps current.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.serverlog.AdStatLog;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

public class AdH5Fragment extends Fragment {
    private String skipSeconds;
    private RelativeLayout adsLayout;
    private TextView countdownView;//倒计时秒
    /**
     * Milliseconds left as of the last tick; zero until the first tick, and onResume restarts the
     * countdown from it.
     */
    private int remainingMs;
    /**
     * Null once cancelled; the tick and finish callbacks check it and do nothing when it has been
     * cleared.
     */
    private CountDownTimer countDownTimer;
    private AdDataInfo adInfo;
    //为true时不跳转MainActivity
    private boolean skipMainJump;
    private H5AdCallback adCallback;
    /**
     * Set both by addToActivity and onAttach; used to build the WebView, start MainActivity and
     * finish.
     */
    private Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_ads, container, false);
        adsLayout = view.findViewById(R.id.adsRl);
        countdownView = view.findViewById(R.id.tv_to_index);

        // Runs on each view creation, so the countdown and WebView are rebuilt together with the
        // view.
        loadAd();

        return view;
    }

    /**
     * @param skipMainJump 为true时不跳转MainActivity
     */
    public static AdH5Fragment addToActivity(FragmentActivity activity, boolean skipMainJump, int container, AdDataInfo from, H5AdCallback callback) {
        AdH5Fragment fragment = AdH5Fragment.newInstance();
        fragment.setAdInfo(from);
        fragment.setAdCallback(callback);
        // Set directly on the instance, not through arguments, like the config and callback.
        fragment.skipMainJump = skipMainJump;
        fragment.hostActivity = activity;

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(container, fragment, "AdH5Fragment");
        ft.commitAllowingStateLoss();

        return fragment;
    }

    public void setAdInfo(AdDataInfo info) {
        this.adInfo = info;
    }

    public static AdH5Fragment newInstance() {
        return new AdH5Fragment();
    }

    /**
     * Cleared in onPause and set in onResume; jumpWhenClickable jumps only when it is already
     * true.
     */
    public boolean canJump = false;

    private void jumpWhenClickable() {
        Log.d("", "this.hasWindowFocus():" + hostActivity.hasWindowFocus() + "  canJumpImmediately : " + canJump);
        if (jumped){
            return;
        }
        Log.d("AdH5Fragment", "jumpWhenCanClick to main ");
        // When false it is only armed, so a later call finding it true does the jump.
        if (canJump) {
            if (!skipMainJump) {
                Intent intent = new Intent(hostActivity, MainActivity.class);
                intent.putExtra("uid", AccountUtils.getUserId());
                if (getActivity() != null) {
                    startActivity(intent);
                }
            }
            hostActivity.finish();
        } else {
            this.canJump = true;
        }
    }

    /**
     * Set by jumpToHome; jumpWhenClickable returns early once it is set.
     */
    private boolean jumped = false;
    //点击倒计时按钮时执行
    public void jumpToHome(Activity activity) {
        if (jumped) return;

        // Taps on a detached fragment are ignored.
        if (!isAdded()) return;
        // Stops the countdown first, so onFinish does not also call onAdEnd after leaving.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        Log.d("AdH5Fragment", "jumpToHome to main ");

        this.jumped = true;
        if (!skipMainJump) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("uid", AccountUtils.getUserId());
            if (getActivity() != null) {
                getActivity().startActivity(intent);
            }
        }

        // Finishes the passed activity whether or not MainActivity was started.
        activity.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.canJump = false;
        // Stops the countdown while hidden; remainingMs keeps the point it reached.
        cancelCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.canJump) {
            jumpWhenClickable();
        }
        this.canJump = true;
        // Restarts from the last tick: paused at 3200 ms, it restarts a 3200 ms countdown showing
        // 4.
        if (remainingMs != 0) {
            Log.i("guide_tick", "mCurrentTime = " + remainingMs);
            startCountDown(remainingMs);
        }
    }

    private void loadAd() {
        try {
            // Without an ad page the host is told at once that the ad is over; a null config
            // throws and is handled by the catch below, which does the same.
            if (TextUtils.isEmpty(adInfo.ad_page)) {
                if (adCallback != null) {
                    adCallback.onAdEnd();
                }
                return;
            }

            // Fixed at 5, so the countdown runs 5000 ms.
            skipSeconds = "5";

            startCountDown(Integer.parseInt(skipSeconds) * 1000);
            countdownView.setVisibility(View.VISIBLE);

            // Built with the application context and sized to fill the ad layout.
            WebView webView = new WebView(hostActivity.getApplicationContext());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            webView.setLayoutParams(lp);


            adsLayout.addView(webView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(adInfo.ad_page);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Reports the ad as shown, with the URL of the finished page.
                    AdStatLog.reportAdWithUrl("", "", adInfo, null, url, "");
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    AppLogger.info("AdH5Fragment", String.format("shouldOverrideUrlLoading: url:%s ", url));
                    // Any link navigation stops the countdown, so onFinish cannot end the ad a
                    // second time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = null;

                    // A link matching the app's ad keyword or prefix counts as a click: it is
                    // reported, target_url opens in the app's web view flagged as coming from the
                    // splash without common params, and the splash activity finishes. Any other
                    // link ends the ad through the callback.
                    if (url.contains(AppConfig.AD_URL_KEYWORD)
                            || url.startsWith(AppConfig.AD_URL_PREFIX)) {
                        AdStatLog.resetAndReportAd("5", "0", adInfo, null);
                        IntentUtils.startWebViewWithParams(getActivity(), adInfo.target_url, new HashMap<String, Object>() {
                            {
                                put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                put("KEY_PARAM_IS_FROM_SPLASH", true);
                            }
                        });

                        hostActivity.finish();
                    } else {
                        if (adCallback != null) {
                            adCallback.onAdEnd();
                        }
                    }

                    // Returning true keeps the WebView from loading the link itself, in every
                    // case.
                    return true;
                }


            });


            // Tapping the countdown skips the ad through jumpToHome.
            countdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToHome(hostActivity);
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
            if (adCallback != null) { // the ad can't show: the host goes on
                adCallback.onAdEnd();
            }
        }
    }

    private void startCountDown(int leftTime) {
        // Ticks every 500 ms over the given span.
        countDownTimer = new CountDownTimer(leftTime, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Returns when the field was cleared by a pause, a skip or a link click.
                if (countDownTimer == null) {
                    return;
                }
                Log.i("AdH5Fragment", "onTick tick = " + millisUntilFinished);
                // Whole seconds plus one, so the number counts down to 1 rather than 0: 4500 ms
                // shows 5, and 999 ms shows 1.
                int i = (int) (millisUntilFinished / 1000) + 1;
                countdownView.setText(i + "");
                remainingMs = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                Log.i("AdH5Fragment", "onFinish tick = ");
                if (countDownTimer == null) {
                    return;
                }
                // Clears the number and tells the host the ad is over.
                countdownView.setText("");
                if (adCallback != null) {
                    adCallback.onAdEnd();
                }
            }
        };
        countDownTimer.start();
    }

    public void setAdCallback(H5AdCallback callback) {
        this.adCallback = callback;
    }

    public interface H5AdCallback {
        void onAdEnd();
    }


    /**
     * Public so the host can stop the countdown; a second call does nothing because the field is
     * then null.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
