/*
 * Binds a Tencent X5 WebView to a FragmentActivity and serves as the native side of a JavaScript
 * bridge. The constructor calls initWebView, which installs JS dialogs, file choosers, fullscreen
 * video, the navigation router and two WebAppInterface objects for pages to call. Bridge calls
 * arrive off the UI thread and mostly hop onto it. Replies go through jsCallbackId to
 * window.TDBridge.receiveMessage, and app-initiated events go through bridgeTrigger to
 * window.TDBridge.trigger. Several replies are deferred through saved ids, so the host must
 * forward onActivityResult, call registerEventBus, and call release when finished.
 */
package com.bokecc.dance.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bokecc.basic.login.ShareToFriendUtil;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.ad.AdDownloadManager;
import com.bokecc.basic.download.ad.DownloadApkData;
import com.bokecc.basic.download.ad.DownloadReport;
import com.bokecc.basic.download.file.DefaultDownloadListener;
import com.bokecc.basic.download.file.FileDownloadManager;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.permission.PermissionManager;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ApkDownloadTask;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.JsSignUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.third.RewardVideoLoader;
import com.bokecc.dance.ads.third.TencentScoreShopClient;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.app.components.PayComponent;
import com.bokecc.dance.app.components.PayResult;
import com.bokecc.dance.app.components.WxPayObject;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.WXSubscribeMessage;
import com.bokecc.dance.models.event.EventClickShare;
import com.bokecc.dance.models.event.EventNative2H5;
import com.bokecc.dance.models.event.EventProfileRefresh;
import com.bokecc.dance.models.event.EventProjectState;
import com.bokecc.dance.models.event.EventScoreTaskInstalled;
import com.bokecc.dance.models.event.EventWxSubscribe;
import com.bokecc.dance.sdk.DisplayUtils;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.live.LiveConfig;
import com.bokecc.live.model2.TextHolder;
import com.bokecc.sdk.mobile.util.HashUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.android.downloader.DownProgressEvent;
import com.ixdatia.android.downloader.DownloadTask;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.DanceActiveTemplate;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.liblog.app.PageTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtil {

    private final String TAG = WebViewUtil.class.getSimpleName();
    /**
     * Upper bound for mCallBackQueue. Once the map holds more than this many entries,
     * addCallBackQueueMsg sends every pending entry to the page and empties the map before adding
     * the next one.
     */
    private final int MAX_CALL_CACHE = 100;
    /**
     * Request code that onActivityResult treats as the send-flower page returning. RESULT_OK under
     * this code counts as a finished reward and goes through rewardComplete().
     */
    public static final int REFRESH_SEND_FLOWER_PAGE = 100;
    //视频全屏参数
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    //进度条
    private Dialog mProgressView;
    /**
     * Black container placed over the whole window while a page video is fullscreen. It is set by
     * onShowCustomView and cleared by onHideCustomView.
     */
    private FullscreenHolder mFullscreenContainer;
    /**
     * The view the page supplied for fullscreen. While it is non-null, any further
     * onShowCustomView request is refused at once through its own callback.
     */
    private View mCustomView;
    /**
     * Callback delivered with the fullscreen view. onHideCustomView does nothing while it is null,
     * and it only invokes it below KitKat.
     */
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Set only when the fullscreen view's focused child is a VideoView, so that completion or an
     * error can close fullscreen. Its listeners are removed again on hide.
     */
    private VideoView mVideoView;
    //H5交互
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending chooser callbacks. mUploadMessage serves the legacy openFileChooser overloads and
     * mUploadMessages serves onShowFileChooser. Each is answered once in onActivityResult and then
     * nulled.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Request codes that route onActivityResult to the single-Uri chooser callback (1) or to the
     * Uri-array callback (2).
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_RESULTCODE_LOLL = 2;

    /**
     * In-flight actions 2004 to 2006, keyed by the decimal string of their callbackId. An action
     * that repeats an id replaces the earlier entry.
     */
    private Map<String, WebCallBack> mCallBackQueue = new HashMap<>();
    /**
     * Last install event received by saveTaskInstalled. checkTask hands it to the page once and
     * then clears it.
     */
    private EventScoreTaskInstalled mEventScoreTaskInstalled;

    /**
     * Name of a window-level JS function, stored by the three-argument doAction. rewardComplete()
     * and shareClick call it and then reset it to empty. While it is empty they fall back to
     * asynCallbackId.
     */
    private String currentCallBack = "";
    /**
     * Callback id saved by the two-argument doAction for replies sent later from events or
     * rewards. The value -1 means none, and jsCallbackId drops any negative id, so an unset id
     * sends nothing.
     */
    private int asynCallbackId = -1;

    private final static String DOWNLOAD_PATH = "";
    /**
     * APK download started from the update dialog. Each new click cancels the previous task before
     * it starts another.
     */
    private ApkDownloadTask downloadTask = null;
    private FragmentActivity mContext;
    private WebView mWebView;
    private String mUrl;
    private WebViewInterface mWebViewInterface;
    /**
     * Whether the last custom-scheme URL routed in shouldOverrideUrlLoading contained the login
     * route. Callers read it through isCurrentWebView.
     */
    private boolean mCurrentWebView = false;

    private String mShuGeGeAuthCallBack;
    /**
     * URL fragments that need a signed-in user. isNeedLogin matches them as substrings anywhere in
     * the URL.
     */
    private String[] mNeedLogins = {"ixdatia://dance_challenge"};
    /**
     * Camera output path with a file: prefix. onActivityResult uses it when the camera returns no
     * intent.
     */
    private String mCameraPhotoPath = null;
    /**
     * Token of the pay request in progress, copied from WxPayObject.getTimestamp(). The
     * constructor's pay-result stream only passes results whose token equals this value.
     */
    private String currentPayToken = "";
    /**
     * Bridge callback id, as a string, for the current pay request. It is parsed with
     * Integer.valueOf when a failure is reported.
     */
    private String wxPayCallback = "";
    /**
     * Callback id saved by openProjection. projectionChange answers it when the projection reaches
     * state 1, then clears it.
     */
    private String mOpenProjectionId = "";
    /**
     * Runs bridge actions 2004 to 2006 asynchronously and reports back through H5ActionCallBack.
     * release destroys it.
     */
    private WebViewActionHandler mWebViewActionHandler;
    private static final String ACTION_SHARE = "1";
    private static final String ACTION_REWARDVIDEO = "2";
    //第一次查询下载广告进度标记
    private boolean isFirstCheckDownloadAdFinished = true;
    /**
     * URL fragments that shouldOverrideUrlLoading passes to startDeepLinkApp. The list starts from
     * the scheme_allow_list resource array and grows through setData type 202.
     */
    private List<String> mSchemeAllowList = new ArrayList<>();
    /** The user agent of the app's own pages (it carries the login token) and of other pages (without it). */
    private String mOwnPageUa;
    private String mOtherPageUa;

    /**
     * Armed by bridge action 1011. While it is set, the touch listener asks parent views not to
     * intercept the gesture. ACTION_UP clears it, so it lasts until the end of the current or next
     * gesture.
     */
    private boolean interceptTouchEvent = false; // 拦截滑动事件

    // 页面跟踪需要
    private String currentPageKey = null;
    /**
     * When false, onPageStarted and setData type 102 skip every PageTracker call.
     */
    private boolean isPageTrackEnable = true;
    /**
     * Every page key generated in onPageStarted during this instance's life. Repeat visits
     * collapse into one entry.
     */
    private final HashSet<String> pageKeys = new HashSet<>();


    public void setEnablePageTrack(boolean isPageTrackEnable) {
        this.isPageTrackEnable = isPageTrackEnable;
    }

    public String getCurrentPageKey() {
        return currentPageKey;
    }

    /**
     * Returns the live set rather than a copy, so callers see keys added later.
     */
    @NonNull
    public HashSet<String> getPageKeys() {
        return pageKeys;
    }

    /**
     * Order matters here. The fields are assigned first because initWebView reads mContext,
     * mWebView and mUrl and begins loading mUrl. Next comes the pay-result subscription, which
     * AutoDispose ties to the activity's onDestroy. The action handler and the touch listener are
     * set up last.
     */
    public WebViewUtil(FragmentActivity context, WebView webView, String url, WebViewInterface webViewInterface) {
        mContext = context;
        mWebView = webView;
        mUrl = url;
        mWebViewInterface = webViewInterface;
        initWebView();
        // Only results whose token equals currentPayToken pass the filter. Only failures are
        // reported to the page from here, as PayData with method 1 and the pay component's code
        // and message. The token is reset to empty first, so later results for that pay no longer
        // match.
        PayComponent.getInstance().observeResults()
                .filter((payResult) -> payResult.getToken().equals(currentPayToken))
                .as(AutoDisposeUtils.autoDisposeOnDestroy(mContext))
                .subscribe((payResult) -> {
                    if (payResult instanceof PayResult.Failure) {
                        currentPayToken = "";
                        WebCallBack.PayData data = new WebCallBack.PayData();
                        data.method = 1;
                        data.errCode = payResult.getCode();
                        data.message = payResult.getMessage();
                        WebCallBack callBack = new WebCallBack();
                        try {
                            // If wxPayCallback is empty or not a number, the parse throws and the
                            // page gets no failure reply.
                            callBack.callbackId = Integer.valueOf(wxPayCallback);
                            callBack.data = data;
                            jsCallbackId(callBack);
                        } catch (Exception ignored) {

                        }
                    }
                });
        mWebViewActionHandler = new WebViewActionHandler(mContext);
        //防止系统返回上一页，事件冲突
        mWebView.setOnTouchListener((v, event) -> {
            if (interceptTouchEvent) {
                mWebView.requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                interceptTouchEvent = false;
            }
            // Returning false leaves normal WebView touch handling in place. The listener only
            // changes whether parent views may intercept.
            return false;
        });
    }

    /**
     * One-time setup called from the constructor. It sets JS, zoom without on-screen controls, DOM
     * storage, a fixed 100 percent text zoom and autoplay. It then installs the bridge, user
     * agents, chrome client, download listener and router, and loads mUrl last.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // The try keeps a failure here from stopping the rest of the setup.
        try {
            mWebView.getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        //H5字体大小不跟随系统设置影响
        mWebView.getSettings().setTextZoom(100);
        //自动播放视频
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        //添加与js交互
        mWebView.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        // Two separate instances are registered, so a page can call either window.Android or
        // window.android. Both act on this WebViewUtil's shared fields.
        mWebView.addJavascriptInterface(new WebAppInterface(mContext), "android");

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        String[] scheme_allow_list = mContext.getResources().getStringArray(R.array.scheme_allow_list);
        mSchemeAllowList.addAll(Arrays.asList(scheme_allow_list));

        // appendUa is the td_third_attach_ua query value of the start URL. It is appended verbatim
        // to both user agents. If parsing fails, it stays empty.
        boolean addUa = true;
        String appendUa = "";
        try {
            if (mUrl.contains("td_third_attach_ua")) {
                appendUa = Uri.parse(mUrl).getQueryParameter("td_third_attach_ua");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An intent extra equal to "2" turns off the app suffixes. Both agents then remain the
        // WebView default, changed only by changeUserAgent's slash replacement.
        if (mContext.getIntent().getExtras() != null && "2".equals(mContext.getIntent().getExtras().getString(""))) {
            addUa = false;
        }
        String originUA = mWebView.getSettings().getUserAgentString();
        String ua = originUA;
        String otherUa = originUA;
        if (addUa) {
            // The own-page agent gets the app version, the device id joined to the login token,
            // and appendUa. The other-page agent gets only the version and appendUa.
            ua += " Ixdatia-Android-" + DeviceInfo.appVersion + " USER-INFO-"+DeviceInfo.getDeviceId(mContext)+"_" + AccountUtils.getToken() + appendUa;
            otherUa += " Ixdatia-Android-" + DeviceInfo.appVersion + appendUa;
        }
        // Both agents pass through changeUserAgent, so each slash becomes a dash. setUserAgentFor
        // then chooses between them for the start URL before it loads.
        mOwnPageUa = changeUserAgent(ua);
        mOtherPageUa = changeUserAgent(otherUa);
        setUserAgentFor(mUrl);

        mWebView.setWebChromeClient(new WebChromeClient() {


            //拦截JS的警告框
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Alerts are shown as an in-app two-button dialog. Returning true makes the page
                // wait until result is confirmed or cancelled, so each dialog path resolves it.
                // The first Back press cancels, and the listener returns false so the dialog still
                // handles Back itself.
                DialogFactory.createGeneral2Dialog(mContext,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.confirm();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.cancel();
                            }
                        }, "", message, "", "").setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            result.cancel();
                        }
                        return false;
                    }
                });
                return true;
            }

            //拦截JS的警告框
            @Override
            public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsBeforeUnload(webView, s, s1, jsResult);
            }

            //拦截JS的警告框
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Same dialog as onJsAlert. Here confirm() and cancel() decide whether the page's
                // confirm() call returns true or false.
                DialogFactory.createGeneral2Dialog(mContext,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.confirm();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.cancel();
                            }
                        }, "", message, "", "").setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            result.cancel();
                        }
                        return false;
                    }
                });
                return true;
            }

            //拦截JS的输入框
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // The prompt gets a single-line field preset to defaultValue. The positive button
                // returns the typed text and the neutral button cancels.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());//得到AlertDialog.Builder对象
                builder.setTitle("")
                        .setMessage(message);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.confirm(et.getText().toString());
                            }
                        }).setNeutralButton("", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        result.cancel();
                    }
                });
                // 禁止响应按back键的事件
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Every key is consumed, including Back. The dialog therefore cannot be
                    // dismissed without one of its buttons resolving the prompt.
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                        return true;
                    }
                });
                // 显示对话框
                builder.create().show();
                return true;
            }

            // Passes the page load progress straight to the host interface.
            public void onProgressChanged(WebView view, int newProgress) {
                mWebViewInterface.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing http: or https: is dropped, so a URL-like title never
                // replaces the host's title. Empty titles are still forwarded.
                if (!TextUtils.isEmpty(title) && (title.contains("http:") || title.contains("https:"))) {
                    return;
                }
                mWebViewInterface.onReceivedTitle(title);
            }

            @Override
            public void onRequestFocus(WebView webView) {
                super.onRequestFocus(webView);
            }

            // Legacy chooser hooks, which have no @Override. Each stores the single-Uri callback
            // and opens a chooser that is answered under FILECHOOSER_RESULTCODE. The two-argument
            // form accepts any MIME type, and the other two ask for images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mContext.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback still pending is answered with null first, so its page is not left
                // waiting, and then it is replaced.
                if (mUploadMessages != null) {
                    mUploadMessages.onReceiveValue(null);
                }
                mUploadMessages = filePathCallback;
                // The camera is offered only when a camera app resolves and the temp file could be
                // created. Otherwise takePictureIntent becomes null and only the gallery picker
                // remains.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e(TAG, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The file: prefix lets onActivityResult pass this string straight to
                        // Uri.parse when the camera returns no intent data.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser shows the gallery picker and adds the camera intent as an extra
                // initial entry. The result arrives in onActivityResult under
                // FILECHOOSER_RESULTCODE_LOLL.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                mContext.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_LOLL);
                // Returning true tells the WebView that the callback was taken and will be
                // answered later.
                return true;
            }

            // 视频播放相关的方法

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                if (view == null) {
                    return;
                }
                // if a view already exists then immediately terminate the new one
                if (mCustomView != null && callback != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // Keeps the screen on during fullscreen, and onHideCustomView turns it off again.
                // A SecurityException is only logged.
                try {
                    view.setKeepScreenOn(true);
                } catch (SecurityException e) {
                    Log.e(TAG, "WebView is not allowed to keep the screen on");
                }

                // Sensor landscape allows either landscape direction. onHideCustomView forces
                // portrait afterwards, whatever the orientation was before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // The page's view is wrapped in a FullscreenHolder, which is added to the decor
                // view so it covers the whole window. The shared COVER_SCREEN_PARAMS make both
                // fill their parent.
                FrameLayout decor = (FrameLayout) mContext.getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(mContext);
                mCustomView = view;
                mFullscreenContainer.addView(mCustomView, COVER_SCREEN_PARAMS);
                decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                setFullscreen(true);

                // When the view is a FrameLayout whose focused child is a VideoView, both
                // completion and error close fullscreen through VideoCompletionListener.
                if (view instanceof FrameLayout) {
                    if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                        mVideoView = (VideoView) ((FrameLayout) view).getFocusedChild();
                        mVideoView.setOnErrorListener(new VideoCompletionListener());
                        mVideoView.setOnCompletionListener(new VideoCompletionListener());
                    }
                }
                mCustomViewCallback = callback;

                super.onShowCustomView(view, callback);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame is returned in place of the default video loading view.
                FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onHideCustomView() {
                // Delegates to the outer method, so an exit requested by the page and a finished
                // video share one teardown path.
                WebViewUtil.this.onHideCustomView();
            }
        });

        // Every download the page starts goes to downloadAPK with only its URL. The user agent,
        // MIME type and size are ignored.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                CommonUtils.logDebug(TAG, String.format("onDownloadStart: url:%s", url));
                downloadAPK(url);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mWebViewInterface.onPageStarted(url);
                CommonUtils.logDebug(TAG, String.format("onPageStarted: url:%s", url));
                // The previous page's timer is ended and reported. The new URL's key then becomes
                // current with an empty page name. setData type 102 supplies the name later and
                // starts timing.
                if (isPageTrackEnable) {
                    // 结束掉上一个页面的计时并且上报
                    if (!TextUtils.isEmpty(currentPageKey)) {
                        PageTracker.getInstance().endPage(currentPageKey);
                    }
                    String pageKey = genUrlKey(url);
                    pageKeys.add(pageKey);
                    currentPageKey = pageKey;
                    PageTracker.getInstance().setPage(pageKey, "");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mWebViewInterface.onPageFinished(url);
                CommonUtils.logDebug(TAG, String.format("onPageFinished: url:%s", url));
                CommonUtils.logDebug(TAG, String.format("onPageFinished: title:%s", view.getTitle()));

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebViewInterface.onReceivedError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtils.logDebug(TAG, String.format("shouldOverrideUrlLoading: url:%s ", url));
                if (mWebViewInterface.shouldOverrideUrlLoading(url)) {
                    return true;
                }

                // These use contains rather than startsWith, so they also match inside longer
                // URLs. Each must come before the generic scheme test further down, or that test
                // would take their URLs.
                if (url.contains("ixdatia://sharewx")) {
                    showShareWx(url, null);
                    return true;
                } else if (url.contains("ixdatia://locationwx")) {
                    showWXMiniProgram(url);
                    return true;
                } else if (url.contains("ixdatia://shareopen")) {
                    openShareUrl(url);
                    return true;
                } else if (url.contains("ixdatia://smallscreen")) {
                    openVideoRecordActivity(url, "tinyvideo");
                    return true;
                } else if (url.contains("ixdatia://screen")) {
                    openVideoRecordActivity(url, "");
                    return true;
                } else if (url.contains("ixdatia://host_photo_video")) {
                    openVideoRecordActivity(url, "photovideo");
                    return true;
                } else if (url.contains("ixdatia://")) {
                    mCurrentWebView = url.contains("ixdatia://login");
                    if (isNeedLogin(url) && !AccountUtils.isLoggedIn()) {
                        ToastUtil.getInstance().showToastSafe(mContext, "");
                        IntentUtils.showLogin(mContext);
                    } else {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.putExtra("app_scheme_open", true);
                            mContext.startActivity(intent);
                            shouldFinish(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    setUserAgentFor(url);
                    return false;
                } else if (url.startsWith("intent://")) {
                    // The component and selector are cleared and BROWSABLE is added, so only
                    // activities that accept browsable intents can receive it. If nothing
                    // resolves, nothing starts, but true is still returned. A parse failure
                    // returns false, and the WebView handles the URL itself.
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        //必须
                        intent.addCategory("android.intent.category.BROWSABLE");
                        // 防止非法Intent
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        List<ResolveInfo> resolves = mContext.getPackageManager().queryIntentActivities(intent,
                                0);
                        if (resolves.size() > 0) {
                            mContext.startActivityIfNeeded(intent, -1);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                } else if (mSchemeAllowList.parallelStream().filter(v -> url.contains(v)).count() > 0L) {
                    return startDeepLinkApp(url);
                } else if (url.startsWith("jsbridge://auth?callback")) {
                    int index = url.indexOf("callback=");
                    if (index >= 0) {
                        mShuGeGeAuthCallBack = url.substring(index + 9);
                    }
                    Log.i(TAG, "onLogin: auth " + mShuGeGeAuthCallBack);
                    if (AccountUtils.isLoggedIn()) {
                        view.loadUrl(JsSignUtils.buildJsCall(AccountUtils.getUserId(), mShuGeGeAuthCallBack));
                    } else {
                        Uri uri = Uri.parse("ixdatia://login?shugege=1");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setAction(Intent.ACTION_VIEW);
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                } else if (!SchemeUtils.handleScheme(mContext, url)) {
                    view.loadUrl(url);
                }

                return false;

            }


            @Override
            public void onLoadResource(WebView view, String url) {
                CommonUtils.logDebug(TAG, String.format("onLoadResource: url:%s", url));
            }
        });
        // Loading starts only after every client and the user agent are in place.
        mWebView.loadUrl(mUrl);
    }

    private String genUrlKey(String url) {
        int pos = url.indexOf("startid=");
        if (pos > 0) {
            return "" + HashUtil.hash(url.substring(0, pos));
        }
        return "" + HashUtil.hash(url);
    }


    /**
     * Opens the URL with ACTION_VIEW in a new task. A failure, such as no app handling it, is only
     * printed. True is returned in every case.
     */
    private boolean startDeepLinkApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true at the first entry of mNeedLogins that appears anywhere in the URL, and false
     * if none does.
     */
    private boolean isNeedLogin(String requestUrl) {
        boolean result = false;
        for (int i = 0; i < mNeedLogins.length; i++) {
            if (requestUrl.contains(mNeedLogins[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Finishes this activity after a custom-scheme launch whose host equals the host_expert string
     * resource and whose from parameter is exactly "0". Any other from value, or none, keeps the
     * activity open.
     */
    private void shouldFinish(Uri uri) {
        String expert = mContext.getString(R.string.host_expert);
        String host = uri.getHost();
        String from = uri.getQueryParameter("from");
        if (TextUtils.equals(expert, host)) {
            if (!TextUtils.isEmpty(from) && TextUtils.equals("0", from)) {
                mContext.finish();
            }
        }
    }

    /**
     * Launches the mini program named by meta_name with the Base64-decoded page parameter. Nothing
     * launches when page is empty or decoding throws.
     */
    private void showWXMiniProgram(String url) {
        Uri uri = Uri.parse(url);
        String page = null;
        String name = null;
        if (uri != null) {
            name = uri.getQueryParameter("meta_name");
            page = uri.getQueryParameter("page");

            String decodePage = "";
            if (!TextUtils.isEmpty(page)) {
                try {
                    decodePage = new String(Base64.decode(page.getBytes("UTF-8"), Base64.DEFAULT));
                    AppLogger.info(TAG, decodePage);
                    WeixinShareLogin.launchMiniProgram(mContext, name, decodePage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Takes share data from one of two sources. When url is non-null, it reads the URL's query
     * (percent signs escaped first), otherwise callBack.data. page is Base64-decoded in both
     * cases. The share runs only inside the icon callback, so it needs an icon whose bitmap loads.
     */
    private void showShareWx(String url, WebCallBack<WebCallBack.DataShare> callBack) {
        String title = null;
        String icon = null;
        String desc = null;
        String link = null;
        String id = null;
        String playingUrl = null;
        String metaName = null;
        String page = "";
        String lite = null;
        if (url != null) {
            Uri uri = Uri.parse(TextFormatUtils.escapePercent(url));

            title = uri.getQueryParameter("title");
            icon = uri.getQueryParameter("icon");
            desc = uri.getQueryParameter("desc");
            link = uri.getQueryParameter("link");
            playingUrl = uri.getQueryParameter("playingUrl");
            lite = uri.getQueryParameter("lite");
            id = uri.getQueryParameter("");
            metaName = uri.getQueryParameter("meta_name");
            String encodedPage = uri.getQueryParameter("page");
            if (!TextUtils.isEmpty(encodedPage)) {
                try {
                    page = new String(Base64.decode(encodedPage.getBytes("UTF-8"), Base64.DEFAULT));
                    AppLogger.info(TAG, page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (callBack != null && callBack.data != null) {
                lite = "";
                title = callBack.data.title;
                icon = callBack.data.icon;
                desc = callBack.data.desc;
                link = callBack.data.link;
                id = callBack.data.id;
                metaName = callBack.data.meta_name;
                String encodedPage = callBack.data.page;
                if (!TextUtils.isEmpty(encodedPage)) {
                    try {
                        page = new String(Base64.decode(encodedPage.getBytes("UTF-8"), Base64.DEFAULT));
                        AppLogger.info(TAG, page);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        ShareToFriendUtil shareToFriendUtil;
        if (callBack != null && callBack.data != null) {
            // When callback data exists, the share util is built around that data object.
            shareToFriendUtil = new ShareToFriendUtil(mContext, null, 0, "", callBack.data);
        } else {
            shareToFriendUtil = new ShareToFriendUtil(mContext, null, 0, "");
        }

        shareToFriendUtil.setLiteParam(lite);

        shareToFriendUtil.setShareInfoWithExtra(desc, link, title, id, playingUrl);

        // The icon is made absolute with the API host and loaded at 100 by 100. The anonymous
        // callback needs final copies of the local values.
        if (!TextUtils.isEmpty(icon)) {
            icon = TextFormatUtils.addApiHost(icon);
            String finalIcon = icon;
            String finalMetaName = metaName;
            String finalPage = page;
            ImageRequestBuilder.ImageLoadCallback callback = new ImageRequestBuilder.ImageLoadCallback() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (shareToFriendUtil != null) {
                        shareToFriendUtil.setThumbnail(bitmap, finalIcon);
                        shareToFriendUtil.setLiteAppInfo(finalMetaName, finalPage);

                        if (callBack != null && callBack.data != null) {
                            // ptype 2 shares to moments. Any other ptype, and every URL-based call
                            // (which has no data), shares to a chat.
                            if (callBack.data.ptype != 2) {
                                shareToFriendUtil.shareToWxChatDefault();
                            } else {
                                shareToFriendUtil.shareToWxMoments();
                            }
                        } else {
                            shareToFriendUtil.shareToWxChatDefault();
                        }

                    }
                }
            };
            GlideUtils.loadUrlBitmapAt(TextFormatUtils.addApiHost(icon), 100, 100, callback);
        }
    }

    /**
     * Icon of the latest openShareUrl call. It is a field so the image callback can read it, which
     * means a newer call overwrites it before an older load finishes.
     */
    private String mImagUrl = null;

    /**
     * Handles the shareopen route. link is Base64-decoded, or kept as-is if decoding throws. After
     * the icon loads, ptype picks the target: 1 chat, 2 moments, 3 shareToQq, 4 shareToQzone,
     * empty a chat, and any other value no share.
     */
    private void openShareUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        url = TextFormatUtils.escapePercent(url);
        final ShareToFriendUtil mShareFriendUtil = new ShareToFriendUtil(mContext);
        Uri uri = Uri.parse(url);
        String ptype = null;
        String title = null;
        String desc = null;
        String link = null;
        String scene = null;
        if (uri != null) {
            mImagUrl = uri.getQueryParameter("icon");
            ptype = uri.getQueryParameter("ptype");
            title = uri.getQueryParameter("title");
            desc = uri.getQueryParameter("desc");
            link = uri.getQueryParameter("link");
            scene = uri.getQueryParameter("scene");
            String decodeLink = "";
            if (!TextUtils.isEmpty(link)) {
                try {
                    decodeLink = new String(Base64.decode(link.getBytes("UTF-8"), Base64.DEFAULT));
                    AppLogger.info("", decodeLink);
                    link = decodeLink;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mShareFriendUtil.setShareInfo(desc, link, title, scene);
        final String finalPtype = ptype;

        if (!TextUtils.isEmpty(mImagUrl)) {
            mImagUrl = TextFormatUtils.addApiHost(mImagUrl);
            ImageRequestBuilder.ImageLoadCallback callback = new ImageRequestBuilder.ImageLoadCallback() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    if (mShareFriendUtil != null) {
                        mShareFriendUtil.setThumbnail(bitmap, mImagUrl);
                    }
                    if (!TextUtils.isEmpty(finalPtype)) {
                        switch (finalPtype) {
                            case "1":
                                mShareFriendUtil.shareToWxChatDefault();
                                break;
                            case "2":
                                mShareFriendUtil.shareToWxMoments();
                                break;
                            case "3":
                                mShareFriendUtil.shareToQq();
                                break;
                            case "4":
                                mShareFriendUtil.shareToQzone();
                                break;
                        }
                    } else {
                        mShareFriendUtil.shareToWxChatDefault();
                    }
                }


            };
            GlideUtils.loadUrlBitmapAt(TextFormatUtils.addApiHost(mImagUrl), 100, 100, callback);
        }
    }

    /**
     * Collects the recorder parameters into a map, always tagged from=7. With a pid,
     * loadActiveInfo fetches the activity template first. Otherwise, an empty type (the plain
     * screen route) with a topic opens startVideoRecordXW, and anything else opens
     * openVideoRecord. Any exception is printed and nothing opens.
     */
    private void openVideoRecordActivity(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            AppLogger.info(TAG, "openVideoRecordActivity: --- url = " + url);
            String video_id = null;
            String topic = null;
            String suid = null;
            String filterid = null;
            String activityId = null;
            String activityName = null;
            String editeActivityName = null;
            String templateId = null;
            String extras = null;
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // The return value is discarded. The type argument passed in is what goes into the
                // map.
                uri.getQueryParameter("type");
                suid = uri.getQueryParameter("suid");
                video_id = uri.getQueryParameter("pid");
                topic = uri.getQueryParameter("");
                filterid = uri.getQueryParameter("effect");
                activityId = uri.getQueryParameter("activity_id");
                activityName = uri.getQueryParameter("activity_name");
                editeActivityName = uri.getQueryParameter("editeActivityName");
                templateId = uri.getQueryParameter("templateid");
                extras = uri.getQueryParameter("extras");
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("EXTRA_ACTIVITY_ID", activityId);
            params.put("activeName", activityName);
            params.put("suid", suid);
            params.put("type", type);
            params.put("filterid", filterid);
            params.put("", topic);
            params.put("startActivityName", editeActivityName);
            params.put("templateid", templateId);
            params.put("extras", extras);
            params.put("from", "7");
            if (!TextUtils.isEmpty(video_id)) {
                loadActiveInfo(video_id, params);
            } else {
                if ("".equals(type) && !TextUtils.isEmpty(topic)) {
                    IntentUtils.startVideoRecordXW(mContext, params);
                } else {
                    IntentUtils.openVideoRecord(mContext, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns if the activity is gone, and shows a toast when newVersion is "0". Otherwise it
     * shows an install dialog whose button downloads result.url and reports progress to the
     * dialog.
     */
    private void showUpdateDialog(final ReleaseInfo result) {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        if ("0".equals(result.newVersion)) {
            ToastUtil.getInstance().showToastSafe(mContext, "\u5f53\u524d\u7248\u672c\u662f\u6700\u65b0\u7248\u672c,\u4e0d\u9700\u8981\u5347\u7ea7");
            return;
        }
        final AppInstallDialog dialogAppInstall = AppInstallDialog.create(mContext);
        dialogAppInstall.bind(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Only one update download runs at a time: the previous task is cancelled before a
                // new one starts.
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                final AppLogData logData = new AppLogData();
                downloadTask = new ApkDownloadTask(mContext, new ApkDownloadTask.DownloadListener2() {

                    @Override
                    public void onProgress(int progress, String filename, String dir) {
                        dialogAppInstall.updateProgress(progress);
                    }

                    private String fileSize;


                    // On finish, the APK under DeviceInfo.storageDir is installed and the dialog
                    // closes. An app_upgrade log with the download duration is then sent with code
                    // 0.
                    @Override
                    public void onFinish(String filepath) {
                        IntentUtils.checkAndInstallApk(DeviceInfo.storageDir + filepath);
                        dialogAppInstall.dismiss();
                        logData.endDuration("down_duration");
                        logData.put("url", result.url);
                        logData.put("file_size", fileSize);
                        logData.put("target_version", result.version);
                        logData.put("", result.md5);
                        logData.put("type", "3");
                        logData.put("code", 0);
                        AppComponents.getLog().logMap("app_upgrade", logData.getDurations());
                    }
                });
                // Timing starts just before the task is queued, so down_duration covers both
                // queueing and the download.
                logData.startDuration2("down_duration");
                TaskExecutor.executeTask(downloadTask, result.url, mContext.getString(R.string.app_name));
            }
        }, result).show();
        dialogAppInstall.setDownloading(true);
    }

    /**
     * Saves to DeviceInfo.storageDir when external storage is mounted, and to the app cache
     * directory otherwise. Empty URLs are ignored.
     */
    public void downloadAPK(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String downDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果有SD卡
            downDir = DeviceInfo.storageDir + "";
        } else {
            downDir = mContext.getCacheDir().getPath() + "";
        }
        FileDownloadManager.getInstance().download(url, downDir, new DefaultDownloadListener());
    }

    /** The login token goes in the user agent of the app's own pages only. */
    private void setUserAgentFor(String url) {
        mWebView.getSettings().setUserAgentString(SchemeUtils.isTrustedUrl(url) ? mOwnPageUa : mOtherPageUa);
    }

    /**
     * Replaces every slash with a dash, so Mozilla/5.0 (Linux) becomes Mozilla-5.0 (Linux). Null
     * or empty input gives an empty string.
     */
    public String changeUserAgent(String ua) {
        if (!TextUtils.isEmpty(ua)) {
            ua = ua.replace("/", "-");
        } else {
            ua = "";
        }
        Log.i(TAG, "change userAgent-->" + ua);
        return ua;
    }

    /**
     * Sends an integer result to a numeric callback id; saveImageNative uses 0 for success and 1
     * for failure. A non-numeric id makes parseInt throw, and no reply is sent.
     */
    private void saveImageNativeResult(String callbackId, int success) {
        try {
            WebCallBack callBack = new WebCallBack();
            callBack.callbackId = Integer.parseInt(callbackId);
            callBack.data = success;
            jsCallbackId(callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户与h5 交互
     */
    public class WebAppInterface {

        /**
         * The activity passed at construction. It shadows the outer mContext and is the same
         * object in both registrations.
         */
        FragmentActivity mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(FragmentActivity c) {
            mContext = c;
        }

        /**
         * Asks the host to finish. The appClose argument is ignored.
         */
        @JavascriptInterface
        public void close(String appClose) {
            mWebViewInterface.finishActivity();
        }

        @JavascriptInterface
        public void checkUpdate() {
            // Fetches release info, showing a start toast before the request. On success it calls
            // showUpdateDialog, and on failure it shows the error message.
            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().getReleaseInfo("1"), new SimpleResponseCallback<ReleaseInfo>() {
                @Override
                public void onPreExecute() throws Exception {
                    super.onPreExecute();
                    ToastUtil.getInstance().showToastResWithDuration(mContext, R.string.update_toast_start, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(ReleaseInfo result, ResponseCallback.ResponseInfo info) throws Exception {
                    showUpdateDialog(result);
                }

                @Override
                public void onFailure(String msg, int errorCode) throws Exception {
                    ToastUtil.getInstance().showToastSafe(mContext, msg);
                }
            });
        }

        @JavascriptInterface
        public void startApp(String pakageName, String url) {
            // The installed check runs on an io thread and its result is handled on the main
            // thread. An installed package is launched; otherwise url is downloaded through
            // InstallAPP.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    String packageName = pakageName;
                    boolean installed = CommonUtils.isAppInstalled(mContext, packageName);
                    emitter.onNext(Boolean.valueOf(installed));
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isInstalled) throws Exception {
                            if (isInstalled) {
                                OpenAPP(pakageName);
                            } else {
                                InstallAPP(url);
                            }
                        }
                    });

        }


        /**
         * Synchronous: the boolean goes straight back to the calling JavaScript.
         */
        @JavascriptInterface
        public boolean CheckInstall(String packageName) {
            AppLogger.info(TAG, "CheckInstall: " + packageName);
            return CommonUtils.isAppInstalled(mContext, packageName);
        }

        @JavascriptInterface
        public void InstallAPP(String url) {
            AppLogger.info(TAG, "InstallAPP: " + url);
            downloadAPK(url);
        }

        @JavascriptInterface
        public void OpenAPP(String packageName) {
            AppLogger.info(TAG, "OpenAPP: " + packageName);
            if (!TextUtils.isEmpty(packageName)) {
                CommonUtils.launchApp(mContext, packageName);
            }

        }


        /**
         * Opens url in whichever app handles ACTION_VIEW. Empty URLs are ignored.
         */
        @JavascriptInterface
        public void Browser(String url) {
            AppLogger.info(TAG, "Browser: " + url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);

        }

        /**
         * Clears history and reloads the start URL, choosing the user agent again first.
         */
        @JavascriptInterface
        public void reloadPage() {
            mWebView.clearHistory();
            setUserAgentFor(mUrl);
            mWebView.loadUrl(mUrl);
        }

        /**
         * Older action entry. callback names a window function, stored in currentCallBack for
         * rewardComplete() or shareClick to call later. Action "1" shares URL-decoded JSON fields
         * with page Base64-decoded. Action "2" shows the flower reward ad when the host is a
         * BaseActivity. Unknown actions only store the callback.
         */
        @JavascriptInterface
        public void doAction(String action, String jsonData, String callback) {
            currentCallBack = callback;
            switch (action) {
                case ACTION_SHARE:
                    try {
                        // jsonData is URL-decoded once and parsed for each field. Bad encoding or
                        // bad JSON stops the share, and no reply is sent.
                        String decode = URLDecoder.decode(jsonData, "UTF-8");
                        String title = new JSONObject(decode).optString("title");
                        String desc = new JSONObject(decode).optString("desc");
                        String icon = new JSONObject(decode).optString("icon");
                        String link = new JSONObject(decode).optString("link");
                        String metaName = new JSONObject(decode).optString("meta_name");
                        String page = new JSONObject(decode).optString("page");
                        String id = new JSONObject(decode).optString("");
                        String decodePage = "";
                        if (!TextUtils.isEmpty(page)) {
                            try {
                                decodePage = new String(Base64.decode(page.getBytes("UTF-8"), Base64.DEFAULT));
                                AppLogger.info("", decodePage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        IntentUtils.shareVideoWithLite(mContext, icon, link, desc, id, title, "", 2, "1", metaName, decodePage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_REWARDVIDEO:
                    if (mContext instanceof BaseActivity) {
                        new RewardVideoLoader((BaseActivity) mContext).requestFlowerAd(new RewardVideoLoader.RewardListener() {
                            @Override
                            public void onReward() {
                                rewardComplete();
                            }
                        });
                    }
                    break;
            }
        }

        /**
         * Main action entry. It runs its work on the UI thread because JavaScript interface calls
         * arrive on another thread. The id goes into asynCallbackId for later replies, and the
         * JSON is URL-decoded and dispatched on its action code. Any exception is printed, and the
         * page then gets no reply.
         */
        @JavascriptInterface
        public void doAction(final String jsonData, final String callbackId) {
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // A non-numeric id leaves asynCallbackId at its previous value.
                            asynCallbackId = Integer.valueOf(callbackId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String decodeJsonData = URLDecoder.decode(jsonData, "UTF-8");
                        // fromJson keeps the generic shape that actions 2004 to 2006 use.
                        // webCallBackDecode holds the share-typed shape for the other actions.
                        WebCallBack fromJson = WebCallBack.fromJsonToCommon(decodeJsonData);
                        fromJson.callbackId = asynCallbackId;

                        WebCallBack<WebCallBack.DataShare> webCallBackDecode = WebCallBack.fromJsonDataShare(decodeJsonData);
                        // URLDecoder.decode turns each + into a space, which would damage Base64
                        // text. imageData is therefore taken from a parse of the undecoded input.
                        WebCallBack<WebCallBack.DataShare> webCallBackB64 = WebCallBack.fromJsonDataShare(jsonData);
                        webCallBackDecode.data.imageData = webCallBackB64.data.imageData;
                        switch (webCallBackDecode.action) {
                            // Action 1000 passes data.direct to the host and acknowledges at once
                            // with an empty reply.
                            case 1000:
                                mWebViewInterface.viewAction(1000, webCallBackDecode.data.direct);
                                WebCallBack callBack = new WebCallBack<>();
                                try {
                                    callBack.callbackId = Integer.valueOf(callbackId);
                                    jsCallbackId(callBack);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1001:
                                ToastUtil.getInstance().showToast5("\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\u5206\u4eab\u529f\u80fd\uff01");
                                break;
                            case 1002:
                                // The reply is sent only after LoginUtil reports a signed-in user.
                                LoginUtil.checkLogin(mContext, new LoginUtil.LoginCallback() {
                                    @Override
                                    public void onLogin() {
                                        WebCallBack callBack = new WebCallBack<>();
                                        try {
                                            callBack.callbackId = Integer.valueOf(callbackId);
                                            jsCallbackId(callBack);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            case 1003:
                                if (mContext instanceof BaseActivity) {
                                    // With an ad_scene, the scene reward video replies through the
                                    // three-argument rewardComplete. Without one, the flower ad
                                    // replies through rewardComplete(), using currentCallBack or
                                    // asynCallbackId. Nothing happens unless the host is a
                                    // BaseActivity.
                                    if (webCallBackDecode.data != null && !TextUtils.isEmpty(webCallBackDecode.data.ad_scene)) { //是否有特定的场景参数
                                        new RewardVideoLoader((BaseActivity) mContext).requestRewardVideo(webCallBackDecode.data.ad_scene, callbackId,
                                                (data1, data2, id) -> rewardComplete(data1, data2, id));
                                    } else {
                                        new RewardVideoLoader((BaseActivity) mContext).requestFlowerAd(new RewardVideoLoader.RewardListener() {
                                            @Override
                                            public void onReward() {
                                                rewardComplete();
                                            }
                                        });
                                    }
                                }
                                break;
                            case 1004:
                                mWebViewInterface.viewAction(1004, null);
                                break;
                            case 1009:
                                WebCallBack.SystemInfo systemInfo = new WebCallBack.SystemInfo();
                                // callbackId must be numeric here. Otherwise the exception ends
                                // the action with no reply.
                                int cId = Integer.valueOf(callbackId);
                                WebCallBack systemInfoCallBack = new WebCallBack<>();
                                systemInfoCallBack.callbackId = cId;
                                systemInfoCallBack.data = systemInfo;
                                // For the location scope, if location permission is held or the
                                // tip was already shown, the reply goes out now with a fresh
                                // SystemInfo. Otherwise the tip flag is set and fine location
                                // permission is requested. Any other scope replies at once.
                                if (webCallBackDecode.data.scopeType != null && webCallBackDecode.data.scopeType.equals("location")) {
                                    if (PermissionManager.getInstance().hasPermissions(mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
                                            || AppPrefs.isLocationPermissionTip(mContext)) {
                                        jsCallbackId(systemInfoCallBack);
                                    } else {
                                        AppPrefs.setLocationPermissionTip(mContext, true);
                                        PermissionsActivity.startActivity(mContext, new PermissionResultListener() {
                                            @Override
                                            public void onClick(boolean _isAllow) {
                                                if (_isAllow) {
                                                    // lat and lon both 0 means no fix yet. An update is
                                                    // requested, a cancellable progress dialog appears,
                                                    // and after 2000 ms any location found is copied in
                                                    // and sent. If a fix already exists, or permission
                                                    // is denied, the reply goes at once without location
                                                    // fields.
                                                    if (GlobalApplication.mLocationData != null
                                                            && GlobalApplication.mLocationData.lat == 0
                                                            && GlobalApplication.mLocationData.lon == 0) {
                                                        // 请求位置信息//加载进度
                                                        GlobalApplication.getGlobalApp().updateLocation();
                                                        mProgressView = ProgressDialog.show(mContext, "\u6b63\u5728\u83b7\u53d6\u4f4d\u7f6e", "");
                                                        mProgressView.setCancelable(true);

                                                        mWebView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // The activity may have closed during the two-second
                                                                    // wait, and then nothing is sent.
                                                                    if (mContext == null || mContext.isFinishing())
                                                                        return;
                                                                    mProgressView.dismiss();
                                                                    if (GlobalApplication.mLocationData != null) {
                                                                        systemInfo.city = GlobalApplication.mLocationData.city; //城市
                                                                        systemInfo.province = GlobalApplication.mLocationData.addr; // 区
                                                                        systemInfo.lat = GlobalApplication.mLocationData.lat;//纬度
                                                                        systemInfo.lon = GlobalApplication.mLocationData.lon;
                                                                    }
                                                                    jsCallbackId(systemInfoCallBack);
                                                                    AppLogger.info(TAG, " DATA_ACTION_GET_DEVICE_PERMISSION systemInfo.city = " + systemInfo.city + " systemInfo.province " + systemInfo.province);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }, 2000);
                                                    } else {
                                                        jsCallbackId(systemInfoCallBack);
                                                    }
                                                } else {
                                                    jsCallbackId(systemInfoCallBack);
                                                }
                                            }
                                        }, Manifest.permission.ACCESS_FINE_LOCATION);
                                    }
                                } else {
                                    jsCallbackId(systemInfoCallBack);
                                }
                                break;
                            case 1010:
                                // A missing tab ends the action without a reply. Otherwise
                                // backHome opens the main screen.
                                if (webCallBackDecode.data == null
                                        || TextUtils.isEmpty(webCallBackDecode.data.tab)) {
                                    return;
                                }
                                backHome(webCallBackDecode.data.tab);
                                break;
                            case 1011:
                                // Action 1011 also arms touch interception, then falls into 2003's
                                // handling. data.on == 1 enables ScreenUtils on the WebView, and
                                // any other value disables it.
                                interceptTouchEvent = true;
                                // fall through
                            case 2003:
                                if (webCallBackDecode.data != null) {
                                    if (webCallBackDecode.data.on == 1) {
                                        ScreenUtils.enable(mContext, mWebView);
                                    } else {
                                        ScreenUtils.disable(mWebView);
                                    }
                                }
                                break;
                            case 1005:
                                // data.level is a history offset, negative for going back. It is
                                // applied only when the WebView can reach it.
                                if (mWebView.canGoBackOrForward(webCallBackDecode.data.level)) {
                                    mWebView.goBackOrForward(webCallBackDecode.data.level);
                                }
                                break;
                            case 1006:
                                if (webCallBackDecode != null && webCallBackDecode.data != null
                                        && !TextUtils.isEmpty(webCallBackDecode.data.direct)) {
                                    IntentUtils.openYouzan(mContext, webCallBackDecode.data.direct);
                                }
                                break;
                            case 1007:
                                // Builds a subscribe message from template_id, scene and appid.
                                // The result arrives later in wxSubscribeMessage, which replies to
                                // asynCallbackId.
                                if (webCallBackDecode.data == null) {
                                    return;
                                }
                                WXSubscribeMessage subscribeMessage = new WXSubscribeMessage();
                                subscribeMessage.setTemplate_id(webCallBackDecode.data.template_id);
                                subscribeMessage.setScene(webCallBackDecode.data.scene);
                                subscribeMessage.setAppid(webCallBackDecode.data.appid);
                                WeixinShareLogin.sendSubscribeMessage(mContext, subscribeMessage);
                                break;
                            // Replies installed = 1 or 0 for the package named in data.appid.
                            case 1008:
                                if (webCallBackDecode.data == null) {
                                    return;
                                }
                                try {
                                    String pkg_name = webCallBackDecode.data.appid;
                                    boolean appInstalled = CommonUtils.isAppInstalled(mContext, pkg_name);
                                    WebCallBack.DataShare download = new WebCallBack.DataShare();
                                    download.installed = appInstalled ? 1 : 0;

                                    WebCallBack webCallBack = new WebCallBack();
                                    webCallBack.callbackId = Integer.valueOf(callbackId);
                                    webCallBack.data = download;
                                    jsCallbackId(webCallBack);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            default:
                                switch (webCallBackDecode.action) {
                                    case 2004:
                                    case 2005:
                                    case 2006:
                                        // The action is queued before dispatch and removed on
                                        // success or failure. A queue overflow sends it to the
                                        // page early. A successful 2004 also stores its data as a
                                        // cookie before replying.
                                        addCallBackQueueMsg(fromJson);
                                        mWebViewActionHandler.doAction(fromJson, new BaseActionHandler.H5ActionCallBack() {
                                            @Override
                                            public void onSuccess(WebCallBack callBack) {
                                                if (callBack.action == 2004) {
                                                    mWebViewActionHandler.setCookie("", JsonHelper.getInstance().toJson(callBack.data));
                                                }
                                                jsCallbackId(callBack);
                                                delCallBackQueueMsg(callBack);
                                            }

                                            @Override
                                            public void onFail(WebCallBack callBack) {
                                                delCallBackQueueMsg(callBack);
                                            }
                                        });
                                        break;
                                    // orientation 1 switches to landscape fullscreen without
                                    // layout limits. Any other value restores portrait and clears
                                    // both flags.
                                    case 2002:
                                        if (webCallBackDecode.data != null) {
                                            if (webCallBackDecode.data.orientation == 1) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                                } else {
                                                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                }
                                                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                                                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                            } else {
                                                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                                                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Maps the tab name to a MainActivity index: home 0, square 1, smallvideo 2, mine 3.
         * Unknown names fall back to 0.
         */
        private void backHome(String tab) {
            int index = 0;
            if (!TextUtils.isEmpty(tab)) {
                switch (tab) {
                    case "home":
                        index = 0;
                        break;
                    case "square":
                        index = 1;
                        break;
                    case "smallvideo":
                        index = 2;
                        break;
                    case "mine":
                        index = 3;
                        break;
                }
            }
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("tab", index);
            mContext.startActivity(intent);
        }

        /**
         * Serves app data to the page, on the UI thread. It returns without a reply unless
         * SchemeUtils.isTrustedUrl accepts the current page. datatype 200 returns account fields
         * and 201 returns device, screen and location fields; other types are ignored.
         */
        @JavascriptInterface
        public void getData(final String data, final String callbackid) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.info(TAG, "getData --  data:" + data + "  callbackId:" + callbackid);
                    // the user and device data go to the app's own pages only
                    if (!SchemeUtils.isTrustedUrl(mWebView.getUrl())) {
                        return;
                    }
                    try {
                        String decodeData = URLDecoder.decode(data, "UTF-8");
                        WebCallBack<WebCallBack.DataShare> fromJson = WebCallBack.fromJsonDataShare(decodeData);
                        switch (fromJson.datatype) {
                            case 200:
                                WebCallBack callBack = new WebCallBack<>();
                                try {
                                    int anInt = Integer.valueOf(callbackid);
                                    WebCallBack.UserInfo userInfo = new WebCallBack.UserInfo();
                                    userInfo.avatar = AccountUtils.getAvatar();
                                    if (GlobalApplication.mLocationData != null) {
                                        userInfo.city = GlobalApplication.mLocationData.city; //城市
                                        userInfo.province = GlobalApplication.mLocationData.addr;
                                    }
                                    userInfo.name = AccountUtils.getUserName();
                                    userInfo.token = AccountUtils.getToken();
                                    userInfo.sex = AccountUtils.getGender();
                                    userInfo.uid = AccountUtils.getUserId();
                                    callBack.data = userInfo;
                                    callBack.callbackId = anInt;
                                    jsCallbackId(callBack);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 201:
                                WebCallBack webCallBack = new WebCallBack();
                                try {
                                    int anInt = Integer.valueOf(callbackid);
                                    WebCallBack.SystemInfo systemInfo = new WebCallBack.SystemInfo();
                                    systemInfo.model = Build.MODEL;
                                    systemInfo.diu = DeviceInfo.getDeviceId(mContext);
                                    systemInfo.guid = DeviceInfo.getGuid(mContext);
                                    // Screen sizes are converted from pixels with
                                    // CommonUtils.pxToDp and sent as strings.
                                    systemInfo.height = CommonUtils.pxToDp(mContext, DisplayUtils.getScreenHeight(mContext)) + "";//设备屏幕的高度
                                    systemInfo.width = CommonUtils.pxToDp(mContext, DisplayUtils.getScreenWidth(mContext)) + "";//设备屏幕的宽度
                                    systemInfo.platform = "2";
                                    systemInfo.statusBarHeight = ScreenUtils.getStatusBarHeight(mContext) + "";
                                    systemInfo.version = DeviceInfo.appVersion;
                                    systemInfo.system = android.os.Build.VERSION.RELEASE;
                                    systemInfo.brand = android.os.Build.MANUFACTURER;
                                    // The device query parameters are URL-decoded before sending,
                                    // and debug is always "0".
                                    systemInfo.parameters = URLDecoder.decode(RpcClient.getDeviceQuery(), "UTF-8");
                                    systemInfo.anon_id = DeviceInfo.getSignature();
                                    systemInfo.debug = "0";
                                    if (GlobalApplication.mLocationData != null) {
                                        systemInfo.city = GlobalApplication.mLocationData.city; //城市
                                        systemInfo.province = GlobalApplication.mLocationData.addr;
                                        systemInfo.lat = GlobalApplication.mLocationData.lat;//纬度
                                        systemInfo.lon = GlobalApplication.mLocationData.lon;
                                    }
                                    webCallBack.data = systemInfo;
                                    webCallBack.callbackId = anInt;
                                    jsCallbackId(webCallBack);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Applies settings sent by the page, on the UI thread. datatype selects the effect, and
         * only type 100 sends a reply.
         */
        @JavascriptInterface
        public void setData(final String data, final String callbackId) {
            if (TextUtils.isEmpty(data)) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.info(TAG, "setData --  data:" + data + "  callbackId:" + callbackId);
                    try {
                        String decodeJson = URLDecoder.decode(data, "UTF-8");
                        int dataType = new JSONObject(decodeJson).optInt("datatype");
                        switch (dataType) {
                            case 100: //刷新个人主页头像
                                String headUrl = new JSONObject(decodeJson)
                                        .optJSONObject("data").optString("head_url");
                                EventBus.getDefault().post(new EventProfileRefresh(headUrl));
                                WebCallBack webCallBack = new WebCallBack();
                                try {
                                    int anInt = Integer.valueOf(callbackId);
                                    webCallBack.callbackId = anInt;
                                    jsCallbackId(webCallBack);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 101://改变页面标题
                                String title = new JSONObject(decodeJson).optString("data");
                                mWebViewInterface.onReceivedTitle(title);
                                break;
                            case 102:
                                // If data is absent, optJSONObject returns null and these reads
                                // throw. The catch below then ends the handler.
                                boolean fullScreen = new JSONObject(decodeJson).optJSONObject("data").optBoolean("fullScreen");
                                String backButtonType = new JSONObject(decodeJson).optJSONObject("data").optString("backButtonType");
                                String forbiddenScreenCapture = new JSONObject(decodeJson).optJSONObject("data").optString("forbiddenScreenCapture");
                                if (fullScreen) {
                                    mWebViewInterface.fullScreen();
                                }
                                // FLAG_SECURE blocks screenshots and screen recording of the
                                // window. It is set only when the page asks and LiveConfig
                                // disallows course recording, and nothing here clears it.
                                if ("1".equals(forbiddenScreenCapture) && !LiveConfig.isLiveCourseRecordAllowed()) {
                                    mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                                }
                                mWebViewInterface.setBackButtonType(backButtonType);

                                String networkExcptionAlert = new JSONObject(decodeJson).optJSONObject("data").optString("networkExcptionAlert");
                                mWebViewInterface.setNetworkExcptionAlert(networkExcptionAlert);

                                // The key is recomputed from the current URL and becomes current
                                // even when tracking is off. The page name and timing are applied
                                // only when tracking is enabled.
                                String pageKey = genUrlKey(mWebView.getUrl());
                                currentPageKey = pageKey;
                                String page = new JSONObject(decodeJson).optJSONObject("data").optString("page");
                                if (page != null && isPageTrackEnable) {
                                    PageTracker.getInstance().setPage(pageKey, page);
                                    PageTracker.getInstance().startPage(pageKey);
                                }
                                break;
                            case 103: //视频播放
                                JSONObject jsonObject = new JSONObject(decodeJson).optJSONObject("data");
                                String vidoeJson = jsonObject.optString("list");
                                String position = jsonObject.optString("page");
                                String screenNub = jsonObject.optString("index");
                                boolean isAll = jsonObject.optBoolean("isAll");
                                boolean isGame = jsonObject.optBoolean("game");

                                AppLogger.info(TAG, " page=  " + position + " index=  " + screenNub + " isAll " + isAll);
                                if (!TextUtils.isEmpty(vidoeJson) && !TextUtils.isEmpty(position) && !TextUtils.isEmpty(screenNub)) {
                                    try {
                                        List<TDVideoModel> videoList = JsonHelper.getInstance().fromJsonArray(vidoeJson, TDVideoModel.class);
                                        if (videoList != null) {
                                            for (int i = 0; i < videoList.size(); i++) {
                                                TDVideoModel videoModel = videoList.get(i);
                                                // Videos are paged in groups of 20, so list index 25
                                                // gets page 2 and position 26. index is the starting
                                                // item, and page plus one is passed on. A
                                                // non-numeric value throws, and nothing opens.
                                                videoModel.setPage((i / 20) + 1 + "");
                                                videoModel.setPosition((i + 1) + "");
                                            }
                                        }
                                        IntentUtils.openFitnessList(mContext, videoList, Integer.parseInt(screenNub), isGame, "", "", "", Integer.parseInt(position) + 1, isAll,0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastUtil.getInstance().showToast5("");
                                }
                                break;
                            case 104: //关闭webview
                                mWebViewInterface.viewAction(999, "");
                                break;
                            case 105://发送隐藏及显示底部bar广播
                                // Posts the raw data string on RxBus, wrapped in a TextHolder.
                                RxBus.getInstance().post(new TextHolder(new JSONObject(decodeJson).optString("data")));
                                break;
                            case 202:
                                // allowlist is a JSON array of strings. If any entry is missing
                                // from the current list, the whole array is appended, so entries
                                // already present can repeat.
                                String allowlist = new JSONObject(decodeJson).optJSONObject("data").optString("allowlist");
                                try
                                {
                                    List<String> tempList = JsonHelper.getGson().fromJson(allowlist, new TypeToken<List<String>>() {}.getType());
                                    if (mSchemeAllowList != null && !mSchemeAllowList.containsAll(tempList)) {
                                        mSchemeAllowList.addAll(tempList);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            default:
                                break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        /**
         * Runs an HTTP request described by the JSON through WebViewRequestUtil, tagged so the
         * OkHttp callbacks can find the callback id. A failure replies with code 999 and the
         * exception message. A response sends the body as data when successful, or the status code
         * with the body as msg.
         */
        @JavascriptInterface
        public void mTDRequest(final String data, final String callbackId) {
            AppLogger.info(TAG, "request  data:" + data + "  callbackId:" + callbackId);
            if (!TextUtils.isEmpty(data)) {
                try {
                    WebCallBack.RequestData requestData = JsonHelper.getInstance().fromJson(data, WebCallBack.RequestData.class);
                    if (requestData != null) {
                        requestData.callbackId = callbackId;
                        WebViewRequestUtil.request(requestData, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                try {
                                    AppLogger.info(TAG, "response error json:" + e.getMessage());
                                    WebCallBack responseData = new WebCallBack();
                                    responseData.callbackId = (int) call.request().tag();
                                    responseData.code = 999;
                                    responseData.msg = e.getMessage();
                                    jsCallbackId(responseData);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    // The body is read once, here. A response with no tag sends no
                                    // reply.
                                    String result = response.body().string();
                                    AppLogger.info(TAG, "response json:" + requestData);
                                    WebCallBack responseData = new WebCallBack();
                                    Object tag = response.request().tag();
                                    if (tag != null) {
                                        responseData.callbackId = Integer.parseInt((String) tag);
                                        if (response.isSuccessful()) {
                                            responseData.data = result;
                                        } else {
                                            responseData.code = response.code();
                                            responseData.msg = result;
                                        }
                                        jsCallbackId(responseData);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts a pay request. The id goes to wxPayCallback for the constructor's failure
         * handler, and the WxPayObject timestamp becomes the matching token. Bad JSON replies at
         * once with errCode -1; null params also show a toast first.
         */
        @JavascriptInterface
        public void openWXPay(final String wxParams, String callbackId) {
            wxPayCallback = callbackId;
            if (mContext == null) {
                return;
            }
            if (wxParams != null) {
                try {
                    WxPayObject wxPayObject = JsonHelper.getGson().fromJson(wxParams, WxPayObject.class);
                    currentPayToken = wxPayObject.getTimestamp();
                    PayComponent.getInstance().pay(mContext, wxPayObject, currentPayToken);
                } catch (Exception e) {
                    WebCallBack webCallBack = new WebCallBack();
                    WebCallBack.PayData payData = new WebCallBack.PayData();
                    payData.method = 1;
                    payData.errCode = -1;
                    payData.message = "";
                    webCallBack.callbackId = Integer.valueOf(callbackId);
                    webCallBack.data = payData;
                    currentPayToken = "";
                    jsCallbackId(webCallBack);
                }
            } else {
                WebCallBack.PayData payData = new WebCallBack.PayData();
                payData.method = 1;
                payData.errCode = -1;
                payData.message = "";
                ToastUtil.getInstance().showToastSafe(mContext, "");
                WebCallBack webCallBack = new WebCallBack();
                try {
                    webCallBack.callbackId = Integer.valueOf(callbackId);
                    webCallBack.data = payData;
                    currentPayToken = "";
                    jsCallbackId(webCallBack);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
        }


        /**
         * Returns the package from the last install event once, then clears it; with none pending,
         * it replies with empty data. Nothing is sent when callbackId is empty.
         */
        @Deprecated
        @JavascriptInterface
        public void checkTask(final String data, final String callbackId) {
            AppLogger.info(TAG, "checkTask  data:" + data + "  callbackId:" + callbackId);
            if (!TextUtils.isEmpty(callbackId)) {
                try {
                    WebCallBack webCallBack = new WebCallBack();
                    webCallBack.callbackId = Integer.valueOf(callbackId);
                    if (mEventScoreTaskInstalled != null && !TextUtils.isEmpty(mEventScoreTaskInstalled.packageName)) {
                        WebCallBack.DownloadInfo downloadInfo = new WebCallBack.DownloadInfo();
                        downloadInfo.pkg_name = mEventScoreTaskInstalled.packageName;
                        webCallBack.data = downloadInfo;
                        jsCallbackId(webCallBack);
                        mEventScoreTaskInstalled = null;
                        AppLogger.info(TAG, "checkTask  data success" + data + "  callbackId:" + callbackId);
                    } else {
                        webCallBack.data = "";
                        jsCallbackId(webCallBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Config keys are hashed with MD5 to match download task ids, which are the MD5 of the
         * download URL. Progress for those tasks is then watched, and the current
         * TencentScoreShopClient states go back as JSON.
         */
        @JavascriptInterface
        public void checkTaskProgress(final String data, final String callbackId) {
            AppLogger.info(TAG, "checkTaskProgress  data:" + data + "  callbackId:" + callbackId);
            if (!TextUtils.isEmpty(callbackId)) {
                try {
                    String config = new JSONObject(data).optString("config");
                    Map<String, String> map = JsonHelper.getInstance().fromJson(config, HashMap.class);
                    List<String> list = new ArrayList<>();
                    for (String key : map.keySet()) {
                        list.add(Md5Utils.md5(key));
                    }
                    observeAdDownloadProgress(list);

                    String localConfig = JsonHelper.getInstance().toJson(TencentScoreShopClient.getTaskStates());
                    AppLogger.info(TAG, "checkTaskProgressLocal  config:" + localConfig + "  callbackId:" + callbackId);
                    WebCallBack webCallBack = new WebCallBack<>();
                    webCallBack.callbackId = Integer.valueOf(callbackId);
                    webCallBack.data = localConfig;
                    jsCallbackId(webCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Score-shop download task, which returns silently if the info or order data is empty. For
         * dataType download, report info is registered under the link. An APK already complete at
         * addownload/<md5>.apk is installed and marked 100; otherwise a download starts.
         */
        @JavascriptInterface
        public void scoreTask(final String data, final String callbackId) {
            AppLogger.info(TAG, "request  data:" + data + "  callbackId:" + callbackId);
            if (!TextUtils.isEmpty(data)) {
                try {
                    String dataType = new JSONObject(data).optString("dataType");
                    String order_data = new JSONObject(data).optJSONObject("data").optString("order_data");
                    String info = new JSONObject(data).optJSONObject("data").optString("");
                    String statCtx = new JSONObject(data).optJSONObject("data").optJSONObject("").optString("statCtx");
                    String download_position_id = new JSONObject(data).optJSONObject("data").optJSONObject("h5Conf").optString("download_position_id");

                    if (TextUtils.isEmpty(info) || TextUtils.isEmpty(order_data)) {
                        return;
                    }
                    WebCallBack.DownloadInfo downloadInfo = JsonHelper.getInstance().fromJson(info, WebCallBack.DownloadInfo.class);
                    if (downloadInfo != null && "download".equals(dataType)) {
                        downloadInfo.statCtx = statCtx;
                        StatUtils.countEvent(mContext, "SCORE_SHOP_DOWNLOAD_TASK_START");

                        TencentScoreShopClient.AdReportInfo adReportInfo = new TencentScoreShopClient.AdReportInfo(downloadInfo.download_link, download_position_id, downloadInfo.statCtx, downloadInfo.pkg_name);
                        adReportInfo.extra = order_data;
                        TencentScoreShopClient.register(downloadInfo.download_link, adReportInfo);

                        String uniqueId = Md5Utils.md5(downloadInfo.download_link);
                        DownloadTask dt = AppComponents.getDownloader().findTask(uniqueId);
                        File oneFile = new File(DeviceInfo.storageDir + "addownload/" + uniqueId + ".apk");
                        boolean oneDownloadFinish = false;
                        // A download counts as finished only when a complete task record exists
                        // and the file is on disk. If either is missing, a new download starts.
                        if (!TextUtils.isEmpty(uniqueId) && dt != null) {
                            oneDownloadFinish = dt.isComplete();
                        }
                        if (oneFile.exists() && oneDownloadFinish) {
                            TencentScoreShopClient.reportClick(downloadInfo.download_link, mContext);
                            IntentUtils.checkAndInstallApk(oneFile.getAbsolutePath());
                            TencentScoreShopClient.setProgress(downloadInfo.download_link, 100);
                        } else {
                            DownloadApkData downloadApkData = new DownloadApkData(downloadInfo.download_link, downloadInfo.pkg_name, downloadInfo.adv_title);
                            downloadApkData.setScoreTaskAd(true);
                            startDownload2(downloadApkData);
                            TencentScoreShopClient.startTask(downloadInfo.download_link);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts the ad download service, then watches progress for its single task id, the MD5 of
         * the URL.
         */
        private void startDownload2(DownloadApkData data) {
            AppComponents.getAd().startDownloadService(data);
            final String currentUniqueId = Md5Utils.md5(data.getUrl());
            List<String> list = new ArrayList<String>() {{
                add(currentUniqueId);
            }};
            observeAdDownloadProgress(list);
        }

        /**
         * Streams downloader progress for the given ids to TencentScoreShopClient on the main
         * thread. Backpressure keeps only the latest event, and repeated equal events are skipped.
         * Each call adds one more subscription to mCompositeSubscription, and all of them last
         * until release.
         */
        private void observeAdDownloadProgress(List<String> list) {
            Disposable dsl = AppComponents.getDownloader().getEventObservable()
                    .filter((DownProgressEvent downProgressEvent)->
                             list.contains(downProgressEvent.getTask().getUniqueId()))
                    .onBackpressureLatest()
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DownProgressEvent>() {
                        @Override
                        public void accept(DownProgressEvent event) throws Exception {
                            AppLogger.debug(TAG, event.getTask().getUrl() + " ========= " + event.getProgress());
                            TencentScoreShopClient.setProgress(event.getTask().getUrl(), event.getProgress());
                        }
                    });

            addDisposable(dsl);

            // Only the first call with a non-empty list, per release cycle, marks tasks that are
            // already complete at 100.
            if (isFirstCheckDownloadAdFinished && (list != null) && (list.size() > 0)) {
                isFirstCheckDownloadAdFinished = false;
                checkFinishedAdDownload(list);
            }
        }

        private void checkFinishedAdDownload(List<String> list) {
            for (String uniqueId: list) {
                if (!TextUtils.isEmpty(uniqueId)) {
                    DownloadTask dt = AppComponents.getDownloader().findTask(uniqueId);
                    if ((dt != null) && dt.isComplete()) {
                        TencentScoreShopClient.setProgress(dt.getUrl(), 100);
                    }
                }
            }
        }

        /**
         * Downloads a third-party ad APK described by AdDataInfo, attaching its download, install
         * and open report URLs. It returns early when there is no Android download_url. A finished
         * download is installed and recorded instead of being downloaded again.
         */
        @JavascriptInterface
        public void downloadThirdAdApk(String data, String callbackId) {
            try {
                AdDataInfo adDataInfo = JsonHelper.getInstance().fromJson(data, AdDataInfo.class);
                String downUrl = "", packageName = "", app_name = "";
                if (adDataInfo.appinfo != null && adDataInfo.appinfo.android != null) {
                    downUrl = adDataInfo.appinfo.android.download_url;
                    packageName = adDataInfo.appinfo.android.package_name;
                    app_name = adDataInfo.appinfo.android.app_name;
                }
                if (TextUtils.isEmpty(downUrl)) {
                    AppLogger.debug(TAG, "url is null in downloadThirdAdApk()" + packageName + " " + downUrl);
                    return;
                }
                DownloadApkData data1 = new DownloadApkData(downUrl, packageName, app_name);
                //监听下载
                DownloadReport reportData = new DownloadReport();
                reportData.setDownloadBeginUrls(adDataInfo.begin_download_url);
                reportData.setDownloadEndUrls(adDataInfo.end_download_url);
                reportData.setInstallBeginUrls(adDataInfo.begin_install_url);
                reportData.setInstallEndUrls(adDataInfo.install_url);
                reportData.setOpenAppUrls(adDataInfo.open_app_url);
                data1.setDownloadReport(reportData);

                String uniqueId = Md5Utils.md5(data1.getUrl());
                DownloadTask dt = AppComponents.getDownloader().findTask(uniqueId);
                File oneFile = new File(DeviceInfo.storageDir + "addownload/" + uniqueId + ".apk");
                boolean oneDownloadFinish = false;
                if (!TextUtils.isEmpty(uniqueId) && dt != null) {
                    oneDownloadFinish = dt.isComplete();
                }
                if (oneFile.exists() && oneDownloadFinish) {
                    IntentUtils.checkAndInstallApk(oneFile.getAbsolutePath());
                    TencentScoreShopClient.setProgress(data1.getUrl(), 100);
                    AdDownloadManager.getInstance().recordDownload(data1, oneFile.getAbsolutePath());
                } else {
                    startDownload2(data1);
                    TencentScoreShopClient.startTask(data1.getUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each call downloads into a new timestamped folder under addownload/.
         */
        @Deprecated
        private void startDownload(String downUrl, String appName) {
            String outputDir = DeviceInfo.storageDir + "addownload/" + System.currentTimeMillis() + "/";
            FileDownloadStarter.startDownload(mContext, downUrl, outputDir, appName, new WVFileDownloadListenerImp());
        }

        /**
         * Asks the host to project url. The reply is deferred until projectionChange sees state 1,
         * using the id saved here, which is stored even when url is empty.
         */
        @JavascriptInterface
        public void openProjection(final String data, final String callbackId) {
            String url = null;
            try {
                url = new JSONObject(data).optString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mWebViewInterface != null && !TextUtils.isEmpty(url)) {
                mWebViewInterface.controlProjection(url);
            }
            mOpenProjectionId = callbackId;
        }

        /**
         * Stops projection through the host with a null url and replies "1" at once.
         */
        @JavascriptInterface
        public void exitProjection(final String data, final String callbackId) {
            if (mWebViewInterface != null) {
                mWebViewInterface.controlProjection(null);
            }
            try {
                WebCallBack webCallBack = new WebCallBack();
                webCallBack.callbackId = Integer.valueOf(callbackId);
                webCallBack.data = "1";
                jsCallbackId(webCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Older form: a success calls the window function named by callback with 0. A failure
         * replies through saveImageNativeResult instead.
         */
        @Deprecated
        @JavascriptInterface
        public void saveImage(final String base64, final String filename, final String callback) {
            saveImageNative(base64, filename, callback, false);
        }

        /**
         * Newer form: info is JSON holding Base64 data and a filename, and every reply uses the
         * numeric callback id.
         */
        @JavascriptInterface
        public void saveImage(final String info, final String callback) {
            try {
                String base64 = new JSONObject(info).optString("data");
                String filename = new JSONObject(info).optString("filename");
                saveImageNative(base64, filename, callback, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Asks for storage permission, decodes the Base64 image on an io thread and finishes on
         * the main thread. A base64ToFile result of 0 means success: the file is added to
         * MediaStore and a media scan is broadcast. newaInterface chooses the reply style.
         */
        private void saveImageNative(final String base64, final String filename, final String callback, final boolean newaInterface) {
            if (TextUtils.isEmpty(base64)) {
                return;
            }
            PermissionsActivity.startActivity(mContext, new PermissionResultListener() {
                @Override
                public void onClick(boolean isAllow) {
                    if (isAllow) {
                        // getName drops any directory part of filename, so ../x becomes x.png
                        // inside the image directory. An existing file with that name is deleted
                        // first.
                        String filePath = FileUtils2.getImageDir() + new File(filename + ".png").getName();
                        if (FileUtils2.exists(filePath)) {
                            FileUtils2.delete(filePath);
                        }
                        Observable.<Integer>create(emitter -> {
                            int base64ToFile = BitmapUtils.base64ToFile(base64, filePath);
                            emitter.onNext(Integer.valueOf(base64ToFile));
                            AppLogger.debug(TAG, "threadName1:" + Thread.currentThread().getName());
                        }).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(integer -> {
                                    // If the activity finished during decoding, no reply is sent.
                                    if (ScreenUtils2.isActivityFinished(mContext)) {
                                        return;
                                    }
                                    AppLogger.debug(TAG, "threadName2:" + Thread.currentThread().getName());
                                    if (integer != null && integer == 0) {
                                        try {
                                            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), filePath, filename, null);
                                            // 最后通知图库更新
                                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            File file = new File(filePath);
                                            Uri uri = Uri.fromFile(file);
                                            intent.setData(uri);
                                            mContext.sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (newaInterface) {
                                            saveImageNativeResult(callback, integer); //新接口
                                        } else {
                                            jsCallback(callback, integer); //老接口回调
                                        }
                                    } else {
                                        ToastUtil.getInstance().showToast5("");
                                        saveImageNativeResult(callback, 1); //返回失败
                                    }

                                });
                    } else {
                        // Denial shows a toast and replies 1 through the numeric-id path.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToastSafe(mContext, "\u8bf7\u5728\u624b\u673a\u8bbe\u7f6e\u4e2d\uff0c\u6253\u5f00\u7cd6\u8c46\u8bbf\u95ee\u60a8\u7684\u5b58\u50a8\u6743\u9650");
                                saveImageNativeResult(callback, 1); //返回失败
                            }
                        });
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
    }

    /**
     * Sends an app-initiated event to window.TDBridge.trigger, with the trigger serialized as
     * JSON. The script's return value is parsed as an integer for onJsCallBack, which is called
     * unconditionally. An empty or non-integer value, such as a quoted string, gives -100.
     */
    public void bridgeTrigger(WebCallBackTrigger trigger, final WebCallBackTrigger.OnJsCallBack onJsCallBack) {
        if (trigger == null) {
            return;
        }
        final String callback = WebCallBackTrigger.toJson(trigger);
        AppLogger.info(TAG, "bridgeTrigger:" + callback);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("javascript:window.TDBridge.trigger(" + callback + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        AppLogger.info(TAG, "value:" + value);
                        Integer code = -100;
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                code = Integer.valueOf(value);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                        onJsCallBack.event(code);
                    }
                });
            }
        });
    }

    /**
     * Negative ids are never queued. When the map already holds more than MAX_CALL_CACHE entries,
     * every queued callback is sent as-is and the map is cleared first. For example, with 101
     * queued, the next call sends those 101 and leaves only itself.
     */
    private void addCallBackQueueMsg(WebCallBack callBack) {
        if (callBack.callbackId < 0) {
            return;
        }
        if (mCallBackQueue.size() > MAX_CALL_CACHE) {
            Set<Map.Entry<String, WebCallBack>> entries = mCallBackQueue.entrySet();
            for (Map.Entry<String, WebCallBack> entry : entries) {
                jsCallbackId(entry.getValue());
            }
            mCallBackQueue.clear();
        }
        mCallBackQueue.put(callBack.callbackId + "", callBack);
    }

    /**
     * Removes the entry by the same string key. Negative ids and unknown keys change nothing.
     */
    private void delCallBackQueueMsg(WebCallBack callBack) {
        if (callBack.callbackId < 0) {
            return;
        }
        mCallBackQueue.remove(callBack.callbackId + "");
    }

    /**
     * Serializes a callback and delivers it. Null callbacks and negative ids are dropped, which
     * keeps an unset asynCallbackId of -1 silent.
     */
    private void jsCallbackId(WebCallBack callBack) {
        if (callBack == null || callBack.callbackId < 0) {
            return;
        }
        final String callbackStr = WebCallBack.toJson(callBack);
        AppLogger.info(TAG, "jsCallbackId  callBack :" + callbackStr);
        jsCallbackId(callbackStr);
    }

    /**
     * Posts to the UI thread, so binder and OkHttp threads can call it. The string is spliced in
     * as JavaScript source, so it must be a valid JSON or JS literal.
     */
    private void jsCallbackId(final String callbackStr) {
        mContext.runOnUiThread(() -> mWebView.evaluateJavascript("javascript:window.TDBridge.receiveMessage(" + callbackStr + ")", value -> AppLogger.debug(TAG, "value:" + value)));
    }

    /**
     * Calls window.<callbackName>() with no arguments, and only while currentCallBack is
     * non-empty.
     */
    @Deprecated
    private void jsCallback(String callbackName) {
        if (TextUtils.isEmpty(currentCallBack)) {
            return;
        }
        mWebView.evaluateJavascript("javascript:window." + callbackName + "()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AppLogger.info(TAG, "value:" + value);
            }
        });
    }

    /**
     * Calls window.<callbackName>(result) with the integer as the argument.
     */
    @Deprecated
    private void jsCallback(String callbackName, int result) {
        mWebView.evaluateJavascript("javascript:window." + callbackName + "(" + result + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AppLogger.info(TAG, "value:" + value);
            }
        });
    }

    /**
     * Closes fullscreen when the video ends. onError returns false, and under MediaPlayer rules
     * the completion listener then runs, so errors close fullscreen too.
     */
    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }
    }

    /**
     * Tears down page fullscreen. It clears FLAG_FULLSCREEN, shows the WebView, removes the holder
     * and video listeners, and forces portrait. It does nothing unless both a view and a callback
     * were stored.
     */
    public void onHideCustomView() {
        if (mCustomView == null || mCustomViewCallback == null || mWebView == null) {
            return;
        }

        Log.d(TAG, "onHideCustomView");
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWebView.setVisibility(View.VISIBLE);

        try {
            mCustomView.setKeepScreenOn(false);
        } catch (SecurityException e) {
            Log.e(TAG, "WebView is not allowed to keep the screen on");
        }

        FrameLayout decor = (FrameLayout) mContext.getWindow().getDecorView();
        if (decor != null) {
            decor.removeView(mFullscreenContainer);
        }

        // The page is told that fullscreen ended only below KitKat, and any throwable from that
        // call is swallowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
            }
        }

        mFullscreenContainer = null;
        mCustomView = null;
        if (mVideoView != null) {
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView = null;
        }

        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Toggles FLAG_FULLSCREEN bitwise, so the window's other flags are untouched. When disabling
     * with a custom view present, that view's system UI is made visible again.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setFullscreen(boolean enabled) {
        Window window = mContext.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (enabled) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(winParams);

    }

    /**
     * Black full-window container that consumes every touch, so taps during fullscreen never reach
     * the page beneath it.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    /**
     * Creates a uniquely named temp JPEG in the shared Pictures directory for camera output.
     * createTempFile adds a random part to the name and throws IOException on failure.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    /**
     * The host activity must forward this. Code 1 answers the legacy chooser with a downscaled
     * copy of the MediaStore image. Code 2 answers onShowFileChooser with the picked URI or the
     * camera file. A cancel gives the page null, and REFRESH_SEND_FLOWER_PAGE with RESULT_OK
     * completes a reward.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            try {
                if (resultCode == Activity.RESULT_OK) {
                    result = intent == null ? null : intent.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = null;
                String imgPath;
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // The file path comes from the DATA column. If the query finds nothing or the path
                // is null, the original content URI is returned unchanged.
                cursor = cr.query(result, filePathColumns, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                        imgPath = cursor.getString(columnIndex);
                        AppLogger.debug("imgPath = " + imgPath);
                        if (imgPath != null) {
                            File file = handleFile(new File(imgPath));
                            result = Uri.fromFile(file);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();

                    }
                }

            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_LOLL) {
            Uri[] results = null;
            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                // No intent means the camera wrote to mCameraPhotoPath. Otherwise the picked
                // item's data string is used.
                if (intent == null) {
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            mUploadMessages.onReceiveValue(results);
            mUploadMessages = null;

        }
        if (requestCode == REFRESH_SEND_FLOWER_PAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // 送花获取到奖励内容，手动成功一次看完视频频
                rewardComplete();
            }
        }

    }

    /**
     * Downscales by the larger of width and height divided by density × 90. At density 3, a
     * 4320×2700 image gives 16 and 10, so inSampleSize is 16. Sizes under 270 px give 0, which
     * BitmapFactory treats as 1. Output is upload_<name> beside the source, as PNG, which ignores
     * the quality of 50.
     */
    private File handleFile(File file) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;
        int wWidth = (int) (picWidth / (dm.density * 90));
        int wHeight = (int) (picHeight / (dm.density * 90));
        int widthRatio = wWidth;
        int heightRatio = wHeight;
        options.inSampleSize = widthRatio >= heightRatio ? widthRatio : heightRatio;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        File result = new File(file.getParentFile(), "upload_" + file.getName());
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, new FileOutputStream(result));
        } catch (FileNotFoundException e) {
            AppLogger.errorWithCaller("handleFile error, e" + e);
            e.printStackTrace();
        }
        return result;
    }

    public boolean isCurrentWebView() {
        return mCurrentWebView;
    }

    public String getShuGeGeAuthCallBack() {
        return mShuGeGeAuthCallBack;
    }

    /**
     * 注册eventbus
     */
    public void registerEventBus() {
        // Must be called for the @Subscribe methods below to receive events. release unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * 取消eventbus
     */
    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps the latest install event for checkTask. A newer event replaces one that was never
     * claimed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveTaskInstalled(EventScoreTaskInstalled eventScoreTaskInstalled) {
        AppLogger.info(TAG, "saveTaskInstalled:" + eventScoreTaskInstalled.packageName);
        mEventScoreTaskInstalled = eventScoreTaskInstalled;
    }

    /**
     * A share has finished. If currentCallBack is set, the reply goes to that window function;
     * otherwise it goes to asynCallbackId. Whichever was used is then cleared, and the share type
     * is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareClick(EventClickShare eventClickShare) {
        String pkgName = eventClickShare.type;
        AppLogger.info(TAG, "shareClick:" + pkgName);
        if (!TextUtils.isEmpty(currentCallBack)) {
            jsCallback(currentCallBack);
            currentCallBack = "";
        } else {
            WebCallBack callBack = new WebCallBack();
            callBack.callbackId = asynCallbackId;
            jsCallbackId(callBack);
            asynCallbackId = -1;
        }
    }

    /**
     * Copies the subscribe result's fields into a new message, replies to asynCallbackId, then
     * clears that id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxSubscribeMessage(EventWxSubscribe eventWxSubscribe) {
        WXSubscribeMessage subscribeMessage = eventWxSubscribe.getmWxSubscribeMessage();
        AppLogger.info(TAG, "EventWxSubscribe:" + subscribeMessage.getAction());
        WebCallBack<WXSubscribeMessage> callBack = new WebCallBack<>();
        callBack.data = new WXSubscribeMessage();
        callBack.data.setReserved(subscribeMessage.getReserved());
        callBack.data.setAction(subscribeMessage.getAction());
        callBack.data.setOpenid(subscribeMessage.getOpenid());
        callBack.data.setScene(subscribeMessage.getScene());
        callBack.data.setTemplate_id(subscribeMessage.getTemplate_id());
        callBack.data.setAppid(subscribeMessage.getAppid());
        callBack.callbackId = asynCallbackId;
        jsCallbackId(callBack);
        asynCallbackId = -1;
    }

    /**
     * State 5 pushes trigger event 307 to the page. State 1 answers a pending openProjection with
     * "1" once and clears the saved id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionChange(EventProjectState event) {
        if (event.getProjectState() == 5) {
            WebCallBackTrigger webCallBackTrigger = new WebCallBackTrigger();
            webCallBackTrigger.event = 307;
            bridgeTrigger(webCallBackTrigger, code -> {
            });
        } else if (event.getProjectState() == 1 && !TextUtils.isEmpty(mOpenProjectionId)) {
            try {
                WebCallBack webCallBack = new WebCallBack();
                webCallBack.callbackId = Integer.valueOf(mOpenProjectionId);
                webCallBack.data = "1"; // 成功
                jsCallbackId(webCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mOpenProjectionId = "";
        }
    }

    /**
     * Forwards only event 308, with its data, to the page through bridgeTrigger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNative2H5(EventNative2H5 data) {
        if (data != null && data.mEvent == 308) {
            WebCallBackTrigger webCallBackTrigger = new WebCallBackTrigger();
            webCallBackTrigger.event = 308;
            webCallBackTrigger.data = data.mData;
            bridgeTrigger(webCallBackTrigger, code -> {
            });
        }

    }

    /**
     * Uses the same dispatch as shareClick. It also runs when the send-flower page returns
     * RESULT_OK.
     */
    public void rewardComplete() {
        if (!TextUtils.isEmpty(currentCallBack)) {
            jsCallback(currentCallBack);
            currentCallBack = "";
        } else {
            WebCallBack callBack = new WebCallBack();
            callBack.callbackId = asynCallbackId;
            jsCallbackId(callBack);
            asynCallbackId = -1;
        }
    }

    /**
     * Builds the scene reward reply directly as JSON, with callbackId as a string and the first
     * argument as data. An empty id sends nothing.
     */
    public void rewardComplete(String jsonData, String jsonData2, String callbackId) {
        if (!TextUtils.isEmpty(callbackId)) {
            JsonObject json = new JsonObject();
            json.addProperty("callbackId", callbackId);
            json.addProperty("data", jsonData);
            jsCallbackId(json.toString());
        }
    }

    /**
     * Shutdown for this instance. It stops events, disables ScreenUtils on the WebView and
     * destroys the action handler. It also drops download subscriptions, resets the first-check
     * flag and clears TencentScoreShopClient task states.
     */
    public void release() {
        unRegisterEventBus();
        if (mWebView != null) {
            ScreenUtils.disable(mWebView);
        }
        if (mWebViewActionHandler != null) {
            mWebViewActionHandler.onDestroy();
        }
        dispose();
        isFirstCheckDownloadAdFinished = true;
        TencentScoreShopClient.clearTaskStates();
    }

    /**
     * Fetches the activity template and adds its music id, and its theme id as filterid, when
     * present. It then opens the recorder by the same rule as openVideoRecordActivity. A failed
     * request shows a toast and still opens the recorder with the original parameters.
     */
    private void loadActiveInfo(String activeId, HashMap<String, Object> paramsMap) {
        if (TextUtils.isEmpty(activeId)) {
            return;
        }
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().getDanceActiveTemplate(activeId), new SimpleResponseCallback<DanceActiveTemplate>() {
            @Override
            public void onSuccess(DanceActiveTemplate result, ResponseCallback.ResponseInfo info) throws Exception {
                String musicId = null;
                String themeId = null;
                if (result != null) {
                    if (result.getMp3() != null && !TextUtils.isEmpty(result.getMp3().getId())) {
                        musicId = result.getMp3().getId();
                    }
                    if (result.getTheme() != null && !TextUtils.isEmpty(result.getTheme().getId())) {
                        themeId = result.getTheme().getId();
                    }
                }
                if (!TextUtils.isEmpty(musicId)) {
                    paramsMap.put("", musicId);
                }
                if (!TextUtils.isEmpty(themeId)) {
                    paramsMap.put("filterid", themeId);
                }
                if ("".equals(paramsMap.get("type")) && !TextUtils.isEmpty(((String) paramsMap.get("")))) {
                    IntentUtils.startVideoRecordXW(mContext, paramsMap);
                } else {
                    IntentUtils.openVideoRecord(mContext, paramsMap);
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                ToastUtil.getInstance().showToast5("");
                if ("".equals(paramsMap.get("type")) && !TextUtils.isEmpty(((String) paramsMap.get("")))) {
                    IntentUtils.startVideoRecordXW(mContext, paramsMap);
                } else {
                    IntentUtils.openVideoRecord(mContext, paramsMap);
                }
            }
        });
    }

    /**
     * Holds every download-progress subscription. It is created lazily by addDisposable and
     * emptied by dispose.
     */
    protected CompositeDisposable mCompositeSubscription;

    /**
     * Creates the container on first use, and ignores null disposables.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeDisposable();
        }
        mCompositeSubscription.add(disposable);
    }

    /**
     * clear() disposes every held subscription but leaves the container usable, so subscriptions
     * added after release are still collected.
     */
    private void dispose() {
        if (mCompositeSubscription != null) {
            if (mCompositeSubscription.size() > 0) {
                mCompositeSubscription.clear();
            }
        }
    }
}
