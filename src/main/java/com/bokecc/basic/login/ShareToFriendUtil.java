/*
 * Shares a page or video to WeChat chat, WeChat Moments, QQ and QQ Zone, and opens
 * WaterMaskActivity for downloads. Callers build it with an Activity and, optionally, a root view
 * whose buttons bindViews wires up. They set the content through setShareInfoWithExtra and the
 * optional setters, then a button or a direct shareTo call runs. Each share path rebuilds shareUrl
 * from baseShareUrl plus a utm query and hands off to WeixinShareLogin or QqLoginShareHelper. It
 * then stores videoId in GlobalApplication.share_id, runs reportShare and reportVideoClick, and
 * posts an EventClickShare. The host activity must forward onActivityResult so QQ results reach
 * the latest helper.
 */
package com.bokecc.basic.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.WaterMaskActivity;
import com.bokecc.dance.activity.webview.WebCallBack;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventClickShare;
import com.bokecc.log.ActionLogger;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.video.ExposureData;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ShareToFriendUtil {

  /**
   * Static flag shared by all instances; only the WeChat chat and Moments button handlers set it
   * to true, and nothing in this class resets it.
   */
  public static boolean shareClicked = false;

  private String logTag = "ShareToFriendUtil";
  private Activity activity;

  private Context appContext;
  private View rootView;


  /**
   * Goes into every share URL as utm_type. The WeChat paths copy it into AppConfig.lastUserId, and
   * reportShare and mapShareType compare it with "0" and "7".
   */
  private String utmType;
  /**
   * Only the value 1 triggers the StatUtils counter events in the four share methods; the first
   * constructor leaves it at 0.
   */
  private int entryType = 0;
  /**
   * shareUrl is overwritten on every share with baseShareUrl plus channel tags; baseShareUrl keeps
   * the untagged URL from the last setShareInfoWithExtra call.
   */
  private String shareUrl;
  private String baseShareUrl;
  private String shareTitle;
  private String shareDesc;
  /**
   * reportShare sets this to "" when utmType is neither "0" nor "7", and later shares on the same
   * instance keep that blank unless the WeChat chat path assigns it again.
   */
  private String shareSource = "h5";//分享来源 h5, liteapp, image
  private String customTitle;

  private LayoutInflater inflater;

  /**
   * Thumbnail for WeChat web-page shares; it stays null until setThumbnail is called or the
   * mini-program image load replaces it.
   */
  private Bitmap thumbBitmap;
  /**
   * When set, it replaces thumbBitmap only on the Moments path.
   */
  private Bitmap shareBitmap;
  /**
   * Image URL used by the QQ shares and by the mini-program thumbnail load.
   */
  private String imagePath;

  private View.OnClickListener extraClickListener;
  private View wechatButton;
  private View qqButton;
  private View qqZoneButton;
  private View momentsButton;
  private View downloadButton;
  private String videoId;
  private String videoUrl;
  private QqLoginShareHelper qqShareHelper;

  private String liteAppUserName;
  private String liteAppPath;

  private ExposureData trackInfo;

  private TDVideoModel videoModel;

  private String liteParam;

  private WebCallBack.DataShare dataShare;

  private String localCopy;

  private boolean cropThumb = false;

  /**
   * Has no root view, so no buttons are bound and inflater stays null; share methods must be
   * called directly. The trailing call fills default title, URL and empty description.
   */
  public ShareToFriendUtil(Activity activity) {
    this.appContext = activity.getApplicationContext();
    this.activity = activity;
    // 初始化默认分享信息
    setShareInfoWithExtra(null, null, null, null, null);
  }

  /**
   * rootView must contain the four share button ids, because bindViews calls setOnClickListener on
   * them without null checks; the download button is optional.
   */
  public ShareToFriendUtil(Activity activity, View rootView,
      int entryType, String locationUtm) {
    this.appContext = activity.getApplicationContext();
    this.activity = activity;
    this.rootView = rootView;
    this.entryType = entryType;
    this.inflater = (LayoutInflater) appContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.utmType = locationUtm;
    bindViews();
    setShareInfoWithExtra(null, null, null, null, null);
  }

  /**
   * Same as the constructor above, plus a DataShare whose timeline and session values override the
   * WeChat content.
   */
  public ShareToFriendUtil(Activity activity, View rootView,
                           int entryType, String locationUtm, WebCallBack.DataShare share) {
    this.appContext = activity.getApplicationContext();
    this.activity = activity;
    this.rootView = rootView;
    this.entryType = entryType;
    this.inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.utmType = locationUtm;
    this.dataShare = share;
    bindViews();
    setShareInfoWithExtra(null, null, null, null, null);
  }
  /**
   * A non-empty liteAppPath switches the WeChat chat share from a web page to a mini-program
   * share.
   */
  public void setLiteAppInfo(String liteAppUserName, String liteAppPath) {
    this.liteAppUserName = liteAppUserName;
    this.liteAppPath = liteAppPath;
  }

  public void setTrackInfo(ExposureData posInfo) {
    this.trackInfo = posInfo;
  }

  public void setVideoModel(TDVideoModel videoModel) {
    this.videoModel = videoModel;
  }

  public void setLiteParam(String liteParam) {
    this.liteParam = liteParam;
  }

  public void setExtraClickListener(View.OnClickListener extraClickListener) {
    this.extraClickListener = extraClickListener;
  }

  /* 默认使用Icon launcher 作为图片，可以在此处调用来修改图片
   */
  public void setThumbnail(Bitmap bitmap, String imagePath) {
    this.thumbBitmap = bitmap;
    if (this.thumbBitmap == null)
      this.thumbBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);
    this.imagePath = imagePath;
    // An empty path falls back to the stored share image URL with the API host added.
    if (TextUtils.isEmpty(this.imagePath))
      this.imagePath = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(appContext));
  }

  public void setShareInfo(String desc, String url, String title, String vid) {
    setShareInfoWithExtra(desc, url, title, vid, null);
  }

  /**
   * An empty title becomes "舞友" and an empty URL becomes the default site. An empty vid keeps the
   * previous videoId instead of clearing it, while videoUrl is always replaced, even by null.
   */
  public void setShareInfoWithExtra(String desc, String url, String title, String vid, String videoUrl) {
    if (!TextUtils.isEmpty(title)) {
      this.shareTitle = title;
    } else {
      this.shareTitle = "舞友";
    }

    if (!TextUtils.isEmpty(url)) {
      this.shareUrl = url;
    } else {
      this.shareUrl = "http://m.wuyou.example/";
    }
    // Snapshot that each share method restores before appending its own tags, so tags from one
    // channel never pile onto the next.
    this.baseShareUrl = this.shareUrl;

    if (!TextUtils.isEmpty(desc)) {
      // Description is capped at 120 characters plus "..."; a 150-character text becomes 123
      // characters.
      if (desc.length() > 120) {
        this.shareDesc = desc.substring(0, 120) + "...";
      } else {
        this.shareDesc = desc;
      }
    } else {
      this.shareDesc = "";
    }
    if (!TextUtils.isEmpty(vid)) {
      this.videoId = vid;
    }
    this.videoUrl = videoUrl;
    // A non-empty videoUrl shows the download button only when it is bound, because downloadButton
    // is set only by bindViews. The constructors pass null here, so they never reach this line.
    if (!TextUtils.isEmpty(videoUrl) && downloadButton != null) {
      // 有videoUrl，显示下载按钮
      downloadButton.setVisibility(View.VISIBLE);
    }
  }
  public void setCustomTitle (String customTitle) {
    this.customTitle = customTitle;
  }

  public void setShareBitmap(Bitmap shareBitmap) {
    this.shareBitmap = shareBitmap;
  }

  private String getUrlSeparator () {
    if (shareUrl != null && shareUrl.contains("?"))
      return "&";
    return "?";
  }

  /**
   * Does nothing without a rootView. Otherwise it attaches debounced handlers in which the share
   * runs first and extraClickListener runs after it, even when the share returned early because
   * the app is missing.
   */
  private void bindViews() {
    if (rootView == null)
      return;
    wechatButton = rootView
        .findViewById(R.id.tvShareWeixin);
    qqButton = rootView.findViewById(R.id.tvShareqq);
    qqZoneButton = rootView.findViewById(R.id.tvQQZone);
    momentsButton = rootView
        .findViewById(R.id.tvShareWeixinQuan);
    downloadButton = rootView.findViewById(R.id.tvDownload);

    wechatButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        shareClicked = true;
        shareToWxChatDefault();
        if (extraClickListener != null)
          extraClickListener.onClick(v);
      }
    });
    momentsButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        shareClicked = true;
        shareToWxMoments();
        if (extraClickListener != null)
          extraClickListener.onClick(v);
      }
    });
    // Unlike the WeChat handlers, the QQ and QQ Zone handlers leave shareClicked untouched.
    qqButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        shareToQq();
        if (extraClickListener != null)
          extraClickListener.onClick(v);
      }
    });
    qqZoneButton.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        shareToQzone();
        if (extraClickListener != null)
          extraClickListener.onClick(v);
      }
    });
    // This button has no debounce, unlike the four share buttons.
    if (downloadButton != null) {
      // 这个按钮有时为空
      downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Off WiFi a confirmation dialog comes first; extraClickListener runs whether the user
          // continues or cancels, but the activity opens only on continue.
          if (!NetWorkHelper.isWifi(activity)) {
            DialogFactory.createGeneral2Dialog(activity,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    openWaterMaskActivity();
                    if (extraClickListener != null)
                      extraClickListener.onClick(v);
                  }
                },
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog,
                      int which) {
                    if (extraClickListener != null)
                      extraClickListener.onClick(v);
                  }
                }, "网络提示",
                "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载",
                "继续下载", "取消");
          } else {
            openWaterMaskActivity();
            if (extraClickListener != null)
              extraClickListener.onClick(v);
          }
        }
      });
    }
  }

  /**
   * Title prefers customTitle and thumbnail prefers shareBitmap. The global flag, channel and
   * lastUserId are set before the WeChat install check, so they stay set even when the method
   * returns with a toast.
   */
  public void shareToWxMoments() {
    String shareTitle = TextUtils.isEmpty(customTitle) ? this.shareTitle : this.customTitle;
    Bitmap wxBitmap = this.shareBitmap == null ? this.thumbBitmap : this.shareBitmap;
    GlobalApplication.isOtherLoginOrShare = true;
    AppConfig.wxChatChannel = "wx_moment";
    AppConfig.lastUserId = utmType;
    if (entryType == 1) {
      StatUtils.countEvent(appContext, "EVENT_SHARE_VIDEO_WEIXIN_FRIENDS_FOUR");
    }
    Log.i(logTag, "weixinfriends onclick");
    if (!WeixinShareLogin.isWxAppInstalled(GlobalApplication.getAppContext())) {
      ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
      return;
    }
    // The tracking query is appended to the URL last set by setShareInfoWithExtra, so each share
    // on the same instance starts from the untagged URL. Only this path adds a timestamp.
    this.shareUrl = this.baseShareUrl;
    // Only this channel adds a timestamp, giving
    // "base?utm_medium=wx_moment&utm_type=<utmType>&share_uid=<uid>&timestamp=<ms>" for a base URL
    // without "?".
    this.shareUrl = this.shareUrl + getUrlSeparator() +
        "utm_medium=wx_moment&utm_type=" + utmType + "&share_uid=" + AccountUtils.getUserId()
        + "&timestamp=" + System.currentTimeMillis();
    // With dataShare.timeline equal to 2 the share is a decoded Base64 image instead of a page.
    // When imageData contains a comma, only the text between the first and second comma is
    // decoded, which strips a data-URI prefix such as "data:image/png;base64,".
    if (dataShare != null && dataShare.timeline == 2) {
      WeixinShareLogin.shareBytesAsImage(Base64.decode(dataShare.imageData.contains(",") ? dataShare.imageData.split(",")[1] : dataShare.imageData, Base64.DEFAULT), 0);
    } else {
      if (!TextUtils.isEmpty(shareTitle)) {
        WeixinShareLogin.shareWebpage(appContext, this.shareUrl, shareTitle, "【舞友】" + shareDesc, wxBitmap, 0);
      } else {
        WeixinShareLogin.shareWebpage(appContext, this.shareUrl, "【舞友】" + this.shareDesc, "【舞友】" + this.shareDesc, wxBitmap, 0);
      }
    }
    GlobalApplication.share_id = videoId;
    reportShare("wx_moment");
    reportVideoClick("wx_moment");
    EventBus.getDefault().post(new EventClickShare("wx_moment", TextFormatUtils.parseLongSafe(videoId)));
  }

  /**
   * dataShare.session above 1 chooses the content: 4 sends text, 3 sends an image (or the web page
   * when imageData is empty), and 2 sends the web page. Any other value above 1 sends nothing but
   * is still reported. Without that override, liteAppPath chooses a mini-program share over a web
   * page.
   */
  public void shareToWxChat(final Bitmap wxBitmap) {
    GlobalApplication.isOtherLoginOrShare = true;
    AppConfig.wxChatChannel = "wx_chat";
    AppConfig.lastUserId = utmType;
    if (entryType == 1) {
      StatUtils.countEvent(appContext, "EVENT_SHARE_VIDEO_WEIXIN_FOUR");
    }
    Log.i(logTag, "weixin onclick");
    if (!WeixinShareLogin.isWxAppInstalled(GlobalApplication.getAppContext())) {
      ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
      return;
    }
    this.shareUrl = this.baseShareUrl;
    this.shareUrl = this.shareUrl + getUrlSeparator() +
        "utm_medium=wx_chat&utm_type=" + utmType + "&share_uid=" + AccountUtils.getUserId();
    if (dataShare != null && dataShare.session > 1) {
      switch (dataShare.session) {
        case 4:
        {
          String text = dataShare.text == null ? "" : dataShare.text;
          WeixinShareLogin.shareText(text, 1);
        }
          break;
        case 3:
          // 分享为image
          if (!TextUtils.isEmpty(dataShare.imageData)) {
            WeixinShareLogin.shareBytesAsImage(Base64.decode(dataShare.imageData.contains(",") ? dataShare.imageData.split(",")[1] : dataShare.imageData, Base64.DEFAULT), 1);
            shareSource = "image";
          } else {
            WeixinShareLogin.shareWebpage(appContext, this.shareUrl, this.shareTitle, this.shareDesc, thumbBitmap, 1);
            shareSource = "h5";
          }
          break;
        case 2:
          WeixinShareLogin.shareWebpage(appContext, this.shareUrl, this.shareTitle, this.shareDesc, thumbBitmap, 1);
          shareSource = "h5";
          break;
      }
    } else {
      if (!TextUtils.isEmpty(liteAppPath)) { // 小程序
        // With no usable bitmap, the thumbnail is loaded asynchronously at 300 by 240. The
        // callback does the share and the reporting, so the early return keeps onWxChatShared from
        // running twice.
        if (wxBitmap == null || wxBitmap.isRecycled()) {
          ImageRequestBuilder.ImageLoadCallback loadCallback = new ImageRequestBuilder.ImageLoadCallback() {
            @Override
            public void onResourceReady(Bitmap bitmap) {
              // The callback reads shareUrl, shareTitle and shareDesc when the load finishes, not
              // when the share was started.
              thumbBitmap = bitmap;
              if (cropThumb) {
                Bitmap temp = null;
                // Center crop to 300 pixels wide: a 400-pixel bitmap starts at x = (400 - 300) / 2
                // = 50. Narrower bitmaps are used whole.
                if (bitmap.getWidth() > 300) {
                  temp = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - 300) / 2, 0, 300, bitmap.getHeight());
                }
                // With a description, the bitmap is composed together with the description text by
                // BitmapUtils; otherwise the cropped or original bitmap is used as is.
                if (!TextUtils.isEmpty(shareDesc)) {
                  thumbBitmap = BitmapUtils.createWxShareImage(appContext.getResources(), temp != null ? temp : bitmap, shareDesc);
                } else {
                  thumbBitmap = temp != null ? temp : bitmap;
                }
              }
              WeixinShareLogin.shareMiniProgram(appContext, shareUrl, shareTitle, shareDesc, thumbBitmap, videoId, liteAppUserName, liteAppPath);
              shareSource = "liteapp";
              onWxChatShared();
            }
          };
          GlideUtils.loadUrlBitmapSized(TextFormatUtils.addApiHost(imagePath), loadCallback, 300, 240);
          return;
        } else {
          WeixinShareLogin.shareMiniProgram(appContext, shareUrl, shareTitle, shareDesc, wxBitmap, videoId, liteAppUserName, liteAppPath);
          shareSource = "liteapp";
        }
      } else {
        WeixinShareLogin.shareWebpage(appContext, this.shareUrl, this.shareTitle, this.shareDesc, thumbBitmap, 1);
        shareSource = "h5";
      }
    }
    onWxChatShared();
  }

  public void setCropThumb(boolean cropThumb) {
    this.cropThumb = cropThumb;
  }

  /**
   * Common tail of every WeChat chat share, on both the synchronous path and the image-load
   * callback; it must follow the share call because reporting reads share_id.
   */
  void onWxChatShared() {
    GlobalApplication.share_id = videoId;
    reportShare("wx_chat");
    reportVideoClick("wx_chat");
    EventBus.getDefault().post(new EventClickShare("wx_chat", TextFormatUtils.parseLongSafe(videoId)));
  }

  public void shareToWxChatDefault() {
    shareToWxChat((Bitmap) null);
  }

  /**
   * Unlike the WeChat paths, this leaves AppConfig.wxChatChannel and lastUserId unchanged, so the
   * shareCallback report uses whatever lastUserId the last WeChat share stored.
   */
  public void shareToQq() {
    GlobalApplication.isOtherLoginOrShare = true;
    if (entryType == 1) {
      StatUtils.countEvent(appContext, "EVENT_SHARE_VIDEO_QQ_FOUR");
    }

    if (!QqLoginShareHelper.isQQInstalled(GlobalApplication.getAppContext())) {
      ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ后分享");
      return;
    }
    this.shareUrl = this.baseShareUrl;
    this.shareUrl = this.shareUrl + getUrlSeparator() +
        "utm_medium=mobile_qq&utm_type=" + utmType + "&share_uid=" + AccountUtils.getUserId();
    Log.i(logTag, "qq onclick");
    // The result is written back into imagePath, so each later QQ or QQ Zone share passes the
    // already-prefixed value through addApiHost again.
    if (TextUtils.isEmpty(imagePath))
      imagePath = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(appContext));
    else
      imagePath = TextFormatUtils.addApiHost(imagePath);
    // A new helper is made for each share and kept in the field, so onActivityResult forwards only
    // to the most recent one.
    qqShareHelper = new QqLoginShareHelper(activity, new Handler(), utmType);
    qqShareHelper.shareToQQ(qqShareHelper.buildImageShareBundle(this.shareTitle,
        imagePath, this.shareUrl, this.shareDesc));
    GlobalApplication.share_id = videoId;
    reportShare("mobile_qq");
    reportVideoClick("mobile_qq");
    EventBus.getDefault().post(new EventClickShare("mobile_qq", TextFormatUtils.parseLongSafe(videoId)));
  }

  public void shareToQzone() {
    GlobalApplication.isOtherLoginOrShare = true;
    if (entryType == 1) {
      StatUtils.countEvent(appContext, "EVENT_SHARE_VIDEO_QQ_FRIENDS_FOUR");
    }
    if (!QqLoginShareHelper.isQQInstalled(GlobalApplication.getAppContext())) {
      ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), "本机未安装QQ，请安装QQ后分享");
      return;
    }
    this.shareUrl = this.baseShareUrl;
    this.shareUrl = this.shareUrl + getUrlSeparator() +
        "utm_medium=qq_zone&utm_type=" + utmType + "&share_uid=" + AccountUtils.getUserId();
    Log.i(logTag, "qqzone onclick");

    if (TextUtils.isEmpty(imagePath))
      imagePath = TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(appContext));
    else
      imagePath = TextFormatUtils.addApiHost(imagePath);
    qqShareHelper = new QqLoginShareHelper(activity, new Handler(), utmType);
    // Same flow as shareToQq, but it builds a news bundle and sends it to QQ Zone.
    qqShareHelper.shareToQzone(qqShareHelper.buildNewsShareBundle(this.shareTitle,
        imagePath, this.shareUrl, this.shareDesc));
    GlobalApplication.share_id = videoId;
    reportShare("qq_zone");
    reportVideoClick("qq_zone");
    EventBus.getDefault().post(new EventClickShare("qq_zone", TextFormatUtils.parseLongSafe(videoId)));
  }

  /**
   * Passes the video URL from setShareInfoWithExtra, the current videoId, a logo file path in the
   * public DCIM folder, and localCopy to the watermark screen.
   */
  private void openWaterMaskActivity() {
    String vid = videoId;
    String logoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        .getAbsolutePath() + "/ad_logo.png";
    Intent intent = new Intent(activity, WaterMaskActivity.class);
    intent.putExtra("playingUrl", videoUrl);
    intent.putExtra("vid", vid);
    intent.putExtra("logoPath", logoPath);
    intent.putExtra("localcopy", localCopy);
    activity.startActivity(intent);
  }

  /**
   * Bottom-bar taps are routed through callOnClick on the bound buttons, so the same debounced
   * handlers and reporting run. Taps do nothing when a button is unbound (no rootView) or
   * disabled.
   */
  private View.OnClickListener tabClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int buttonId = v.getId();
      switch (buttonId) {
        case R.id.tv_bottom_download: // 下载
          if (downloadButton != null && downloadButton.isEnabled()) {
            downloadButton.callOnClick();
          }
          break;
        case R.id.tv_bottom_wechat: // 微信
          if (wechatButton != null && wechatButton.isEnabled()) {
            wechatButton.callOnClick();
          }
          break;
        case R.id.tv_bottom_quan: // 微信朋友圈
          if (momentsButton != null && momentsButton.isEnabled()) {
            momentsButton.callOnClick();
          }
          break;
        case R.id.tv_bottom_qq: // QQ
          if (qqButton != null && qqButton.isEnabled()) {
            qqButton.callOnClick();
          }
          break;
        case R.id.tv_bottom_qqzone: // QQ空间
          if (qqZoneButton != null && qqZoneButton.isEnabled()) {
            qqZoneButton.callOnClick();
          }
          break;
      }
    }
  };

  /**
   * Binds only a bar that is visible at call time; a bar shown later stays unwired unless this is
   * called again. All five bottom ids must exist in the bar.
   */
  public void bindBottomBar(View vBottomBar) {
    if (vBottomBar != null && vBottomBar.getVisibility() == View.VISIBLE) {
      View tvBottomWeChat = vBottomBar.findViewById(R.id.tv_bottom_wechat);
      View tvBottomQQ = vBottomBar.findViewById(R.id.tv_bottom_qq);
      View tvBottomQZone = vBottomBar.findViewById(R.id.tv_bottom_qqzone);
      View tvBottomQuan = vBottomBar.findViewById(R.id.tv_bottom_quan);
      View tvBottomDownload = vBottomBar.findViewById(R.id.tv_bottom_download);

      tvBottomWeChat.setOnClickListener(tabClickListener);
      tvBottomQZone.setOnClickListener(tabClickListener);
      tvBottomQQ.setOnClickListener(tabClickListener);
      tvBottomQuan.setOnClickListener(tabClickListener);
      tvBottomDownload.setOnClickListener(tabClickListener);
    }
  }

  /**
   * The host activity must call this so the QQ SDK result reaches the helper created by the last
   * QQ or QQ Zone share.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (qqShareHelper != null)
      qqShareHelper.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * Sends three reports per click: shareClick with the full tracking map, shareCallback with a
   * shorter map stripped of empty values, and an ActionLogger share event. All read
   * GlobalApplication.share_id, which callers set just before.
   */
  @SuppressWarnings("rawtypes")
  private void reportShare(String shareType) {
    HashMapReplaceNull<String, Object> hmrn;
    // Once blanked here, shareSource stays empty in all three reports for this call.
    if (!"0".equals(utmType) && !"7".equals(utmType))
      shareSource = "";
    // 数据上报，只要点击了都算，不管分享是否成功了
    hmrn = new HashMapReplaceNull();
    hmrn.put("vid", GlobalApplication.share_id);
    hmrn.put("utm_campaign", "client_share");
    hmrn.put("utm_source", "wuyou_android");
    hmrn.put("utm_medium", shareType);
    hmrn.put("utm_type", utmType);
    hmrn.put("lite", liteParam);
    hmrn.put("utm_share", shareSource);
    if (trackInfo != null) {
      hmrn.put("c_module", trackInfo.cModule);
      hmrn.put("c_page", trackInfo.cPage);
      hmrn.put("f_module", trackInfo.fModule);
      hmrn.put("refreshno", trackInfo.refreshNo);
      if (!TextUtils.isEmpty(trackInfo.clientModule))
        hmrn.put("client_module", trackInfo.clientModule);
      hmrn.put("cid", trackInfo.cid);
    }
    if (videoModel != null) {
      hmrn.put("page", videoModel.page);
      hmrn.put("posrank", videoModel.getPosRank());
      hmrn.put("showrank", videoModel.getShowRank());
      hmrn.put("rtoken", videoModel.getRtoken());
      hmrn.put("recinfo", videoModel.getRecinfo());
      hmrn.put("template", videoModel.getTemplate());
      hmrn.put("key", videoModel.keySearch);
      hmrn.put("vid_type", videoModel.getVideo_type());
      hmrn.put("item_type", videoModel.getItem_type());
      hmrn.put("vtype", mapShareType(utmType));
      hmrn.put("vuid", videoModel.getUid());
      hmrn.put("vid_group", videoModel.getVid_group());
    }
    ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getTDLogService().shareClick(hmrn),
            null);
    Map<String, Object> map = new HashMap<>();
    map.put("ac", "share");
    map.put("vid", GlobalApplication.share_id);
    map.put("tid", GlobalApplication.share_tid);
    map.put("utm_campaign", "client_share");
    map.put("utm_source", "wuyou_android");
    map.put("utm_medium", shareType);
    // Uses AppConfig.lastUserId rather than utmType; only the WeChat paths set it to this
    // instance's utmType.
    map.put("utm_type", AppConfig.lastUserId);
    if (videoModel != null) {
      map.put("vtype", mapShareType(utmType));
      map.put("vuid", videoModel.getUid());
    }
    MapUtils.removeEmptyValues(map);
    ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().shareCallback(map),
            new SimpleResponseCallback<Object>() {
              @Override
              public void onSuccess(Object ret, ResponseInfo info) throws Exception {
                // On success share_id and share_tid are cleared two seconds later, so a share
                // started within that window can lose its id.
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    GlobalApplication.share_id = "";
                    GlobalApplication.share_tid = "";
                  }
                }, 2 * 1000);
              }

              @Override
              public void onFailure(String ret, int errorCode) throws Exception {

              }
            });

    // 新日志流
    ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
            .vid(GlobalApplication.share_id)
            .utmMedium(shareType)
            .utmType(utmType)
            .utmShare(shareSource)
            .utmSource("wuyou_android")
            .utmCampaign("client_share");
    if (videoModel != null) {
      builder.recinfo(videoModel.getRecinfo())
              .rtoken(videoModel.getRtoken())
              .vidType(Integer.toString(videoModel.getVid_type()))
              .vuid(videoModel.getUid())
              .key(videoModel.keySearch)
              .itemType(Integer.toString(videoModel.getItem_type()));
    }
    if (trackInfo != null) {
      builder.cid(trackInfo.cid)
              .cPage(trackInfo.cPage)
              .cModule(trackInfo.cModule)
              .fModule(trackInfo.fModule)
              .refreshNo(trackInfo.refreshNo);
    }
    ActionLogger.LogSender.trackShare(builder);
  }

  /**
   * "0" maps to "1", "7" maps to "0", and any other value, including null, maps to "-1".
   */
  private String mapShareType(String utmType) {
    if ("0".equals(utmType)) {
      return "1";
    } else if ("7".equals(utmType)) {
      return "0";
    }
    return "-1";
  }

  /**
   * Skipped when share_id is empty, which happens when no vid was ever given to
   * setShareInfoWithExtra, since callers copy videoId into share_id just before.
   */
  private void reportVideoClick(String utmMedium) {
    if (TextUtils.isEmpty(GlobalApplication.share_id))
      return;
    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull();
    params.put("vid", GlobalApplication.share_id);
    params.put("utm_medium", utmMedium);
    ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().videoClickShare(params),
            null);
  }


}
