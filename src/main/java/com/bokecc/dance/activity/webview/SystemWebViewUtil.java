/*
 * Configures an activity's WebView and connects it to native features. The constructor stores the
 * activity, the view, the start URL and a WebViewInterface listener. initWebView then installs the
 * settings, two JavaScript bridge objects, a chrome client, a download listener and a navigation
 * client, and loads the URL. Pages call WebAppInterface methods, and the native side replies by
 * evaluating script that passes JSON to TDBridge.receiveMessage or TDBridge.trigger on the UI
 * thread. currentCallBack, asynCallbackId and mOpenProjectionId hold pending replies that EventBus
 * events answer later, once registerEventBus has run. The host activity must forward
 * onActivityResult so that pending file-chooser callbacks are completed.
 */
package com.bokecc.dance.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.bokecc.basic.dialog.AppInstallDialog;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.file.DefaultDownloadListener;
import com.bokecc.basic.download.file.FileDownloadManager;
import com.bokecc.basic.login.ShareToFriendUtil;
import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.basic.permission.PermissionResultListener;
import com.bokecc.basic.permission.PermissionsActivity;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.ApkDownloadTask;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.JsSignUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.SchemeUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.ads.third.RewardVideoLoader;
import com.bokecc.dance.analytics.AppLogData;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventClickShare;
import com.bokecc.dance.models.event.EventNative2H5;
import com.bokecc.dance.models.event.EventProfileRefresh;
import com.bokecc.dance.models.event.EventProjectState;
import com.bokecc.dance.sdk.DisplayUtils;
import com.bokecc.dance.task.TaskExecutor;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ReleaseInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemWebViewUtil {
    private final String TAG = SystemWebViewUtil.class.getSimpleName();

    /**
     * Subfolder that downloadAPK appends to whichever storage root it picks, so downloads end up
     * under a "webview/" directory.
     */
    private static final String DOWNLOAD_PATH = "webview/";

    /**
     * Values of the action argument of the three-argument doAction: "1" shares and "2" starts a
     * reward video. Any other value only records the callback name.
     */
    private static final String ACTION_SHARE = "1";
    private static final String ACTION_REWARDVIDEO = "2";

    private WebView mWebView;
    private Activity mContext;
    private String mUrl;
    private WebViewInterface mWebViewInterface;
    /**
     * Name of a page function, set by every call to the three-argument doAction. shareClick and
     * rewardComplete call it and reset it to "", so an empty string means no named callback is
     * waiting.
     */
    private String currentCallBack = "";
    /**
     * Numeric id of the last two-argument doAction call. The value -1 means none, and jsCallbackId
     * ignores any id below zero, so resetting to -1 stops a second reply to the same request.
     */
    private int asynCallbackId = -1;
    /**
     * Update download started from the install dialog. It is cancelled before a new one is
     * created, so this object runs at most one such task at a time.
     */
    private ApkDownloadTask downloadTask = null;

    /**
     * Callbacks that WebView waits on for chosen files: the array form comes from
     * onShowFileChooser and the single-Uri form from openFileChooser. onActivityResult completes
     * and nulls each one.
     */
    @SuppressWarnings("deprecation")
    private ValueCallback<Uri[]> mUploadMessages;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on them to pick
     * which callback field gets the result.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_RESULTCODE_LOLL = 2;

    // 记录是否跳转了登录页
    private boolean mCurrentWebView = false;

    /**
     * Match-parent parameters shared by the custom video view inside the holder and by the holder
     * inside the decor view, so both cover the whole window.
     */
    private final static FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // 必须登录
    private String[] mNeedLogins = new String[]{"ixdatia://dance_challenge",};
    /**
     * "file:" plus the absolute path of the temporary photo file made for the camera intent. When
     * a successful chooser result carries no data string, onActivityResult falls back to this
     * path.
     */
    private String mCameraPhotoPath = null;
    //记录全屏视图及视频回调
    private VideoView mVideoView;
    /**
     * Fullscreen video state. onShowCustomView sets it and onHideCustomView clears it; a non-null
     * mCustomView means a fullscreen view is currently shown.
     */
    private FullscreenHolder mFullscreenContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    // 书格格授权回调
    private String mShuGeGeAuthCallBack;

    /**
     * Stores the collaborators and calls initWebView at once, so the start URL begins loading
     * before the constructor returns. The listener has to be non-null, because the client
     * callbacks call it without checking.
     */
    public SystemWebViewUtil(Activity context, WebView webView, String url, WebViewInterface webViewInterface) {
        mContext = context;
        mWebView = webView;
        mUrl = url;
        mWebViewInterface = webViewInterface;
        initWebView();
    }

    /**
     * Applies all settings and registers the clients and bridge objects first, then calls loadUrl
     * last, so the first page already sees the bridge and the custom user agent.
     */
    private void initWebView() {
        mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);//设置WebView是否支持变焦控件
        mWebView.getSettings().setSupportZoom(true); //支持缩放
        // Enabling DOM storage sits in a try block, so an exception from this call is printed and
        // the rest of the setup still runs.
        try {
            mWebView.getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The zoom-control and autoplay settings are applied only above the given API levels, so
        // older devices skip those calls.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false); //隐藏原生的缩放控件
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false); //以此通知开启自动播放功能。
        }
        // 注入JS
        mWebView.addJavascriptInterface(new WebAppInterface(mContext), "Android");
        // A second, separate WebAppInterface instance is registered under the lowercase name, so
        // page script can reach the same methods as either Android or android.
        mWebView.addJavascriptInterface(new WebAppInterface(mContext), "android");

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // With this off, script cannot open new windows on its own.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        String ua = mWebView.getSettings().getUserAgentString();//获取默认request User Agent
        // The app marker and DeviceInfo.appVersion are appended to the default user agent.
        // changeUserAgent then turns every "/" into "-", so a default agent such as "Mozilla/5.0
        // (Linux)" reaches servers as "Mozilla-5.0 (Linux)" followed by the marker.
        String userAgent = ua + " Ixdatia-Android-" + DeviceInfo.appVersion;
        mWebView.getSettings().setUserAgentString(changeUserAgent(userAgent));// 在APP web上增加APP Header
        // Chrome client that shows native dialogs for script alerts, confirms and prompts, reports
        // progress and titles, serves file choosers and handles fullscreen video.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells WebView that the app handles the alert. The JsResult must then
            // be confirmed or cancelled, which the two buttons and the Back key do.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                DialogFactory.createGeneral2Dialog(mContext, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.confirm();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.cancel();
                            }
                        }, "", message, "确定", "取消").setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Only the first Back press (repeat count 0) cancels the result, so
                        // holding the key does not cancel it again. Returning false leaves the
                        // dialog free to handle the key as usual.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            result.cancel();
                        }
                        return false;
                    }
                });
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            // Same dialog flow as the alert: confirm answers true to the page's confirm call,
            // while cancel or Back answers false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                DialogFactory.createGeneral2Dialog(mContext, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.confirm();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.cancel();
                            }
                        }, "", message, "确定", "取消").setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            result.cancel();
                        }
                        return false;
                    }
                });
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Builds a prompt dialog whose single-line EditText starts with the page's default
                // value. The positive button returns the edited text, and the neutral button
                // cancels.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message);

                // 创建EditText对象，用于显示默认值
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.confirm(et.getText().toString());
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                result.cancel();
                            }
                        });
                // This listener consumes every key, Back included, so the prompt can only be
                // closed with its buttons and the JsPromptResult always gets an answer.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                        return true;
                    }
                });
                // 禁用响应按键操作
                builder.create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Passes WebView's load progress, from 0 to 100, straight to the host listener.
                mWebViewInterface.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // title 为链接时不使用
                if (!(!TextUtils.isEmpty(title) && view.getUrl().contains(title) && (title.contains("http:") || title.contains("https:")))) {
                    mWebViewInterface.onReceivedTitle(title);
                }
            }

            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            /*** 向本地或者 web 中选取本地文件 **/
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These openFileChooser overloads carry no @Override; WebView versions that look
                // for the method by name call them. Each one stores the single-Uri callback and
                // opens a picker under FILECHOOSER_RESULTCODE.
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
                // Any callback still pending from an earlier chooser is completed with null first,
                // so the page that asked earlier is not left waiting, and then the new callback
                // replaces it.
                if (mUploadMessages != null) mUploadMessages.onReceiveValue(null);
                mUploadMessages = filePathCallback;

                // The camera option is offered only when some activity can take pictures and the
                // temporary file was created. In every other case takePictureIntent ends up null
                // and only the gallery picker is shown.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The stored path gets a "file:" prefix so that Uri.parse gives a file Uri
                        // later. The camera itself receives a FileProvider content Uri for the
                        // same file.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "com.ixdatia.fitness.fileprovider", photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // Gallery picker for openable images. It becomes the main target of the chooser.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // Chooser combining the gallery picker with either one extra camera entry or none,
                // depending on the intentArray built above.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Returning true promises WebView that mUploadMessages will be called later, which
                // onActivityResult does under FILECHOOSER_RESULTCODE_LOLL.
                mContext.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_LOLL);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A null view is ignored. If a fullscreen view is already showing, the new one is
                // refused by telling its callback it is hidden.
                if (view == null) {
                    return;
                }
                if ((mCustomView != null) && (callback != null)) {
                    // Already have a custom view - destroy the new one
                    callback.onCustomViewHidden();
                    return;
                }

                try {
                    // Keeps the screen awake during fullscreen playback. A SecurityException is
                    // only logged, and setup goes on.
                    view.setKeepScreenOn(true);
                } catch (SecurityException e) {
                    Log.e(TAG, "WebView is not allowed to keep the screen on");
                }
                // Forces landscape, following the sensor on GINGERBREAD and later.
                // onHideCustomView sets portrait again on exit.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // The decor view is cast to FrameLayout, and a black holder is added over all
                // content. The holder consumes touches, so nothing beneath it reacts while video
                // is fullscreen.
                FrameLayout parentLayout = (FrameLayout) mContext.getWindow().getDecorView();
                mFullscreenContainer = new FullscreenHolder(mContext);
                mCustomView = view;
                mFullscreenContainer.addView(mCustomView, COVER_SCREEN_PARAMS);
                parentLayout.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
                setFullscreen(true);

                // When the fullscreen view is a FrameLayout whose focused child is a VideoView,
                // both listeners are attached. Playback completion, and errors that fall through
                // to completion, then leave fullscreen on their own.
                if (view instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) view;
                    if (frameLayout.getFocusedChild() instanceof VideoView) {
                        mVideoView = (VideoView) frameLayout.getFocusedChild();
                        mVideoView.setOnErrorListener(new VideoCompletionListener());
                        mVideoView.setOnCompletionListener(new VideoCompletionListener());
                    }
                }

                // Kept so that onHideCustomView can tell WebView the view was hidden.
                mCustomViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            // Supplies an empty match-parent frame as the loading view shown while video buffers.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            /*** 视频播放相关的方法 **/

            @Override
            public void onHideCustomView() {
                // Routes the page's exit request through the outer onHideCustomView, the same path
                // that video completion uses.
                SystemWebViewUtil.this.onHideCustomView();
            }
        });
        // Every download the page starts goes to downloadAPK, whatever its MIME type, disposition
        // or length.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, final String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                CommonUtils.logDebug(TAG, String.format("onDownloadStart: url:%s", url));
                downloadAPK(url);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The host listener hears about each page start before the URL is logged.
                mWebViewInterface.onPageStarted(url);
                CommonUtils.logDebug(TAG, String.format("onPageStarted: url:%s", url));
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
                // Forwards the error code, description and failing URL of this error callback to
                // the host listener.
                mWebViewInterface.onReceivedError(errorCode, description, failingUrl);
            }

            // The listener is told about every URL first. The app-scheme checks use contains, so
            // the specific share and mini-program hosts are tested before the generic app scheme.
            // Returning true means the app handled the URL, and false lets WebView load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                CommonUtils.logDebug(TAG, String.format("shouldOverrideUrlLoading: url:%s ", url));
                mWebViewInterface.shouldOverrideUrlLoading(url);
                if (url.contains("ixdatia://sharewx")) {//分享
                    showShareWx(url);
                    return true;
                } else if (url.contains("ixdatia://locationwx")) {
                    showWXMiniProgram(url);
                    return true;
                } else if (url.contains("ixdatia://shareopen")) {
                    openShareUrl(url);
                    return true;
                } else if (url.contains("ixdatia://")) {
                    // Records whether this navigation goes to the login page. The host reads the
                    // flag through isCurrentWebView.
                    mCurrentWebView = url.contains("ixdatia://login");
                    boolean needLogin = isNeedLogin(url);
                    boolean loggedIn = AccountUtils.isLoggedIn();
                    // If the URL contains any entry of mNeedLogins and no user is logged in, a
                    // toast and the login screen are shown instead, and the requested URL is not
                    // opened.
                    if (needLogin && !loggedIn) {
                        ToastUtil.getInstance().showToastSafe(mContext, "请先登录");
                        IntentUtils.showLogin(mContext);
                    } else {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                            // The extra marks the intent as opened from a page scheme. After the
                            // start, shouldFinish may close this activity, depending on the URL's
                            // host and its from parameter.
                            intent1.putExtra("app_scheme_open", true);
                            mContext.startActivity(intent1);
                            shouldFinish(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return true;
                } else if (url.startsWith("alipays")) {
                    return startDeepLinkApp(url);

                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {

                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            // startActivityIfNeeded with request code -1 asks for no result back.
                            if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                mContext.startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }

                    } else if (url.startsWith("tbopen://")) {

                        return startDeepLinkApp(url);

                    } else if (url.startsWith("snssdk1128://")) {

                        return startDeepLinkApp(url);

                    } else if (url.startsWith("jsbridge://auth?callback")) {
                        int startIndex = url.indexOf("callback=");
                        if (startIndex >= 0) {
                            mShuGeGeAuthCallBack = url.substring(startIndex + 9);
                        }

                        Log.i(TAG, "onLogin: auth " + mShuGeGeAuthCallBack);
                        // A logged-in user gets the script built by JsSignUtils from the user id
                        // and the stored callback, loaded at once. Otherwise the login screen
                        // opens with shugege=1, and the host can later read the stored callback
                        // through getShuGeGeAuthCallBack.
                        if (AccountUtils.isLoggedIn()) {
                            String s = JsSignUtils.buildJsCall(AccountUtils.getUserId(), mShuGeGeAuthCallBack);
                            view.loadUrl(s);
                        } else {
                            Uri uri = Uri.parse("ixdatia://login?shugege=1");
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                            intent2.setAction(Intent.ACTION_VIEW);
                            try {
                                mContext.startActivity(intent2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        return true;

                    } else if (url.startsWith("mailto:")) {
                        // 发邮件
                        Uri uri = Uri.parse(url);
                        // The mailto URI is given to whichever app handles ACTION_SENDTO.
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        mContext.startActivity(sendIntent);
                        return true;
                    } else {
                        // SchemeUtils.handleScheme gets the first chance at any other scheme. When
                        // it returns false, the URL is loaded into the WebView, and the method
                        // still returns false.
                        if (!SchemeUtils.handleScheme(mContext, url)) {
                            view.loadUrl(url);
                        }
                    }
                }
                // http and https URLs, and the cases above that reach this point, return false so
                // WebView loads them itself.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                CommonUtils.logDebug(TAG, String.format("onLoadResource: url:%s", url));
            }
        });
        // Loading starts only after every client and bridge above has been installed.
        mWebView.loadUrl(mUrl);
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task. It returns true even when startActivity
     * throws, for example when no app can open it; the exception is only printed.
     */
    private boolean startDeepLinkApp(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Substring scan over mNeedLogins: true as soon as any entry occurs anywhere in the URL, and
     * false for an empty list.
     */
    private boolean isNeedLogin(String url) {
        for (int i = 0; i < mNeedLogins.length; i++) {
            if (url.contains(mNeedLogins[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 跳转达人页且 from 为 0 时关闭当前页面
     *
     * @param uri
     */
    private void shouldFinish(Uri uri) {
        // For example, a URL with host R.string.host_expert and from=0 closes the page, while
        // from=1 or no from parameter leaves it open.
        String host_expert = mContext.getString(R.string.host_expert);
        String host = uri.getHost();
        String from = uri.getQueryParameter("from");
        if (TextUtils.equals(host_expert, host) && !TextUtils.isEmpty(from)) {
            if (TextUtils.equals("0", from)) {
                mContext.finish();
            }
        }
    }

    /**
     * Reads meta_name and a Base64-encoded page, decodes page with flag 0 into a string and
     * launches the mini program with both. An empty page does nothing, and any decode or launch
     * exception is printed and ignored.
     */
    private void showWXMiniProgram(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String meta_name = uri.getQueryParameter("meta_name");
            String page = uri.getQueryParameter("page");
            if (!TextUtils.isEmpty(page)) {
                try {
                    String s = new String(Base64.decode(page.getBytes("UTF-8"), 0));
                    AppLogger.info(TAG, s);
                    WeixinShareLogin.launchMiniProgram(mContext, meta_name, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Holds the small-image URL from the latest openShareUrl call. The asynchronous image callback
     * in that method reads it when the bitmap arrives.
     */
    private String mImagUrl = null;

    /**
     * Share parameters are read from the query string after the whole URL has passed through
     * TextFormatUtils.escapePercent. The share utility gets the description, link, title, video id
     * and playing URL before the mini-program data is added.
     */
    private void showShareWx(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String escape = TextFormatUtils.escapePercent(url);
        Uri uri = Uri.parse(escape);
        if (uri != null) {
            String title = uri.getQueryParameter("title");
            String type = uri.getQueryParameter("type");
            String icon = uri.getQueryParameter("icon");
            String desc = uri.getQueryParameter("desc");
            String link = uri.getQueryParameter("link");

            String playingUrl = uri.getQueryParameter("playingUrl");
            String lite = uri.getQueryParameter("lite");
            String vid = uri.getQueryParameter("vid");

            String meta_name = uri.getQueryParameter("meta_name");
            String page = uri.getQueryParameter("page");
            String temp_page = "";
            if (!TextUtils.isEmpty(page)) {
                try {
                    String s = new String(Base64.decode(page.getBytes("UTF-8"), 0));
                    AppLogger.info(TAG, s);
                    temp_page = s;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With an icon, the share waits for a 100x100 bitmap of its small-image form and then
            // runs inside the load callback. Without an icon, it runs at once. Both paths set
            // meta_name and the decoded page before shareToWxChatDefault.
            String temp_mImagUrl = icon;

            final ShareToFriendUtil mShareFriendUtil = new ShareToFriendUtil(mContext, null, 0, "");
            mShareFriendUtil.setLiteParam(lite);
            mShareFriendUtil.setShareInfoWithExtra(desc, link, title, vid, playingUrl);

            if (!TextUtils.isEmpty(temp_mImagUrl)) {
                final String smallImageUrl = TextFormatUtils.toSmallImageUrl(temp_mImagUrl);
                final String temp_page1 = temp_page;
                GlideUtils.loadUrlBitmapSized(TextFormatUtils.addApiHost(smallImageUrl),
                        100, 100, new ImageRequestBuilder.ImageLoadCallback() {
                            @Override
                            public void onResourceReady(Bitmap resource) {
                                if (mShareFriendUtil != null) {
                                    mShareFriendUtil.setThumbnail(resource, smallImageUrl);
                                    mShareFriendUtil.setLiteAppInfo(meta_name, temp_page1);
                                    mShareFriendUtil.shareToWxChatDefault();
                                }
                            }

                        });

            } else {
                mShareFriendUtil.setLiteAppInfo(meta_name, temp_page);
                mShareFriendUtil.shareToWxChatDefault();
            }

        }
    }

    /**
     * Reads icon, ptype, title, desc, link and scene. The link is Base64-decoded, and the raw
     * value is kept if decoding throws. The share target is chosen from ptype.
     */
    private void openShareUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String escape = TextFormatUtils.escapePercent(url);

        final ShareToFriendUtil mShareFriendUtil = new ShareToFriendUtil(mContext);

        Uri uri = Uri.parse(escape);
        if (uri != null) {
            mImagUrl = uri.getQueryParameter("icon");
            String ptype = uri.getQueryParameter("ptype");
            String title = uri.getQueryParameter("title");
            String desc = uri.getQueryParameter("desc");
            String link = uri.getQueryParameter("link");
            String scene = uri.getQueryParameter("scene");
            // An empty link is passed to setShareInfo as it is, without the decode attempt.
            if (!TextUtils.isEmpty(link)) {
                try {
                    String linkDecode = new String(Base64.decode(link.getBytes("UTF-8"), 0));
                    AppLogger.info("", linkDecode);
                    link = linkDecode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mShareFriendUtil.setShareInfo(desc, link, title, scene);

            if (!TextUtils.isEmpty(mImagUrl)) {
                mImagUrl = TextFormatUtils.toSmallImageUrl(mImagUrl);
                GlideUtils.loadUrlBitmapSized(TextFormatUtils.addApiHost(mImagUrl),
                        100, 100, new ImageRequestBuilder.ImageLoadCallback() {
                            @Override
                            public void onResourceReady(Bitmap resource) {
                                if (mShareFriendUtil != null) {
                                    mShareFriendUtil.setThumbnail(resource, mImagUrl);
                                }

                                // ptype "1" to "4" maps to positions 0 to 3, and each position
                                // calls one share method. An empty ptype uses the default chat
                                // share. Any other value, such as "5", leaves -1 and no share
                                // happens.
                                if (!TextUtils.isEmpty(ptype)) {
                                    int share_position = -1;
                                    switch (ptype) {
                                        case "1":
                                            share_position = 0;
                                            break;
                                        case "2":
                                            share_position = 1;
                                            break;
                                        case "3":
                                            share_position = 2;
                                            break;
                                        case "4":
                                            share_position = 3;
                                            break;
                                    }
                                    switch (share_position) {
                                        case 0:
                                            mShareFriendUtil.shareToWxChatDefault();
                                            break;
                                        case 1:
                                            mShareFriendUtil.shareToWxMoments();
                                            break;
                                        case 2:
                                            mShareFriendUtil.shareToQq();
                                            break;
                                        case 3:
                                            mShareFriendUtil.shareToQzone();
                                            break;
                                    }
                                } else {

                                    mShareFriendUtil.shareToWxChatDefault();
                                }
                            }

                        });

            } else {
                // Without an icon, the same ptype choice is made at once through shareByType.
                shareByType(mShareFriendUtil, ptype);
            }

        }
    }

    /**
     * Empty or "1" shares to the default chat, while "2", "3" and "4" pick the other three
     * targets. For example, "7" matches no branch and nothing is shared.
     */
    private void shareByType(ShareToFriendUtil util, String ptype) {
        if (TextUtils.isEmpty(ptype) || "1".equals(ptype)) {
            util.shareToWxChatDefault();
        } else if ("2".equals(ptype)) {
            util.shareToWxMoments();
        } else if ("3".equals(ptype)) {
            util.shareToQq();
        } else if ("4".equals(ptype)) {
            util.shareToQzone();
        }
    }

    public class WebAppInterface {
        Activity mContext;

        WebAppInterface(Activity c) {
            mContext = c;
        }

        /**
         * The params string is ignored: any call asks the host listener to finish the activity.
         */
        @JavascriptInterface
        public void close(String params) {
            mWebViewInterface.finishActivity();
        }

        @JavascriptInterface
        public void checkUpdate() {
            // Requests release info without a DisposableManager. A toast shows before the request
            // starts, success goes to showUpdateDialog, and failure shows the server message as a
            // toast.
            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().getReleaseInfo("1"), new SimpleResponseCallback<ReleaseInfo>() {
                @Override
                public void onPreExecute() throws Exception {
                    super.onPreExecute();
                    ToastUtil.getInstance().showToastResWithDuration(mContext, R.string.update_toast_start, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(ReleaseInfo model, ResponseInfo responseInfo) throws Exception {
                    showUpdateDialog(model);
                }

                @Override
                public void onFailure(String msg, int errorCode) throws Exception {
                    ToastUtil.getInstance().showToastSafe(mContext, msg);
                }
            });
        }

        @JavascriptInterface
        public void startApp(final String finalPakageName, final String finalUrl) {
            // The install check runs on an io thread, because subscribeOn affects the create block
            // wherever it sits in the chain. The result arrives on the main thread: installed apps
            // are opened, and otherwise finalUrl is downloaded.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    emitter.onNext(CommonUtils.isAppInstalled(mContext, finalPakageName));
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isInstall) throws Exception {
                            if (isInstall) {
                                OpenAPP(finalPakageName);
                            } else {
                                InstallAPP(finalUrl);
                            }
                        }
                    });
        }

        @JavascriptInterface
        public boolean CheckInstall(String packname) {
            // Returns the install state to page script synchronously, on the bridge thread.
            AppLogger.info(TAG, "CheckInstall: " + packname);
            return CommonUtils.isAppInstalled(mContext, packname);
        }

        @JavascriptInterface
        public void InstallAPP(String url) {
            // Hands the URL to downloadAPK, which ignores empty URLs.
            AppLogger.info(TAG, "InstallAPP: " + url);
            downloadAPK(url);

        }

        @JavascriptInterface
        public void OpenAPP(String packname) {
            // Empty package names are logged and then skipped, without launching anything.
            AppLogger.info(TAG, "OpenAPP: " + packname);
            if (!TextUtils.isEmpty(packname)) {
                CommonUtils.launchApp(mContext, packname);
            }
        }

        /**
         * Opens a non-empty URL with ACTION_VIEW in whatever app handles it, outside the WebView.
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
         * 分享，激励视频
         *
         * @param action     1：分享 2：激励视频
         * @param data       分享的数据
         * @param jsCallback H5 回调
         */
        @JavascriptInterface
        public void doAction(String action, String data, String jsCallback) {
            // The callback name is stored before the action is checked, so even an unrecognised
            // action replaces currentCallBack for the next shareClick or rewardComplete.
            AppLogger.info(TAG, "action:" + action + ",data:" + data + ",callback:" + jsCallback);
            currentCallBack = jsCallback;

            switch (action) {
                case ACTION_SHARE:  // 分享
                    try {
                        // The data is URL-encoded JSON. optString returns "" for missing keys, so
                        // absent fields reach the share call as empty strings. A decoding or JSON
                        // error is printed, and no share happens.
                        String decode = URLDecoder.decode(data, "UTF-8");
                        String title = new JSONObject(decode).optString("title");
                        String desc = new JSONObject(decode).optString("desc");
                        String icon = new JSONObject(decode).optString("icon");
                        String link = new JSONObject(decode).optString("link");

                        String meta_name = new JSONObject(decode).optString("meta_name");
                        String page = new JSONObject(decode).optString("page");
                        String temp_page = "";
                        if (!TextUtils.isEmpty(page)) {
                            try {
                                String s = new String(Base64.decode(page.getBytes("UTF-8"), 0));
                                temp_page = s;
                                AppLogger.info("", s);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The JSON key "id" becomes the video id, and the icon is passed as the
                        // share image URL together with fixed label and type arguments.
                        String vid = new JSONObject(decode).optString("id");
                        String url = icon;
                        IntentUtils.shareVideoWithLite(mContext, url, link, desc, vid, title, "分享", 2, "1", meta_name, temp_page);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_REWARDVIDEO: // 激励视频
                    // Reward videos run only when the activity is a BaseActivity. The page is
                    // answered through rewardComplete when the reward is granted.
                    if (mContext instanceof BaseActivity) {
                        RewardVideoLoader loader = new RewardVideoLoader((BaseActivity) mContext);
                        loader.requestFlowerAd(new RewardVideoLoader.RewardListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            public void onReward() {
                                rewardComplete();
                            }
                        });
                    }
                    break;
            }
        }

        /**
         * H5 发起的页面操作
         *
         * @param data       操作数据
         * @param callbackId H5 回调 id
         */
        @JavascriptInterface
        public void doAction(final String data, final String callbackId) {
            // Empty data is ignored. The rest runs on the UI thread because several actions touch
            // the WebView or the listener.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.info(TAG, "doAction --  action:" + data + "  callbackId:" + callbackId);
                    try {
                        try {
                            // asynCallbackId is set before the action is parsed, for example "12"
                            // becomes 12. A non-numeric id leaves the previous value in place.
                            asynCallbackId = Integer.valueOf(callbackId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String decode = URLDecoder.decode(data, "UTF-8");
                        // fromJsonDataShare fills action and data. The casts below assume data is
                        // a WebCallBack.DataShare.
                        WebCallBack web = WebCallBack.fromJsonDataShare(decode);
                        switch (web.action) {
                            // Passes the direct value to the host listener and answers the page at
                            // once with an empty reply carrying the same callback id.
                            case 1000:
                                mWebViewInterface.viewAction(1000, ((WebCallBack.DataShare) web.data).direct);
                                WebCallBack back = new WebCallBack();
                                try {
                                    back.callbackId = Integer.valueOf(callbackId);
                                    jsCallbackId(back);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Only shows a toast; the page gets no reply for this action.
                            case 1001:
                                ToastUtil.getInstance().showToast5("暂时无法使用分享功能！");
                                break;
                            case 1002:
                                // The reply is sent only from onLogin, so the page hears nothing
                                // until a login succeeds.
                                LoginUtil.checkLogin(mContext, new LoginUtil.LoginCallback() {
                                    @Override
                                    public void onLogin() {
                                        WebCallBack loginBack = new WebCallBack();
                                        try {
                                            loginBack.callbackId = Integer.valueOf(callbackId);
                                            jsCallbackId(loginBack);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            // Same reward flow as action "2". With currentCallBack empty,
                            // rewardComplete answers with asynCallbackId.
                            case 1003:
                                if (mContext instanceof BaseActivity) {
                                    RewardVideoLoader loader = new RewardVideoLoader((BaseActivity) mContext);
                                    loader.requestFlowerAd(new RewardVideoLoader.RewardListener() {
                                        @Override
                                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                        public void onReward() {
                                            rewardComplete();
                                        }
                                    });
                                }
                                break;
                            // Negative levels move back in history and positive levels move
                            // forward. The move is skipped when history is too short, for example
                            // level -2 with only one earlier page.
                            case 1004:
                                mWebViewInterface.viewAction(1004, null);
                                break;
                            case 1005:
                                if (mWebView.canGoBackOrForward(((WebCallBack.DataShare) web.data).level)) {
                                    mWebView.goBackOrForward(((WebCallBack.DataShare) web.data).level);
                                }
                                break;
                            // Returns to the main screen only when a non-empty tab name is given.
                            case 1010:
                                if (web.data != null && !TextUtils.isEmpty(((WebCallBack.DataShare) web.data).tab)) {
                                    backHome(((WebCallBack.DataShare) web.data).tab);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // Decoding, parsing and the casts of web.data all fall into this catch, so
                        // a malformed request is printed and gets no reply.
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 回到首页的指定 tab
         *
         * @param tab tab 名称
         */
        private void backHome(String tab) {
            // Tab names map to indexes: "home" 0, "square" 1, "smallvideo" 2, "mine" 3. Any other
            // name keeps 0, so for example "shop" opens the first tab.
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
            // MainActivity is started with the index in the "tab" extra.
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("tab", index);
            mContext.startActivity(intent);
        }

        /**
         * 获取用户信息或系统信息
         */
        @JavascriptInterface
        public void getData(final String data, final String callbackid) {
            // Datatype 200 answers with user details and 201 with device details; other types get
            // no reply. A non-numeric callback id also means no reply, because the
            // NumberFormatException is caught inside each case.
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
                        String decode = URLDecoder.decode(data, "UTF-8");
                        WebCallBack dataShare = WebCallBack.fromJsonDataShare(decode);
                        switch (dataShare.datatype) {
                            case 200:
                                WebCallBack web = new WebCallBack();
                                try {
                                    int callbackId = Integer.valueOf(callbackid);
                                    WebCallBack.UserInfo userinfo = new WebCallBack.UserInfo();
                                    userinfo.avatar = AccountUtils.getAvatar();
                                    // City and province are filled only when location data exists.
                                    // The province field takes the location's addr value.
                                    if (GlobalApplication.mLocationData != null) {
                                        userinfo.city = GlobalApplication.mLocationData.city;
                                        userinfo.province = GlobalApplication.mLocationData.addr;
                                    }
                                    userinfo.name = AccountUtils.getUserName();
                                    userinfo.token = AccountUtils.getToken();
                                    userinfo.sex = AccountUtils.getGender();
                                    userinfo.uid = AccountUtils.getUserId();
                                    web.data = userinfo;
                                    web.callbackId = callbackId;
                                    jsCallbackId(web);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 201:
                                WebCallBack sys = new WebCallBack();
                                try {
                                    int callbackId = Integer.valueOf(callbackid);
                                    WebCallBack.SystemInfo systemInfo = new WebCallBack.SystemInfo();
                                    systemInfo.model = Build.MODEL;
                                    systemInfo.diu = DeviceInfo.getDeviceId(mContext);
                                    // Screen height and width are converted from pixels with
                                    // CommonUtils.pxToDp and sent as strings. The status-bar
                                    // height is sent as ScreenUtils returns it.
                                    systemInfo.height = CommonUtils.pxToDp(mContext, DisplayUtils.getScreenHeight(mContext)) + "";
                                    systemInfo.width = CommonUtils.pxToDp(mContext, DisplayUtils.getScreenWidth(mContext)) + "";
                                    systemInfo.platform = "2";
                                    systemInfo.statusBarHeight = ScreenUtils.getStatusBarHeight((Context) mContext) + "";
                                    systemInfo.version = DeviceInfo.appVersion;
                                    systemInfo.system = Build.VERSION.RELEASE;
                                    systemInfo.brand = Build.MANUFACTURER;
                                    // The device query string from RpcClient is URL-decoded before
                                    // it is sent, and the anonymous id comes from
                                    // DeviceInfo.getSignature.
                                    systemInfo.parameters = URLDecoder.decode(RpcClient.getDeviceQuery(), "UTF-8");
                                    systemInfo.anon_id = DeviceInfo.getSignature();
                                    systemInfo.debug = "0";
                                    sys.data = systemInfo;
                                    sys.callbackId = callbackId;
                                    jsCallbackId(sys);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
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
         * Applies page-supplied settings on the UI thread. Datatype is read with optInt, so a
         * missing value gives 0 and matches no case.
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
                        String decode = URLDecoder.decode(data, "UTF-8");
                        int datatype = new JSONObject(decode).optInt("datatype");
                        switch (datatype) {
                            // Posts the new avatar path through EventBus, then answers the page
                            // with an empty reply when the callback id is numeric.
                            case 100:
                                String path = new JSONObject(decode).optJSONObject("data").optString("head_url");

                                // 更新头像
                                EventBus.getDefault().post(new EventProfileRefresh(path));

                                try {
                                    int back_callbackId = Integer.valueOf(callbackId);
                                    WebCallBack web = new WebCallBack();
                                    web.callbackId = back_callbackId;
                                    jsCallbackId(web);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The "data" value itself is the new title. No reply is sent.
                            case 101:
                                String title = new JSONObject(decode).optString("data");

                                // 设置 title
                                mWebViewInterface.onReceivedTitle(title);
                                break;
                            // fullScreen can only switch full screen on. The back-button type and
                            // the network-alert text are passed on even when empty. A missing
                            // "data" object raises an exception that the final catch prints.
                            case 102:
                                boolean fullScreen = new JSONObject(decode).optJSONObject("data").optBoolean("fullScreen");

                                String back_type = new JSONObject(decode).optJSONObject("data").optString("backButtonType");

                                if (fullScreen) {
                                    mWebViewInterface.fullScreen();
                                }
                                mWebViewInterface.setBackButtonType(back_type);

                                String exception = new JSONObject(decode).optJSONObject("data").optString("networkExcptionAlert");
                                mWebViewInterface.setNetworkExcptionAlert(exception);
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
         * 打开乐播
         *
         * @param json
         * @param callbackId
         */
        @JavascriptInterface
        public void openProjection(String json, String callbackId) {
            // Runs on the bridge thread. Projection starts only for a non-empty "url". The
            // callback id is stored either way, so projectionChange can answer when the state
            // becomes 1.
            String url = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                url = jsonObject.optString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mWebViewInterface != null && !TextUtils.isEmpty(url)) {
                mWebViewInterface.controlProjection(url);
            }
            mOpenProjectionId = callbackId;
        }

        /**
         * 关闭乐播
         *
         * @param json
         * @param callbackId
         */
        @JavascriptInterface
        public void exitProjection(String json, String callbackId) {
            // Stops projection by passing null and answers "1" at once. A non-numeric id throws
            // inside the try and is printed.
            if (mWebViewInterface != null) {
                mWebViewInterface.controlProjection(null);
            }
            try {
                WebCallBack web = new WebCallBack();
                web.callbackId = Integer.valueOf(callbackId);
                web.data = "1";
                jsCallbackId(web);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 保存图片
         *
         * @param data
         * @param filename
         */
        @JavascriptInterface
        public void saveImage(final String data, final String filename, final String callback) {
            // Writes the Base64 image to the DCIM camera folder after the storage permission is
            // granted. Success adds it to the media store, broadcasts a scan and calls the page
            // callback with 0. Failure only shows a toast.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            AppLogger.info(TAG, "saveImage: " + data);
            final String fileUrl = filename;

            PermissionsActivity.startActivity(mContext, new PermissionResultListener() {
                @Override
                public void onClick(boolean result) {
                    if (result) {
                        String dcimDir = FileUtils2.getDcimCameraDir();
                        // The file name is appended straight to the directory string, with ".png"
                        // added. For example, a name of "../x" canonicalises outside the
                        // directory, and isInsideDir makes the method return without saving.
                        String path = dcimDir + fileUrl + ".png";
                        if (!isInsideDir(dcimDir, path)) {
                            return;
                        }
                        // An existing file with the same name is deleted first, so the new image
                        // replaces it.
                        if (FileUtils2.isFileExistsSafely(path)) {
                            FileUtils2.deleteFileByPath(path);
                        }
                        // 成功 0
                        final int success = BitmapUtils.base64ToFile(data, path);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            public void run() {
                                // The JavaScript callback named by the page runs only on success,
                                // receiving the value 0.
                                if (success == 0) {
                                    ToastUtil.getInstance().showToast5("已保存至相册");
                                    // 保存相册
                                    try {
                                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, fileUrl, null);
                                        // 最后通知图库更新
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(new File(path));
                                        intent.setData(uri);
                                        mContext.sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // 返回JS
                                    jsCallback(callback, success);
                                } else {
                                    ToastUtil.getInstance().showToast5("保存失败，请重试");
                                }
                            }
                        });
                    } else {
                        // When the permission is denied, a toast tells the user to allow storage
                        // access in system settings.
                        ToastUtil.getInstance().showToastSafe(mContext, "请在手机设置中，打开糖豆访问您的存储权限");
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Callback id of the last openProjection call. "" means no reply is waiting. It is cleared
     * after the reply is sent for state 1.
     */
    private String mOpenProjectionId = "";

    /**
     * 乐播状态改变
     *
     * @param data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void projectionChange(EventProjectState data) {
        // State 5 fires page event 307 and ignores the page's return value. State 1 answers a
        // pending openProjection with "1", and other states do nothing.
        if (data.getProjectState() == 5) {
            WebCallBackTrigger web = new WebCallBackTrigger();
            web.event = 307;
            bridgeTrigger(web, new WebCallBackTrigger.OnJsCallBack() {
                @Override
                public void event(int event) {
                }
            });
        } else if (data.getProjectState() == 1 && !TextUtils.isEmpty(mOpenProjectionId)) {
            try {
                WebCallBack web = new WebCallBack();
                web.callbackId = Integer.valueOf(mOpenProjectionId);
                web.data = "1";
                jsCallbackId(web);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when the stored id was not numeric, so each openProjection call is
            // answered at most once.
            mOpenProjectionId = "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNative2H5(EventNative2H5 event) {
        // Only event 308 is forwarded to the page, together with its data. Other event codes are
        // dropped.
        if (event != null && event.mEvent == 308) {
            WebCallBackTrigger web = new WebCallBackTrigger();
            web.event = 308;
            web.data = event.mData;
            bridgeTrigger(web, new WebCallBackTrigger.OnJsCallBack() {
                @Override
                public void event(int event) {
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void shareClick(EventClickShare data) {
        // The share type is only logged. A named callback takes priority over the numeric id, and
        // whichever one was used is reset. If both are empty, jsCallbackId ignores the -1 id and
        // nothing is sent.
        String action = data.type;
        AppLogger.info(TAG, "shareClick:" + action);
        if (!TextUtils.isEmpty(currentCallBack)) {
            jsCallback(currentCallBack);
            currentCallBack = "";
        } else {
            WebCallBack web = new WebCallBack();
            web.callbackId = asynCallbackId;
            jsCallbackId(web);
            asynCallbackId = -1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void rewardComplete() {
        // Same answer rule as shareClick: the named callback first, otherwise the numeric id, each
        // reset after use.
        if (!TextUtils.isEmpty(currentCallBack)) {
            jsCallback(currentCallBack);
            currentCallBack = "";
        } else {
            WebCallBack web = new WebCallBack();
            web.callbackId = asynCallbackId;
            jsCallbackId(web);
            asynCallbackId = -1;
        }

    }

    /**
     * Ids below zero, including the -1 reset value, are skipped. The JSON is built on the caller's
     * thread, and the script runs on the UI thread because evaluateJavascript must be called
     * there.
     */
    private void jsCallbackId(final WebCallBack web) {
        if (web == null || web.callbackId < 0) {
            return;
        }
        final String url = WebCallBack.toJson(web);
        mContext.runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                mWebView.evaluateJavascript("javascript:TDBridge.receiveMessage(" + url + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        AppLogger.info(TAG, "value:" + value);
                    }
                });
            }
        });
    }

    /**
     * 事件回调
     *
     * @param web
     * @param event
     */
    public void bridgeTrigger(final WebCallBackTrigger web, final WebCallBackTrigger.OnJsCallBack event) {
        // Sends an event object to TDBridge.trigger and passes the page's return value to the
        // caller as an int.
        if (web == null) {
            return;
        }
        final String url = WebCallBackTrigger.toJson(web);
        AppLogger.info(TAG, "bridgeTrigger:" + url);
        mContext.runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                mWebView.evaluateJavascript("javascript:TDBridge.trigger(" + url + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        AppLogger.info(TAG, "value:" + value);
                        // evaluateJavascript returns a JSON-encoded value. "1" becomes 1, while an
                        // empty string, "null" or a quoted string leave -100.
                        int valCode = -100;
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                valCode = Integer.valueOf(value);
                            }
                        } catch (NumberFormatException e) {
                        }
                        event.event(valCode);
                    }
                });
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void jsCallback(String callbackName) {
        // Both callers pass currentCallBack itself, so this check tests the same value. The
        // function runs with no arguments; for example, the name "done" evaluates "done()".
        if (TextUtils.isEmpty(currentCallBack)) {
            return;
        }
        mWebView.evaluateJavascript("javascript:" + callbackName + "()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AppLogger.info(TAG, "value:" + value);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void jsCallback(String callbackName, int value) {
        // Appends the number as the only argument; for example, a callback "saved" with value 0
        // evaluates "saved(0)".
        mWebView.evaluateJavascript("javascript:" + callbackName + "(" + value + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AppLogger.info(TAG, "value:" + value);
            }
        });
    }

    private void showUpdateDialog(final ReleaseInfo result) {
        // No dialog is shown for a finishing activity. A newVersion of "0" only shows the toast
        // saying the app is already current.
        if (mContext == null || mContext.isFinishing())
            return;
        if ("0".equals(result.newVersion)) {
            ToastUtil.getInstance().showToastSafe(mContext, "当前版本是最新版本,不需要升级");
            return;
        }
        // Clicking the dialog's download action cancels any earlier task and starts a new
        // ApkDownloadTask. Progress goes to the dialog, and finishing installs the file from
        // DeviceInfo.storageDir and logs an app_upgrade record with the download duration.
        final AppInstallDialog dialogAppInstall = AppInstallDialog.create(mContext);
        dialogAppInstall.bind(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                final AppLogData logData = new AppLogData();
                downloadTask = new ApkDownloadTask(mContext, new ApkDownloadTask.DownloadListener2() {
                    // Latest size reported by onProgress, kept so that onFinish can log it.
                    private String fileSize;

                    @Override
                    public void onProgress(int progress, String speed, String fileSize) {
                        dialogAppInstall.updateProgress(progress);
                        this.fileSize = fileSize;
                    }

                    @Override
                    public void onFinish(String fileName) {
                        IntentUtils.checkAndInstallApk(DeviceInfo.storageDir + fileName);
                        dialogAppInstall.dismiss();
                        logData.endDuration("down_duration");
                        logData.put("url", result.url);
                        logData.put("file_size", fileSize);
                        logData.put("target_version", result.version);
                        logData.put("md5", result.md5);
                        logData.put("type", "3");
                        logData.put("code", 0);
                        AppComponents.getLog().logMap("app_upgrade", logData.getDurations());
                    }
                });
                // The duration starts just before the task runs and ends in onFinish, so the
                // logged value covers the download itself.
                logData.startDuration2("down_duration");
                TaskExecutor.executeTask(downloadTask, result.url, mContext.getString(R.string.app_name));
            }
        }, result).show();
        dialogAppInstall.setDownloading(true);
    }

    /**
     * 下载 APK 安装包
     *
     * @param url 下载地址
     */
    public void downloadAPK(String url) {
        // Empty URLs are ignored. With external storage mounted, files go to DeviceInfo.storageDir
        // plus "webview/"; otherwise they go to the cache dir plus "/bokecc/webview/".
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String downPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downPath = DeviceInfo.storageDir + DOWNLOAD_PATH;
        } else {
            downPath = mContext.getCacheDir().getPath() + "/bokecc/" + DOWNLOAD_PATH;
        }
        FileDownloadManager.getInstance().download(url, downPath, new DefaultDownloadListener());
    }

    /**
     * 将 ua 中的 / 替换为 -，为空时返回 "null"
     */
    public String changeUserAgent(String string) {
        // For example, "a/b/c" becomes "a-b-c".
        if (!TextUtils.isEmpty(string)) {
            string = string.replace("/", "-");
        } else {
            string = "null";
        }
        Log.i(TAG, "change userAgent-->" + string);
        return string;
    }

    /**
     * Listener for the fullscreen VideoView: completion leaves fullscreen.
     */
    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }

        /**
         * Returning false tells MediaPlayer the error was not handled, so the completion listener
         * runs next and fullscreen is left.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }


    public void onHideCustomView() {
        // Does nothing unless a custom view, its callback and the WebView all exist. A second call
        // after a full exit is therefore a no-op.
        if (mCustomView == null || mCustomViewCallback == null || mWebView == null)
            return;
        Log.d(TAG, "onHideCustomView");
        // 恢复状态栏
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window's fullscreen flag is cleared directly, and the WebView is made visible again.
        mWebView.setVisibility(View.VISIBLE);
        try {
            mCustomView.setKeepScreenOn(false);
        } catch (SecurityException e) {
            Log.e(TAG, "WebView is not allowed to keep the screen on");
        }
        // Removing the holder from the decor view also removes the custom view it contains.
        FrameLayout parentLayout = (FrameLayout) mContext.getWindow().getDecorView();
        if (parentLayout != null) {
            parentLayout.removeView(mFullscreenContainer);
        }
        // The WebView callback is told the view is hidden only below KITKAT, and anything it
        // throws is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                mCustomViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
            }
        }
        // Clearing the view state lets a later onShowCustomView start a new fullscreen session.
        // The VideoView listeners are removed before the reference is dropped.
        mFullscreenContainer = null;
        mCustomView = null;
        if (mVideoView != null) {
            this.mVideoView.setOnErrorListener(null);
            this.mVideoView.setOnCompletionListener(null);
            this.mVideoView = null;
        }
        // Portrait is set on every exit, whatever orientation the activity had before fullscreen.
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Black container for fullscreen video. onTouchEvent returns true, so touches that reach it
     * never pass to the views underneath.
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
     * Sets or clears FLAG_FULLSCREEN in the window attributes and applies them. Clearing also
     * resets a shown custom view's system UI visibility.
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
     * Creates an empty temp file in the public Pictures directory, named "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp plus a random part and ending in ".jpg". Any IOException from
     * createTempFile reaches the caller.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check. An I/O
     * error returns false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is added so a sibling with a longer name does not match. For example,
            // "/a/bc/x" is not inside "/a/b", and a path equal to the directory itself returns
            // false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or empty results give null. When the content Uri resolves to a file path, a
        // downscaled copy from handleFile is returned as a file Uri; otherwise the original Uri is
        // passed on. The callback is always called once and then cleared.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                ContentResolver resolver = mContext.getContentResolver();
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                Cursor cursor = resolver.query(result, filePathColumn, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String filePath = cursor.getString(columnIndex);
                        if (filePath != null) {
                            File newFile = handleFile(new File(filePath));
                            result = Uri.fromFile(newFile);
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
            // Only RESULT_OK yields a result. Without a data string, the camera photo path is used
            // if one was recorded. Any other outcome sends null, and the callback is then cleared.
            if (mUploadMessages == null) {
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null || intent.getDataString() == null) {
                    // If there is not data, then we may have taken a photo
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
    }

    /**
     * Reads only the image bounds first, picks a sample size so the decoded image is near 90dp,
     * decodes it, and writes a PNG named "upload_" plus the original name in the same folder. The
     * new file is returned even if writing failed.
     */
    private File handleFile(File file) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int bmWidth = options.outWidth;
        int bmHeight = options.outHeight;
        // 按 90dp 计算缩放比例
        int scaleX = (int) (bmWidth / (metrics.density * 90f));
        int scaleY = (int) (bmHeight / (metrics.density * 90f));
        // The larger ratio wins. For example, a 3000x2000 image at density 3 gives 11 and 7, so 11
        // is used, which BitmapFactory rounds down to 8. A ratio of 0 is treated as 1.
        options.inSampleSize = (scaleX >= scaleY) ? scaleX : scaleY;
        // 真正的解析图片
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        File uploadFile = new File(file.getParentFile(), "upload_" + file.getName());
        // PNG is lossless, so the quality argument 50 has no effect.
        try (FileOutputStream out = new FileOutputStream(uploadFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
        } catch (IOException e) {
            AppLogger.errorWithCaller("handleFile error, e" + e);
            e.printStackTrace();
        }
        return uploadFile;
    }

    /**
     * True when the last app-scheme URL handled in shouldOverrideUrlLoading was the login URL.
     */
    public boolean isCurrentWebView() {
        return mCurrentWebView;
    }

    /**
     * Callback name captured from the last jsbridge auth URL, or null if none was seen.
     */
    public String getShuGeGeAuthCallBack() {
        return mShuGeGeAuthCallBack;
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
