/*
 * Lets the user pick a cover frame for a video, lay a styled caption over it, and toggle a
 * playback preview on the same screen. onCreateView reads the video's size and sizes the preview
 * area. It then builds fourteen caption styles and starts asynchronous frame extraction. When
 * extraction completes, the frame paths drive the seek bar, and a strip of thumbnails fills the
 * background bar. switchMode moves between cover mode (static bitmap plus caption overlay) and
 * preview mode (an IjkMediaPlayer on the SurfaceView, optionally muted under looping music), and
 * records the result in currentMode, which the listeners and lifecycle callbacks read.
 * saveCoverBitmap and the cover getters turn the chosen frame, caption and size into the exported
 * result.
 */
package com.bokecc.photovideo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.photovideo.activity.PhotoVideoEditorActivity;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.model.TextStyle;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PhotoCoverFragment extends BaseFragment implements SurfaceHolder.Callback, OnStopPreviewListener {
    @BindView(com.ixdatia.fitness.R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.focus_edt)
    EditText mFocusEdt;
    @BindView(R.id.surfaceview_layout)
    RelativeLayout mSurfaceviewLayout;
    @BindView(R.id.surfaceview_bg)
    View mSurfaceviewBg;
    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.touch_outside)
    LinearLayout mTouchOutside;
    @BindView(R.id.tv_preview)
    TextView mPreview;
    @BindView(R.id.bg_view)
    LinearLayout mBgView;
    @BindView(R.id.surfaceview)
    SurfaceView mSurfaceView;
    @BindView(com.ixdatia.fitness.R.id.iv_cover)
    ImageView mIvCover;
    @BindView(R.id.addtextview_layout)
    AddTextViewLayout mAddTextViewLayout;
    /**
     * Display-oriented video size: swapped from the stream's size when the rotation is 90 or 270,
     * so that width is always the on-screen horizontal extent.
     */
    private int videoWidth;
    private int videoHeight;
    private float rotateAngle;
    private int screenWidth;
    private int screenHeight;
    private DisplayMetrics displayMetrics;
    /**
     * Cache key of the frame the seek bar currently points at; ImageCacheManager maps it to the
     * bitmap that becomes coverBitmap.
     */
    private String currentFramePath;
    /**
     * Bitmap shown in cover mode and saved by saveCoverBitmap; its presence is half of the
     * isCoverReady check and sets the size reported by getCoverWidth/getCoverHeight.
     */
    private Bitmap coverBitmap;
    /**
     * Caption styles, in the order shown by the adapter; an adapter position indexes straight into
     * this list, and the bold flag marks the one selected style.
     */
    private ArrayList<TextStyle> textModels;
    private CoverTextAdapter textAdapter;
    private SurfaceHolder surfaceHolder;
    String logTag = "PhotoCoverFragment";
    /**
     * Tracks the SurfaceHolder lifecycle; it is only updated and logged here, not used to gate
     * playback.
     */
    boolean surfaceDestroyed = true;
    /**
     * Created lazily by startMediaPlayer and released and nulled by showCoverView, onPause and
     * preview restarts, so each preview run gets a fresh player.
     */
    private IjkMediaPlayer ijkPlayer = null;
    /**
     * Index of the selected caption style, -1 for none; used to ignore a repeated tap on the same
     * style.
     */
    private int selectedTextIndex = -1;

    private MediaMetadataRetriever metadataRetriever;
    private String videoPath;
    private String coverText = "";
    private MediaPlayer musicPlayer;
    /**
     * Filled only when extraction finishes with at least one frame; seek bar progress N maps to
     * framePaths.get(N).
     */
    private ArrayList<String> framePaths = new ArrayList<>();

    public static String MODE_COVER = "cover";
    public static String MODE_PREVIEW = "preview";
    /**
     * Starts empty, so it matches neither mode until switchMode first runs; onResume treats that
     * empty state like preview.
     */
    private String currentMode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The video path must be in the arguments; everything else in the fragment reads this
        // path.
        videoPath = getArguments().getString("videoPath");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_photo_cover, container, false);
        ButterKnife.bind(this, root);
        try {
            metadataRetriever = new MediaMetadataRetriever();
            // The retriever is opened here only so it can be released in onDestroyView; failure to
            // open it is logged and ignored.
            metadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TDMediaInfo mediaInfo = new TDMediaInfo(videoPath);
        // When prepare fails, the size fields stay 0, and the later preview and thumbnail sizing
        // divides by them.
        if (mediaInfo.prepare()) {
            videoWidth = mediaInfo.vWidth;
            videoHeight = mediaInfo.vHeight;
            rotateAngle = mediaInfo.vRotateAngle;
            // Swaps the sides for portrait rotation, e.g. a 1920x1080 stream rotated 90 becomes
            // videoWidth 1080, videoHeight 1920.
            if (rotateAngle == 90 || rotateAngle == 270) {
                videoWidth = mediaInfo.vHeight;
                videoHeight = mediaInfo.vWidth;
            }
            AppLogger.debug(logTag, "onCreate: -- dstPath  mInfo = " + mediaInfo.toString());
        }

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Shows a thumbnail straight away, before extracted frames are available.
        ImageLoader.showVideoThumbnail(getHostActivity(), videoPath, mIvCover, R.drawable.default_pic_small);
        // framePaths is still empty here, so this first call only installs the seek bar and
        // preview listeners; onCompleted calls it again once frames exist.
        initPreviewControls();
        adjustSeekBarPadding();
        // Must run before initAddTextViews, because that method reads the overlay layout params
        // that this call sets to the preview size.
        initSurfaceView();
        initAddTextViews();

        /*提取视频关键帧*/
        extractVideoFrames(videoPath);
        return root;
    }

    /**
     * Wires the seek bar to the extracted frames and the preview button to mode toggling; on a
     * repeat call it resets to frame 0 and replaces the listeners.
     */
    private void initPreviewControls() {
        if (framePaths != null && framePaths.size() > 0) {
            // Maximum is the last index, e.g. 30 frames give a range of 0..29, so progress is
            // always a valid list index.
            mSeekbar.setMax(framePaths.size() - 1);
            mSeekbar.setProgress(0);
            currentFramePath = framePaths.get(0);
            coverBitmap = ImageCacheManager.getInstance().getBitmap(framePaths.get(0));
            mIvCover.setImageBitmap(coverBitmap);
            // Keeps the cover hidden when frames arrive mid-preview, so playback is not covered.
            if (!MODE_PREVIEW.equals(currentMode)) {
                mIvCover.setVisibility(View.VISIBLE);
            }
        }
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Guards against progress beyond the list while framePaths is being refilled.
                if (progress < framePaths.size()) {
                    currentFramePath = framePaths.get(progress);
                    try {
                        Long.valueOf(currentFramePath);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Dragging the bar always returns to cover mode, which stops any running
                    // preview before the frame is shown.
                    if (!MODE_COVER.equals(currentMode)) {
                        switchMode(MODE_COVER);
                    }
                    // Only swaps the image when the cache still holds the bitmap; otherwise the
                    // previous cover stays visible.
                    if (ImageCacheManager.getInstance().getBitmap(currentFramePath) != null) {
                        coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFramePath);
                        mIvCover.setImageBitmap(coverBitmap);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!MODE_COVER.equals(currentMode)) {
                    switchMode(MODE_COVER);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Toggles: from cover it starts preview; from preview or the initial empty mode it returns
        // to cover.
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MODE_COVER.equals(currentMode)) {
                    switchMode(MODE_PREVIEW);
                } else {
                    switchMode(MODE_COVER);
                }
            }
        });
    }

    /**
     * Builds the caption style list from the overlay's layout size, attaches the overlay touch
     * callback, and binds the horizontal style picker.
     */
    private void initAddTextViews() {
        ViewGroup.LayoutParams params = mAddTextViewLayout.getLayoutParams();
        Log.e(logTag, "initAddTextView: Xlong  -- parames  = " + params.width + "," + params.height);
        // These are the preview dimensions set by initSurfaceView, e.g. 800x1408, not measured
        // view sizes.
        int surfaceHeight = params.height;
        int surfaceWidth = params.width;
        int textWidth, textHeight;
        textModels = new ArrayList<>();
        TextStyle textModel1 = new TextStyle();
        // The value given to setLineSpacing is the drawable the adapter loads as this style's
        // picker thumbnail (read back through getLineSpacing).
        textModel1.setLineSpacing(R.drawable.addtext_new1);
        textModel1.setLetterSpacing(R.drawable.addtext_new1_select);
        textModel1.setBold(false);
        textModel1.setStrokeColor(R.color.white);
        textModel1.setTextSize(16);
        textModel1.setTextColor(R.drawable.addtext_new1_bg);
        textModel1.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel1.setPadding(20, 0, 20, 0);
        textModel1.setTypeface(Typeface.DEFAULT_BOLD);
        // The horizontal offset centres the style's background drawable in the overlay: e.g. an
        // overlay 800 wide and a background 500 wide give (800-500)/2 = 150; a background wider
        // than the overlay clamps to 0.
        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_new1_bg).getWidth();
        int offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        // Top-quarter vertical placement, e.g. 1408/4 = 352 for the preview height above.
        textModel1.setOffset(offsetX, surfaceHeight / 4);
        textModel1.setVisible(false);

        TextStyle textModel2 = new TextStyle();
        textModel2.setLineSpacing(R.drawable.addtext_new2);
        textModel2.setLetterSpacing(R.drawable.addtext_new2_select);
        textModel2.setBold(false);
        textModel2.setStrokeColor(R.color.white);

        textModel2.setTextColor(R.drawable.addtext_new3_bg);
        textModel2.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel2.setPadding(20, 0, 0, 5);
        textModel2.setPadding(0, 0, 40 + 2, 0);
        textModel2.setTypeface(Typeface.DEFAULT_BOLD);
        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_new3_bg).getWidth();
        offsetX = (surfaceWidth - textWidth) / 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel2.setOffset(offsetX, surfaceHeight / 4);
        textModel2.setVisible(false);

        TextStyle textModel3 = new TextStyle();
        textModel3.setLineSpacing(R.drawable.addtext_new3);
        textModel3.setLetterSpacing(R.drawable.addtext_new3_select);
        textModel3.setBold(false);
        textModel3.setStrokeColor(R.color.white);
        textModel3.setTextColor(R.drawable.addtext_new2_bg);
        textModel3.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel3.setPadding(20, 0, 20, 0);
        textModel3.setTypeface(Typeface.DEFAULT_BOLD);
        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_new2_bg).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel3.setOffset(offsetX, surfaceHeight / 4);
        textModel3.setVisible(false);

        TextStyle textModel4 = new TextStyle();
        textModel4.setLineSpacing(R.drawable.addtext_new4);
        textModel4.setLetterSpacing(R.drawable.addtext_new4_select);
        textModel4.setBold(false);
        textModel4.setStrokeColor(R.color.black);
        textModel4.setTextSize(25);

        textModel4.setTextColor(R.drawable.addtext_new4_bg);
        textModel4.setStrokeWidth(R.drawable.edittext_cursor_black);
        textModel4.setPadding(0, 10, 0, 0);
        textModel4.setTypeface(Typeface.DEFAULT_BOLD);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_new4_bg).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel4.setOffset(offsetX, surfaceHeight / 4);
        textModel4.setVisible(false);

        TextStyle textModel5 = new TextStyle();
        textModel5.setLineSpacing(R.drawable.addtext_cw);
        textModel5.setLetterSpacing(R.drawable.addtext_cw_select);
        textModel5.setBold(false);
        textModel5.setStrokeColor(R.color.white);
        textModel5.setTextColor(R.drawable.addtext_bg_color);
        textModel5.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel5.setPadding(20, 0, 20, 0);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_color).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        // This style and most of the later ones sit at half the overlay height rather than a
        // quarter.
        textModel5.setOffset(offsetX, surfaceHeight / 2);
        textModel5.setVisible(false);

        TextStyle textModel6 = new TextStyle();
        textModel6.setLineSpacing(R.drawable.addtext_ww);
        textModel6.setLetterSpacing(R.drawable.addtext_ww_select);
        textModel6.setBold(false);
        textModel6.setStrokeColor(R.color.white);
        textModel6.setTextColor(-1);
        textModel6.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel6.setPadding(20, 12, 25, 13);
        // Pinned to the left edge rather than centred.
        textModel6.setOffset(0, surfaceHeight / 2);
        textModel6.setTypeface(Typeface.DEFAULT_BOLD);


        TextStyle textModel7 = new TextStyle();
        textModel7.setLineSpacing(R.drawable.addtext_rw);
        textModel7.setLetterSpacing(R.drawable.addtext_rw_select);
        textModel7.setBold(false);
        textModel7.setStrokeColor(R.color.white);
        textModel7.setTextColor(R.drawable.addtext_bg_red);
        textModel7.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel7.setShadowRadius(1);
        textModel7.setPadding(12, 20, 13, 25);

        // Placed three quarters across and 20 from the top, without the centring and clamp used by
        // the other styles.
        textModel7.setOffset(surfaceWidth * 3 / 4, 20);
        textModel7.setVisible(false);
        // For this style the text field holds a font file name, which is looked up under the fonts
        // directory.
        textModel7.setText("typeface_kaiti.ttf");
        // A font file already on disk is loaded now; if it is missing or fails to load, the
        // typeface stays null and applyTextStyles downloads the font when the style is picked.
        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoFontsDir() + textModel7.getText())) {
            try {
                textModel7.setTypeface(Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textModel7.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                textModel7.setTypeface(null);
            }
        } else {
            textModel7.setTypeface(null);
        }

        TextStyle textModel8 = new TextStyle();
        textModel8.setLineSpacing(R.drawable.addtext_wr);
        textModel8.setLetterSpacing(R.drawable.addtext_wr_select);
        textModel8.setBold(false);
        textModel8.setStrokeColor(R.color.red);
        textModel8.setTextColor(R.drawable.addtext_bg_white);
        textModel8.setStrokeWidth(R.drawable.edittext_cursor_red);
        textModel8.setPadding(20, 12, 25, 13);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_white).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel8.setOffset(offsetX, surfaceHeight / 2);
        textModel8.setText("typeface_kaiti.ttf");
        textModel8.setVisible(false);
        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoFontsDir() + textModel8.getText())) {
            try {
                textModel8.setTypeface(Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textModel8.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                textModel8.setTypeface(null);
            }
        } else {
            textModel8.setTypeface(null);
        }


        TextStyle textModel9 = new TextStyle();
        textModel9.setLineSpacing(R.drawable.addtext_window);
        textModel9.setLetterSpacing(R.drawable.addtext_window_select);
        textModel9.setBold(false);
        textModel9.setStrokeColor(R.color.c_580000);
        textModel9.setTextColor(R.drawable.addtext_bg_window);
        textModel9.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel9.setPadding(20, 0, 20, 0);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_window).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel9.setOffset(offsetX, surfaceHeight / 2);
        textModel9.setVisible(false);

        TextStyle textModel10 = new TextStyle();
        textModel10.setLineSpacing(R.drawable.addtext_gw);
        textModel10.setLetterSpacing(R.drawable.addtext_gw_select);
        textModel10.setBold(false);
        textModel10.setStrokeColor(R.color.white);
        textModel10.setTextColor(R.drawable.addtext_bg_gw);
        textModel10.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel10.setPadding(20, 0, 20, 0);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_gw).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel10.setOffset(offsetX, surfaceHeight / 2);
        textModel10.setVisible(false);

        TextStyle textModel11 = new TextStyle();
        textModel11.setLineSpacing(R.drawable.addtext_bubble);
        textModel11.setLetterSpacing(R.drawable.addtext_bubble_select);
        textModel11.setBold(false);
        textModel11.setStrokeColor(R.color.c_333333);
        textModel11.setTextColor(R.drawable.addtext_bg_bubble);
        textModel11.setStrokeWidth(R.drawable.edittext_cursor_black);
        textModel11.setPadding(20, 0, 20, 15);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_bubble).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel11.setOffset(offsetX, surfaceHeight / 2);
        textModel11.setVisible(false);

        TextStyle textModel12 = new TextStyle();
        textModel12.setLineSpacing(R.drawable.addtext_bw);
        textModel12.setLetterSpacing(R.drawable.addtext_bw_select);
        textModel12.setBold(false);
        textModel12.setStrokeColor(R.color.white);
        textModel12.setTextColor(R.drawable.addtext_bg_bw);
        textModel12.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel12.setPadding(20, 0, 20, 0);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_bw).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel12.setOffset(offsetX, surfaceHeight / 2);
        textModel12.setVisible(false);
        textModel12.setText("typeface_kaiti.ttf");


        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoFontsDir() + textModel12.getText())) {
            try {
                textModel12.setTypeface(Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textModel12.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                textModel12.setTypeface(null);
            }
        } else {
            textModel12.setTypeface(null);
        }


        TextStyle textModel13 = new TextStyle();
        textModel13.setLineSpacing(R.drawable.addtext_rtf);
        textModel13.setLetterSpacing(R.drawable.addtext_rtf_select);
        textModel13.setBold(false);
        textModel13.setStrokeColor(R.color.c_f8e71c);
        textModel13.setTextColor(R.drawable.addtext_bg_rtf);
        textModel13.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel13.setPadding(20, 0, 20, 16);

        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_rtf).getWidth();
        offsetX = surfaceWidth - textWidth;
        offsetX /= 2;
        if (offsetX < 0)
            offsetX = 0;
        textModel13.setOffset(offsetX, surfaceHeight / 2);
        textModel13.setVisible(false);
        textModel13.setText("typeface_kaiti.ttf");

        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoFontsDir() + textModel13.getText())) {
            try {
                textModel13.setTypeface(Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textModel13.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                textModel13.setTypeface(null);
            }
        } else {
            textModel13.setTypeface(null);
        }

        TextStyle textModel14 = new TextStyle();
        textModel14.setLineSpacing(R.drawable.addtext_shz);
        textModel14.setLetterSpacing(R.drawable.addtext_shz_select);
        textModel14.setBold(false);
        textModel14.setStrokeColor(R.color.white);
        textModel14.setTextColor(R.drawable.addtext_bg_shz);
        textModel14.setStrokeWidth(R.drawable.edittext_cursor_white);
        textModel14.setShadowRadius(1);
        textModel14.setPadding(18, 60, 18, 25);
        textWidth = BitmapFactory.decodeResource(getResources(), R.drawable.addtext_bg_shz).getWidth();

        // Right-aligned with a 15 pixel inset from the overlay's right edge; unlike the centred
        // styles this offset is not clamped at 0.
        textModel14.setOffset((surfaceWidth - textWidth) - 15, 20);

        textModel14.setVisible(false);
        textModel14.setText("typeface_kaiti.ttf");
        if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoFontsDir() + textModel14.getText())) {
            try {
                textModel14.setTypeface(Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textModel14.getText()));
            } catch (Exception e) {
                e.printStackTrace();
                textModel14.setTypeface(null);
            }
        } else {
            textModel14.setTypeface(null);
        }

        // List order sets the picker order and the meaning of each adapter position; it differs
        // from the construction order.
        textModels.add(textModel1);
        textModels.add(textModel3);
        textModels.add(textModel2);
        textModels.add(textModel4);
        textModels.add(textModel6);
        textModels.add(textModel9);
        textModels.add(textModel5);
        textModels.add(textModel8);
        textModels.add(textModel10);
        textModels.add(textModel11);
        textModels.add(textModel7);
        textModels.add(textModel12);
        textModels.add(textModel13);
        textModels.add(textModel14);
        mAddTextViewLayout.setMyAddTextViewTouchCallBack(touchCallback);
        textAdapter = new CoverTextAdapter(getHostActivity(), textModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(textAdapter);

        textAdapter.setOnItemClickListener(new CoverTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Styles cannot be applied until the first frame bitmap exists and the seek bar
                // has been shown by onCompleted.
                if (!isCoverReady()) {
                    ToastUtil.getInstance().showToast5("正在准备封面，请稍后...");
                    return;
                }
                // A style tap leaves preview, since captions are edited over the static cover.
                if (MODE_COVER != currentMode) {
                    switchMode(MODE_COVER);
                    if (ImageCacheManager.getInstance().getBitmap(currentFramePath) != null) {
                        coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFramePath);
                        mIvCover.setImageBitmap(coverBitmap);
                    }
                }
                // Returns early on a repeat tap so the same caption is not added twice;
                // onTextEmpty resets the index so the style can be chosen again.
                if (selectedTextIndex == position)
                    return;
                selectedTextIndex = position;
                // Clears every bold flag, then sets it on the tapped style alone, so exactly one
                // style is marked for applyTextStyles and the adapter.
                for (int i = 0; i < textModels.size(); i++) {
                    textModels.get(i).setBold(false);
                }
                textModels.get(position).setBold(true);
                applyTextStyles();
                // Refreshes every row so both the old and the new selection redraw their margins.
                textAdapter.notifyDataSetChanged();
            }
        });
    }

    private AddTextViewLayout.TouchCallback touchCallback = new AddTextViewLayout.TouchCallback() {
        @Override
        public void onTouchUp() {
        }

        @Override
        public void onSwipe(int position) {
        }

        // When the user empties the caption, the selection is cleared so the picker shows nothing
        // chosen; applyTextStyles then adds nothing because no style is bold.
        @Override
        public void onTextEmpty() {
            for (int i = 0; i < textModels.size(); i++) {
                textModels.get(i).setBold(false);
            }
            selectedTextIndex = -1;
            applyTextStyles();
        }

        @Override
        public void onTextMoved(TextView mEditText) {

        }
    };

    /**
     * Called when the host asks preview to stop: returns to cover mode showing the current frame,
     * and stops music in every case.
     */
    @Override
    public void onStopPreview(Signal signal) {
        Log.d(logTag, "onStopPreview: ------------" + signal);
        if (MODE_COVER != currentMode) {
            switchMode(MODE_COVER);
            if (ImageCacheManager.getInstance().getBitmap(currentFramePath) != null) {
                coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFramePath);
                mIvCover.setImageBitmap(coverBitmap);
            }
        }
        stopMusic();
    }

    /**
     * Starts asynchronous extraction of preNum frames; it fills the background strip with evenly
     * spaced thumbnails as they arrive, and publishes the full list and timing event when done.
     */
    private void extractVideoFrames(String mVideoPath) {
        final long startTime = System.currentTimeMillis();
        final ArrayList<String> frames = new ArrayList<>();

        // Extraction count: 20 frames, or 30 on API 23 and above.
        int preNum = 20;
        if (Build.VERSION.SDK_INT >= 23)
            preNum = 30;

        mBgView.removeAllViews();
        // Strip geometry: the strip spans the screen width minus 45dp, tiles are 60dp tall, and
        // each tile keeps the video's aspect ratio.
        final float width = screenWidth - CommonUtils.dpToPx(getActivity(), 45);
        final float height = CommonUtils.dpToPx(getActivity(), 60);
        final float picWidth = (float) videoWidth * height / videoHeight;
        final int itemNum;
        // itemNum is the number of tiles needed to cover the strip, rounded up. E.g. a 945px strip
        // with a 1080x1920 video at 180px tiles gives picWidth 101.25, so 9.33 rounds up to 10
        // tiles.
        if (width % picWidth == 0)
            itemNum = (int) (width / picWidth);
        else
            itemNum = (int) (width / picWidth) + 1;
        // Adds one thumbnail for every stepNum frames; with preNum 30 and 10 tiles that is every
        // 3rd frame, and never less than every frame.
        final int stepNum = Math.max((preNum / itemNum), 1);
        TinyVideoCoverUtils.extractCoverBitmaps(getHostActivity(), mVideoPath, frames, preNum, new TinyVideoCoverUtils.CoverFrameListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                Log.e(logTag, "onExtractVideoFrame: ------ ");
                // frames.size() is read when the callback fires, and the size-1 branch reads
                // frames.get(0); both rely on the extractor appending each path to frames before
                // calling onBitmap.
                if (frames.size() % stepNum == 0) {
                    Bitmap thumb = BitmapUtils.resizeBitmap(bitmap, (int) picWidth, (int) height);
                    if (thumb != null) {
                        ImageView iv = new ImageView(getActivity());
                        iv.setImageBitmap(thumb);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mBgView.addView(iv);
                    }
                }
                // The first extracted frame becomes the provisional cover, which can make
                // isCoverReady true once the seek bar is shown.
                if (frames.size() == 1) {
                    currentFramePath = frames.get(0);
                    coverBitmap = bitmap;
                }
            }

            @Override
            public void onCompleted() {
                Log.e(logTag, "onExtractVideoFrameCompletedListener: ------");
                HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                params.put("event_id", "e_album_frontpage");//相册_提取封面耗时统计
                // The seek bar is shown only when at least one frame was produced; the event
                // records the elapsed milliseconds, or -1 when there are no frames.
                if (frames.size() > 0) {
                    framePaths.clear();
                    framePaths.addAll(frames);
                    mSeekbar.setVisibility(View.VISIBLE);
                    initPreviewControls();
                    params.put("p_ms", System.currentTimeMillis() - startTime);//时间差
                } else {
                    params.put("p_ms", -1);
                }
                EventLog.sendEvent(params);
            }
        });
    }

    /**
     * Zeroes the left and right padding so the thumb's track lines up with the thumbnail strip
     * edges, keeping the top and bottom padding.
     */
    private void adjustSeekBarPadding() {
        mSeekbar.setPadding(0, mSeekbar.getPaddingTop(), 0, mSeekbar.getPaddingBottom());
        mSeekbar.requestLayout();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Registers the surface callback and sizes the preview, overlay and background views to the
     * video aspect ratio within the space left by the other controls.
     */
    private void initSurfaceView() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Available height is the screen minus 242dp and the navigation bar, e.g. 2160 - 242*3 =
        // 1434 px on a density-3 screen without a navigation bar.
        int maxHeight = dm.heightPixels - (int) (242 * dm.density);
        if (ScreenUtils.hasNavigationBar(getHostActivity())) {
            maxHeight -= ScreenUtils.getNavigationBarHeight((Context) getHostActivity());
        }
        int previewWidth, previewHeight;
        // maxWidth is maxHeight at a 3:4 width:height ratio, e.g. 1434 gives 1075.
        int maxWidth = (int) (maxHeight * 1.0f / 1.3333334f);
        int topMargin = 0;

        // Landscape fills maxWidth, portrait fills maxHeight, and square uses maxWidth for both
        // sides. E.g. a 1080x1920 video with maxHeight 1434 gives width 1080*1434/1920 = 806.
        if (videoHeight < videoWidth) {
            previewWidth = maxWidth;
            previewHeight = videoHeight * maxWidth / videoWidth;
        } else if (videoHeight > videoWidth) {
            previewWidth = videoWidth * maxHeight / videoHeight;
            previewHeight = maxHeight;
        } else {
            previewWidth = previewHeight = maxWidth;
        }
        AppLogger.debug(logTag, "initSurfaceView: -- maxHeight " + maxHeight + "   maxWidth = " + maxWidth + "   previewW = " + previewWidth + "  previewH = " + previewHeight + "  topMargin = " + topMargin);
        // 尺寸对齐到 32 的倍数
        int h = previewHeight / 32;
        // Integer division floors both sides to a multiple of 32, e.g. 806x1434 becomes 800x1408.
        int w = previewWidth / 32;
        previewHeight = h * 32;
        previewWidth = w * 32;
        // The height lost to rounding is split evenly above and below, e.g. (1434-1408)/2 = 13 px
        // top margin.
        if (previewHeight != maxHeight) {
            topMargin = (maxHeight - previewHeight) / 2;
        }
        AppLogger.debug(logTag, "initSurfaceView: ----new size ---previewW = " + previewWidth + "   previewH = " + previewHeight);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mSurfaceviewLayout.getLayoutParams();
        lp1.width = previewWidth;
        lp1.height = previewHeight;
        lp1.topMargin = topMargin;
        mSurfaceviewLayout.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mAddTextViewLayout.getLayoutParams();
        lp2.width = previewWidth;
        lp2.height = previewHeight;
        lp2.topMargin = topMargin;
        mAddTextViewLayout.setLayoutParams(lp2);

        // The background view takes the preview width but the full available height, so it fills
        // the margins left by rounding.
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mSurfaceviewBg.getLayoutParams();
        lp4.width = previewWidth;
        lp4.height = maxHeight;
        mSurfaceviewBg.setLayoutParams(lp4);
        mSurfaceviewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {// 视图布局完成后，会回调此方法
                        // Removed on the first call so the preview button is positioned once,
                        // after real window coordinates exist.
                        mSurfaceviewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int[] location = new int[2];// 元素的坐标
                        mSurfaceviewLayout.getLocationInWindow(location);// 获取在窗口内的坐标
                        Log.e(logTag, "onGlobalLayout: ---local: " + location[0] + "*" + location[1]);

                        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mSurfaceviewLayout.getLayoutParams();
                        Log.e(logTag, "onGlobalLayout: ---WH: " + lp1.width + "*" + lp1.height);

                        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
                        // Places the preview button 17dp in from the surface's left edge and 17dp
                        // above its bottom.
                        lp2.leftMargin = location[0] + CommonUtils.dpToPx(getHostActivity(), 17);
                        lp2.topMargin = lp1.height - CommonUtils.dpToPx(getHostActivity(), 17);
                        mPreview.setLayoutParams(lp2);
                    }
                });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(logTag, "surfaceCreated: --- " + surfaceDestroyed);
        surfaceDestroyed = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceDestroyed = true;
        Log.d(logTag, "surfaceDestroyed: ");
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Rebuilds playback of the given path on the SurfaceView; an empty path does nothing. Start,
     * overlay hiding and music handling happen in onPrepared once asynchronous preparation
     * finishes.
     */
    private void startMediaPlayer(String mPath) {
        if (!TextUtils.isEmpty(mPath)) {
            if (ijkPlayer == null) {
                ijkPlayer = new IjkMediaPlayer();
            }
            if (mSurfaceView.getVisibility() == View.GONE) {
                Log.d(logTag, "startMediaPlayer: --1------");
                mSurfaceView.setVisibility(View.VISIBLE);
            }
            try {
                // reset lets a reused player take a new data source; setDisplay binds output to
                // the fragment's surface.
                ijkPlayer.reset();
                Log.d(logTag, "startMediaPlayer: -2-----------" + surfaceDestroyed);
                ijkPlayer.setDisplay(surfaceHolder);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
                ijkPlayer.setDataSource(mPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    Log.d(logTag, "onPrepared: ------");
                    ijkPlayer.start();
                    // The cover and caption are hidden 200ms after playback starts, so the first
                    // video frame is drawn before the static image disappears.
                    mIvCover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAddTextViewLayout.setVisibility(View.GONE);
                            mIvCover.setVisibility(View.GONE);
                        }
                    }, 200);
                    // When the editor activity has a chosen track, the video is muted and the
                    // music plays: a player that is already playing restarts from 0, otherwise
                    // playMusic starts one.
                    if (getEditorActivity().mTinyMp3ItemModel != null) {
                        ijkPlayer.setVolume(0.0f, 0.0f);
                        if (musicPlayer != null && musicPlayer.isPlaying()) {
                            musicPlayer.seekTo(0);
                            musicPlayer.setVolume(1.0f, 1.0f);
                            musicPlayer.start();
                        } else {
                            playMusic(1, getEditorActivity().mTinyMp3ItemModel);
                        }
                    } else {
                        ijkPlayer.setVolume(1.0f, 1.0f);
                    }
                }
            });
            ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    // When the video ends, the fragment falls back to cover mode, which releases
                    // the player.
                    switchMode(MODE_COVER);
                }
            });
            ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    AppLogger.debug(logTag, "onError: ----- ");
                    return false;
                }
            });
            try {
                ijkPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping outside the caption drops its focus; saveCoverBitmap also calls this before
     * rendering.
     */
    @OnClick(R.id.touch_outside)
    public void onOutSideClick() {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAddTextViewLayout.clearFocus();

            }
        });
    }

    /**
     * Single entry for mode changes. Cover mutes both players, shows the cover bitmap and releases
     * playback through showCoverView; preview starts a fresh player. currentMode takes the
     * argument whatever its value.
     */
    public void switchMode(String mode) {
        if (MODE_COVER.equals(mode)) {
            if (ijkPlayer != null) {
                ijkPlayer.setVolume(0, 0);
            }
            if (musicPlayer != null) {
                musicPlayer.setVolume(0, 0);
            }
            // With no cover chosen yet, the first cached frame is shown when one exists.
            if (coverBitmap == null) {
                if (framePaths.size() > 0) {
                    coverBitmap = ImageCacheManager.getInstance().getBitmap(framePaths.get(0));
                }
            }
            mIvCover.setImageBitmap(coverBitmap);
            showCoverView();
            mPreview.setText("预览");
            mPreview.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_video_play_32), null, null, null);
        } else if (MODE_PREVIEW.equals(mode)) {
            if (mSurfaceView.getVisibility() == View.GONE) {
                mSurfaceView.setVisibility(View.VISIBLE);
            }
            // A player that is still playing is torn down before startMediaPlayer, which then
            // creates a new one.
            if (ijkPlayer != null) {
                if (ijkPlayer.isPlaying()) {
                    ijkPlayer.stop();
                    ijkPlayer.setDisplay(null);
                    ijkPlayer.release();
                    ijkPlayer = null;
                }
            }
            startMediaPlayer(videoPath);
            mPreview.setText("退出预览");
            mPreview.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_video_pause), null, null, null);
        }
        currentMode = mode;
    }

    /**
     * For each style marked bold (after a tap, only one), it adds a caption to the overlay. If the
     * style names a font whose typeface is not loaded, the font is loaded from disk when present;
     * otherwise it is downloaded, and the caption is added when the download finishes.
     */
    private void applyTextStyles() {
        for (int i = 0; i < textModels.size(); i++) {
            if (!textModels.get(i).isBold()) {
                continue;
            }
            if (textModels.get(i).getTypeface() == null && !TextUtils.isEmpty(textModels.get(i).getText())) {
                if (FileUtils2.isFileExistsSafely(FileUtils2.getTinyVideoFontsDir() + textModels.get(i).getText())) {
                    try {
                        textModels.get(i).setTypeface(Typeface.createFromFile(FileUtils2.getTinyVideoFontsDir() + textModels.get(i).getText()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        textModels.get(i).setTypeface(null);
                    }
                    // If loading from the file fails, the caption is still added with a null
                    // typeface.
                    mAddTextViewLayout.addTextFromModel(null, "", textModels.get(i));
                } else {
                    downloadFont(textModels.get(i), true);
                }
            } else {
                mAddTextViewLayout.addTextFromModel(null, "", textModels.get(i));

            }
        }
    }

    /**
     * Queues a download of the style's font file into the fonts directory. An empty name or no
     * network ends it early, the latter with a toast. Any earlier task for the same URL or an
     * equal task is deleted first, so a fresh task is always started.
     */
    private void downloadFont(TextStyle text, boolean showDialog) {
        if (text == null || TextUtils.isEmpty(text.getText())) {
            return;
        }
        if (!NetWorkHelper.isNetworkAvailable(getActivity())) {
            ToastUtil.getInstance().showToast4(getString(R.string.network_error_please_check), Toast.LENGTH_SHORT);
            return;
        }
        // The remote path is the web host plus /font/ plus the file name held in the style's text.
        String pathUrl = TextFormatUtils.addWebHost("/font/" + text.getText());
        String savePath = FileUtils2.getTinyVideoFontsDir();
        String fileName = text.getText();

        DownloadTask downloadTask1 = DownloadManager.getInstance(getActivity()).getTaskByUrl(pathUrl);
        if (downloadTask1 != null) {
            DownloadManager.getInstance(getActivity()).deleteTask(downloadTask1);
        }
        DownloadTask downloadTask = new DownloadTask(pathUrl, savePath,
                fileName, fileName, null, "", "");
        if (DownloadManager.getInstance(getActivity()).hasTask(downloadTask)) {
            DownloadManager.getInstance(getActivity()).deleteTask(downloadTask);
        }
        DownloadManager.getInstance(getActivity()).addTask(downloadTask, true);
        startFontDownload(downloadTask, text, showDialog);
    }

    public void startFontDownload(final DownloadTask downloadTask, TextStyle textModel, boolean showDialog) {
        FontDownloadCallback callback = new FontDownloadCallback(downloadTask, textModel, showDialog);
        DownloadManager.getInstance(getActivity()).startDownload(downloadTask, callback);
    }

    /**
     * Download listener that mirrors progress into the task's state and a progress dialog. On
     * success it loads the typeface into the style and adds the caption; dialog and view work is
     * posted with runOnUiThread.
     */
    class FontDownloadCallback implements DownloadListener2 {
        private DownloadTask downloadTask;
        private TextStyle textModel;
        private boolean showProgress;

        public FontDownloadCallback(DownloadTask downloadTask, TextStyle textModel, boolean showProgress) {
            this.downloadTask = downloadTask;
            this.textModel = textModel;
            this.showProgress = showProgress;
        }

        @Override
        public void onDownloadFinish(final String path) {
            AppLogger.debug(logTag, "onDownloadFinish");
            this.downloadTask.setState(DownloadState.FINISHED);
            this.downloadTask.setDownloadedSize(this.downloadTask.getTotalSize());
            this.downloadTask.setProgress(100);
            // The file path is the save directory concatenated with the file name, the same
            // location applyTextStyles checks.
            File fontFile = new File(downloadTask.getSavePath() + downloadTask.getFileName());
            if (fontFile.exists()) {
                textModel.setTypeface(Typeface.createFromFile(fontFile));
            }
            // The caption is added only when showProgress is set; applyTextStyles always passes
            // true.
            if (showProgress) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getHostActivity()).progressDialogHide();
                        mAddTextViewLayout.addTextFromModel(null, "", textModel);
                    }
                });
            }
        }

        @Override
        public void onDownloadStart() {
            this.downloadTask.setState(DownloadState.INITIALIZE);
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        ((BaseActivity) getHostActivity()).progressDialogShow("0%");
                    }
                }
            });
        }

        @Override
        public void onDownloadPause() {
            AppLogger.debug(logTag, "onDownloadPause");
            this.downloadTask.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            AppLogger.debug(logTag, "onDownloadStop");
            this.downloadTask.setState(DownloadState.PAUSE);
            hideProgressDialog();
        }

        @Override
        public void onDownloadFail() {
            AppLogger.debug(logTag, "onDownloadFail");
            this.downloadTask.setState(DownloadState.FAILED);
            hideProgressDialog();
        }

        private void hideProgressDialog() {
            if (showProgress) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getHostActivity()).progressDialogHide();
                    }
                });
            }
        }

        @Override
        public void onDownloadProgress(final long downloaded, final long total, long speed) {
            this.downloadTask.setState(DownloadState.DOWNLOADING);
            this.downloadTask.setDownloadedSize(downloaded);
            this.downloadTask.setTotalSize(total);
            // Integer percent, e.g. 512 of 2048 bytes gives 100*512/2048 = 25.
            long percent = 100L * downloaded / total;
            this.downloadTask.setProgress((int) percent);
            this.downloadTask.setSpeed((int) speed);
            AppLogger.error(logTag, "percent : " + percent);
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showProgress) {
                        ((BaseActivity) getHostActivity()).progressDialogShow((int) (downloaded * 100L / total) + "%");
                    }
                }
            });
        }
    }

    /**
     * Writes the cover image for the given draft name and returns its path. The file is deleted
     * first if present. With no captions the plain frame bitmap is saved; otherwise the overlay is
     * merged onto it. A missing bitmap or a failed merge falls back to a video thumbnail.
     */
    public String saveCoverBitmap(String path) {
        Log.d(logTag, "saveCoverBitmap: ----- ");
        onOutSideClick();
        String coverPath = FileUtils2.getHiddenDraftsDir() + path + ".jpg";
        if (FileUtils2.isFileExistsSafely(coverPath)) {
            FileUtils2.deleteFileByPath(coverPath);
        }
        // Uses the frame the seek bar points at, when it is still cached, in place of whatever
        // coverBitmap held.
        if (ImageCacheManager.getInstance().getBitmap(currentFramePath) != null) {
            this.coverBitmap = ImageCacheManager.getInstance().getBitmap(currentFramePath);
        }
        if (mAddTextViewLayout.getViewSize() == 0) {
            coverText = "";
            if (this.coverBitmap != null && !this.coverBitmap.isRecycled()) {
                BitmapUtils.savePngToPath(coverPath, this.coverBitmap);
            } else {
                coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                BitmapUtils.savePngToPath(coverPath, this.coverBitmap);
            }
        } else {
            // The exported caption text is taken from the first edit field in the overlay; with no
            // captions it becomes empty.
            coverText = mAddTextViewLayout.getEdtList().get(0).getText().toString();
            Bitmap coverTextBitmap = BitmapUtils.mergeViewOntoBitmap(getHostActivity(), mAddTextViewLayout, this.coverBitmap);
            if (coverTextBitmap == null || coverTextBitmap.isRecycled()) {
                if (this.coverBitmap != null && !this.coverBitmap.isRecycled()) {
                    BitmapUtils.savePngToPath(coverPath, this.coverBitmap);
                } else {
                    coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    BitmapUtils.savePngToPath(coverPath, this.coverBitmap);
                }
            } else {
                BitmapUtils.savePngToPath(coverPath, coverTextBitmap);
            }
        }
        return coverPath;
    }

    /**
     * Falls back to 720 when no cover bitmap exists or its width is 0; getCoverHeight does the
     * same with 960.
     */
    public int getCoverWidth() {
        int minLevel = 720;
        if (coverBitmap == null || coverBitmap.getWidth() == 0)
            return minLevel;
        return coverBitmap.getWidth();
    }

    public int getCoverHeight() {
        int minLevel = 960;
        if (coverBitmap == null || coverBitmap.getHeight() == 0)
            return minLevel;
        return coverBitmap.getHeight();
    }

    public String getCoverText() {
        return coverText;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private PhotoVideoEditorActivity getEditorActivity() {
        return ((PhotoVideoEditorActivity) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when this fragment is the editor's current page does it restore the mode 200ms
        // later. Cover reapplies cover mode; any other value, including the initial empty mode,
        // starts preview, rebuilding the player that onPause released.
        if (getEditorActivity().currentFragment instanceof PhotoCoverFragment) {
            Log.d(logTag, "onResume: --Xlong-- show CoverFragment !!!");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MODE_COVER.equals(currentMode))
                        switchMode(MODE_COVER);
                    else
                        switchMode(MODE_PREVIEW);
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        Log.d(logTag, "onPause:");
        super.onPause();
        // The player and music are fully released on pause, so switchMode recreates them on
        // resume.
        if (ijkPlayer != null) {
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }
        stopMusic();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            metadataRetriever = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * action: -1 停止，0 暂停，其他值为播放
     */
    public void playMusic(int action, TinyMp3ItemModel tinyMp3ItemModel) {
        // Prefers the local file named after the track in the audio directory and falls back to
        // the track's remote URL. An empty result returns before any action, stop and pause
        // included.
        String musicName = FileUtils2.getTinyVideoAudioDir() + TinyVideoCoverUtils.getMp3FileName(tinyMp3ItemModel);
        String mp3Path = musicName;
        if (!FileUtils2.isFileExistsSafely(mp3Path)) {
            mp3Path = tinyMp3ItemModel.getMp3url();
        }
        if (TextUtils.isEmpty(mp3Path)) {
            return;
        }
        // Action -1 stops and releases the player, and 0 pauses it; any other value (re)starts
        // looping playback.
        try {
            if (action == -1) {
                stopMusic();
                return;
            }
            if (action == 0) {
                if (musicPlayer != null) {
                    musicPlayer.pause();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // A reused player is reset and prepared again; the onPrepared listener attached when
            // it was created starts it.
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.setDataSource(mp3Path);
                musicPlayer.setLooping(true);
                musicPlayer.prepareAsync();
            } else {
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(mp3Path);
                musicPlayer.prepareAsync();
                musicPlayer.setLooping(true);
                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        musicPlayer.start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If music cannot be set up, video sound is turned back on, since onPrepared had muted
            // it for the music.
            if (ijkPlayer != null) {
                ijkPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * Shows the cover and caption overlay, then hides the SurfaceView 100ms later so the cover is
     * drawn over the last video frame. It also releases the video player and stops music.
     */
    private void showCoverView() {
        mIvCover.setVisibility(View.VISIBLE);
        mAddTextViewLayout.setVisibility(View.VISIBLE);
        mSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setVisibility(View.GONE);
            }
        }, 100);
        if (ijkPlayer != null) {
            ijkPlayer.pause();
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }
        stopMusic();
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Horizontal picker over the shared style list: each row shows a style's thumbnail drawable
     * and reports taps by adapter position.
     */
    public static class CoverTextAdapter extends RecyclerView.Adapter {
        String logTag = "CoverTextAdapter";
        Context context;
        List<TextStyle> items;
        OnItemClickListener listener;

        public CoverTextAdapter(Context context, List<TextStyle> items) {
            this.context = context;
            this.items = items;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cover_title, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder itemHolder = (ViewHolder) holder;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemHolder.imageView.getLayoutParams();
            // The selected (bold) style gets no margin and so draws larger than the others, which
            // are inset by 5dp on every side.
            if (items.get(position).isBold()) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5),
                        CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5));
            }
            itemHolder.imageView.setLayoutParams(lp);
            // Loads the drawable id stored through setLineSpacing, with a 0.3 thumbnail pass.
            GlideUtils.displayResourceWithThumbnail(Integer.valueOf(items.get(position).getLineSpacing()), itemHolder.imageView, 0.3f);
            itemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at click time, so the position stays correct
                        // after the list changes.
                        listener.onItemClick(itemHolder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public interface OnItemClickListener {
            void onItemClick(int pos);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * True only after extraction has produced a cover bitmap and onCompleted has shown the seek
     * bar; style taps wait for this.
     */
    public boolean isCoverReady() {
        return coverBitmap != null && mSeekbar.getVisibility() == View.VISIBLE;
    }
}
