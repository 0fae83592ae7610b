/*
 * Lets the user pick a video frame as a cover and lay one text sticker over it, then writes the
 * combined image to a file. setVideoInfo reads the video's size, fits the preview to the screen,
 * builds the sticker list, measures the bottom panel and starts frame extraction; the first frame
 * that arrives becomes coverBitmap. The seek bar then swaps coverBitmap among cached frames, and
 * tapping a sticker places a single StickerTextView in mContentLayout. Confirm merges that layer
 * onto coverBitmap, saves it and reports path, title and bitmap through CoverCallBack.
 * setVideoInfo must run before showCover, because showCover reads screenHeight, isPortrait and
 * coverBottomHeight.
 */
package com.bokecc.record.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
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

import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.StickerTextModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.entry.TDMediaInfo;

import java.util.ArrayList;
import java.util.List;

//视频编辑 设置封面
public class VideoEditorCoverView extends RelativeLayout {
    /**
     * ButterKnife fills these views in init, after the layout is inflated, so they are null before
     * that call.
     */
    @BindView(R.id.bg_view)
    LinearLayout mBgView;
    @BindView(R.id.content_layout)
    RelativeLayout mContentLayout;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.iv_cancel)
    ImageView mIvCancel;
    @BindView(R.id.iv_confirm)
    ImageView mIvConfirm;
    @BindView(R.id.sticker_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * layoutPreview sizes this to the fitted video. showCover and collapseCover scale and move it.
     */
    @BindView(R.id.preview)
    FrameLayout mPreview;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    /**
     * Taps on this area only hide the keyboard.
     */
    @BindView(R.id.touch_outside)
    LinearLayout mTouchOutside;
    @BindView(R.id.rl_seekbar)
    RelativeLayout mRlSeekbar;
    /**
     * Bottom panel that collapseCover slides down by coverBottomHeight.
     */
    @BindView(R.id.ll_cover_bottom)
    LinearLayout mllCoverBottom;


    /**
     * Cast to Activity in hideKeyboard, loadFrames and showTextInput, so the view must be built
     * with an Activity context.
     */
    private Context context;

    String logTag = "";

    private String videoPath;
    /**
     * Base name of the saved cover; saveCover adds ".jpg" to it.
     */
    private String coverFileName;

    /**
     * Stays 0 until measureBottomPanel's posted runnable runs. showCover skips scaling while it is
     * 0.
     */
    private int coverBottomHeight;

    /**
     * Set by the caller. Cancel and confirm animate back with collapseCover when true and call
     * closeCover otherwise.
     */
    private boolean isExpanded;

    private StickerInputDialog inputDialog;

    private StickerAdapter stickerAdapter;

    /**
     * The one sticker shown in mContentLayout. addSticker replaces it and removeSticker sets it to
     * null.
     */
    private StickerTextView currentSticker;

    /**
     * Text item of currentSticker. getTextContent reads its text, and it is cleared together with
     * currentSticker.
     */
    private TextItem currentTextItem;

    /**
     * Index into stickerModels of the highlighted sticker, or -1 when none is highlighted.
     * afterTextChanged uses it to look up the text colour.
     */
    private int selectedStickerIndex = -1;
    /**
     * Index saved by the last saveCover that had a sticker. Cancel uses it to rebuild that
     * sticker, and -1 means no sticker was confirmed.
     */
    private int lastStickerIndex = -1;

    /**
     * The adapter receives this same list, so setSelect changes show up after
     * notifyDataSetChanged.
     */
    private ArrayList<StickerTextModel> stickerModels;
    private TDMediaInfo mediaInfo;

    private int screenWidth;
    private int screenHeight;
    private int previewWidth;
    private int previewHeight;
    /**
     * Gap above a letterboxed preview. It is 0 when the preview fills the screen height.
     */
    private int previewOffsetY;
    /**
     * True when the rotated video is taller than it is wide. Only then does showCover shrink the
     * preview.
     */
    private boolean isPortrait = false;
    /**
     * Cache keys of the extracted frames. The seek bar's progress is an index into this list.
     */
    ArrayList<String> framePaths = new ArrayList<>();
    /**
     * Frame that the sticker is drawn over. While it is null, confirm and sticker taps are refused
     * with a toast.
     */
    private Bitmap coverBitmap;
    private String coverPath;
    /**
     * Sticker text from the last save. addSticker brings it back when a sticker is rebuilt on
     * cancel.
     */
    private String coverTitle = "";

    /**
     * Sticker text equal to this counts as a placeholder: it is drawn in the hint colour, is not
     * copied into the input field, and the sticker is removed on confirm.
     */
    String defaultTitle = ""; // 贴纸默认文本

    CoverCallBack callBack;

    /**
     * Both constructors go through init, which inflates the layout and binds the views.
     */
    public VideoEditorCoverView(Context context) {
        super(context);
        init(context, null);
    }

    public VideoEditorCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflates the layout and binds the views, wires the three click handlers, and hides the cover
     * image and sticker layer until showCover makes them visible.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_cover_view, this);
        ButterKnife.bind(this);
        mIvCancel.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {//判断是否需要revert content_layout
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // With no confirmed sticker, drop whatever was added since opening. Otherwise
                // rebuild the confirmed sticker with isRevert true, which restores coverTitle and
                // does not open the keyboard.
                if (lastStickerIndex == -1) {
                    if (currentSticker != null) {
                        removeSticker(currentSticker);
                    }
                } else {
                    // Restored before addSticker so that later text edits take their colour from
                    // the right model.
                    selectedStickerIndex = lastStickerIndex;
                    addSticker(stickerModels.get(lastStickerIndex), true);
                }
                if (isExpanded) {
                    collapseCover();
                } else {
                    closeCover();
                }
            }
        });
        mIvConfirm.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // No frame has arrived yet, so there is nothing to draw the sticker onto.
                if (coverBitmap == null) {
                    ToastUtil.getInstance().showToast5("正在准备封面，请稍后...");
                    return;
                }
                if (currentSticker != null && currentTextItem != null) {
                    // Turns off controller drawing before the layer is captured, so the saved
                    // image shows only the sticker.
                    currentSticker.setShowDrawController(false);
                    // Blank or placeholder text removes the sticker. saveCover then takes the
                    // branch with no sticker and an empty title.
                    if (TextUtils.isEmpty(getTextContent(currentTextItem).trim()) || defaultTitle.equals(getTextContent(currentTextItem).trim())) {
                        removeSticker(currentSticker);
                    }
                }
                // Must run before the callback, because it sets coverPath and coverTitle.
                saveCover();
                if (callBack != null) {
                    callBack.onCoverConfirmed(coverPath, coverTitle, coverBitmap);
                }
                if (isExpanded) {
                    collapseCover();
                } else {
                    closeCover();
                }
            }
        });
        mTouchOutside.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                hideKeyboard();
            }
        });

        // Removes side padding so the seek bar track spans the full width.
        mSeekbar.setPadding(0, mSeekbar.getPaddingTop(), 0, mSeekbar.getPaddingBottom());
        mSeekbar.requestLayout();

        mIvCover.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the panel in layout, so measureBottomPanel can read a
        // real height.
        mllCoverBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * post defers the read until after a layout pass, when getHeight is no longer 0. In expanded
     * mode the panel is pushed down by its own height, so it starts hidden.
     */
    private void measureBottomPanel() {
        if (null != mllCoverBottom) {
            mllCoverBottom.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mllCoverBottom) {
                        coverBottomHeight = mllCoverBottom.getHeight();
                        if (isExpanded) {
                            mllCoverBottom.setTranslationY(coverBottomHeight);
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the sticker layer at once, then over 300 ms slides the panel down and returns the
     * preview to full size and position. When the preview animation ends, the panel becomes
     * INVISIBLE and onCoverHidden fires.
     */
    public void collapseCover() {
        mContentLayout.setVisibility(GONE);
        mllCoverBottom.animate().translationY(coverBottomHeight).setDuration(300).start();
        mPreview.animate()
                .scaleX(1).scaleY(1)
                .translationY(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mllCoverBottom.setVisibility(View.INVISIBLE);
                        if (callBack != null) {
                            callBack.onCoverHidden();
                        }
                    }
                })
                .start();
        // The cover image is hidden halfway through the 300 ms animation.
        mPreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIvCover != null) {
                    mIvCover.setVisibility(GONE);
                }
            }
        }, 150);
    }

    /**
     * Has no animation; it only notifies the host.
     */
    public void closeCover() {
        callBack.onCoverHidden();
    }


    /**
     * Shows the panel, sticker layer and cover, and shrinks the preview so it fits above the
     * panel.
     */
    public void showCover() {
        mllCoverBottom.setVisibility(VISIBLE);
        mContentLayout.setVisibility(VISIBLE);
        mIvCover.setVisibility(View.VISIBLE);
        // Until the panel has been measured, the preview keeps its full size.
        if (coverBottomHeight > 0) {
            //算出预览窗口需要缩小的比例
            float scaleRatio = isPortrait ? 1.0f - coverBottomHeight * 1.0f / screenHeight : 1.0f;
            // Moving up by half the panel height centres the shrunken preview in the space above
            // the panel. A duration of 0 makes the change instant.
            mPreview.animate()
                    .scaleX(scaleRatio).scaleY(scaleRatio)
                    .translationY(-coverBottomHeight / 2f)
                    .setDuration(0)
                    .setListener(null)
                    .start();
            if (mIvCover != null) {
                mIvCover.setVisibility(VISIBLE);
            }
        }

    }

    private void hideKeyboard() {
        CommonUtils.hideKeyboard((Activity) context);
    }

    /**
     * With an empty path, only the fields are stored. layoutPreview runs before initStickers and
     * loadFrames because addSticker and the thumbnail strip read the preview and screen sizes it
     * sets.
     */
    public void setVideoInfo(String videoPath, String coverFileName, boolean isExpanded) {
        this.videoPath = videoPath;
        this.coverFileName = coverFileName;
        this.isExpanded = isExpanded;
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        mediaInfo = new TDMediaInfo(this.videoPath);
        mediaInfo.prepare();
        layoutPreview();
        initStickers();
        measureBottomPanel();
        loadFrames(videoPath);
    }

    /**
     * Recomputes only the preview size for a new video, without touching stickers or frames.
     */
    public void setVideoVidewSize(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        this.videoPath = videoPath;
        mediaInfo = new TDMediaInfo(this.videoPath);
        mediaInfo.prepare();
        layoutPreview();
    }

    /**
     * Uses an image file as the cover instead of a video frame and hides the seek bar. If decoding
     * fails, nothing changes.
     */
    public void setImagBitmap(String imagePath) {
        coverBitmap = BitmapFactory.decodeFile(imagePath);
        if (coverBitmap != null) {
            mIvCover.setImageBitmap(coverBitmap);
            mRlSeekbar.setVisibility(INVISIBLE);
        }
    }


    //初始化 内容布局   画面显示 //
    private void layoutPreview() {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        previewWidth = mediaInfo.vWidth;
        previewHeight = mediaInfo.vHeight;
        // A rotation of 90 or 270 swaps width and height, so the ratio matches the frame as
        // displayed.
        if (mediaInfo.vRotateAngle == 90 || mediaInfo.vRotateAngle == 270) {
            previewWidth = mediaInfo.vHeight;
            previewHeight = mediaInfo.vWidth;
        }

        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        float videoRatio = 1.0f * previewHeight / previewWidth;
        float screenRatio = 1.0f * screenHeight / screenWidth;
        //视频高宽比大于屏幕高宽比，预览窗口高度设为屏幕高度
        if (videoRatio > screenRatio) {
            previewHeight = screenHeight;
            previewWidth = (int) (previewHeight / videoRatio);
            previewOffsetY = 0;
        } else {
            //预览窗口高度设为视频高度等比例的高度
            previewWidth = screenWidth;
            previewHeight = (int) (previewWidth * videoRatio);
            previewOffsetY = (int) ((screenHeight - previewHeight) * 1.0f / 2f);
        }
        isPortrait = videoRatio > 1;

        RelativeLayout.LayoutParams previewLp = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
        previewLp.height = previewHeight;
        previewLp.width = previewWidth;
        mPreview.requestLayout();

        // The sticker layer matches the preview exactly, so sticker positions line up with the
        // frame when merged.
        ViewGroup.LayoutParams stickerLp = mContentLayout.getLayoutParams();
        stickerLp.height = previewHeight;
        stickerLp.width = previewWidth;
        mContentLayout.requestLayout();

        Log.d(logTag,"reSizePreview: --- mPreviewWH: "+previewWidth+"*"+previewHeight);
    }

    //初始化封面图
    private void loadFrames(final String videoPath) {

        // Number of frames to extract: 20 below API 23, 30 from API 23 on.
        int num;
        final ArrayList<String> frames = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            num = 20;
        } else {
            num = 30;
        }

        mBgView.removeAllViews();
        final long startTime = System.currentTimeMillis();
        // The strip is the screen width minus 30dp, split into 45dp thumbnails, rounding up.
        // Example at 3x density: 990/135 = 7.33, so 8 pieces, and bpiece = 30/8 = 3.
        final float leftWidth = screenWidth - CommonUtils.dpToPx(context, 30);
        final float pieceWidth = CommonUtils.dpToPx(context, 45);
        final float pieceHeight = CommonUtils.dpToPx(context, 60);
        int pieceNum;
        if (leftWidth % pieceWidth == 0) {
            pieceNum = (int) (leftWidth / pieceWidth);
        } else {
            pieceNum = (int) (leftWidth / pieceWidth) + 1;
        }
        final int bpiece = num / pieceNum;
        // The extractor fills frames. onBitmap builds the strip and the first cover, and
        // onCompleted hands the collected paths to the seek bar.
        TinyVideoCoverUtils.extractCoverBitmaps((Activity) context, videoPath, frames, num, new TinyVideoCoverUtils.CoverFrameListener() {
            @Override
            public void onCompleted() {
                // The seek bar is set up only when at least one frame was collected.
                if (frames.size() > 0) {
                    framePaths.clear();
                    framePaths.addAll(frames);
                    mSeekbar.setVisibility(VISIBLE);
                    setupSeekBar();
                }

                // Logs elapsed milliseconds on success, or "-1" when no frame was extracted.
                HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<String, Object>();
                hmrn.put("event_id", "e_lite_frontpage");
                if (frames.size() > 0) {
                    hmrn.put("", System.currentTimeMillis() - startTime);
                } else {
                    hmrn.put("", "-1");
                }
                EventLog.sendEvent(hmrn);
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                // A thumbnail is added only when frames.size() is a multiple of bpiece, which
                // spreads about pieceNum images across the strip.
                if (frames.size() % bpiece == 0) {
                    Bitmap b = BitmapUtils.resizeBitmap(bitmap, (int) pieceWidth, (int) pieceHeight);

                    // Nothing is added once the activity is finishing.
                    if (null != b && context != null && !((Activity) context).isFinishing()) {
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(b);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mBgView.addView(imageView);
                    }
                }
                // The first delivered frame becomes the cover right away, so confirm and sticker
                // taps work before extraction completes.
                if (coverBitmap == null) {
                    coverBitmap = bitmap;
                    mIvCover.setImageBitmap(coverBitmap);
                    if (callBack != null) {
                        callBack.onCoverBitmap(coverBitmap);
                    }
                }
            }
        });
    }


    //保存封面地址和封面标题
    public String saveCover() {
        // Builds the path from the final directory, coverFileName and ".jpg", and deletes any old
        // file first. With a sticker present, it records the title and lastStickerIndex and saves
        // the merged image. Otherwise it saves the bare frame, falling back to a system video
        // thumbnail when there is no usable frame. Returns the path.
        hideKeyboard();

        coverPath = FileUtils2.getTinyVideoFinalDir() + coverFileName + ".jpg";

        if (FileUtils2.isFileExistsSafely(coverPath)) {
            FileUtils2.deleteFileByPath(coverPath);
        }

        if (mContentLayout.getChildCount() != 0) {
            coverTitle = getTextContent(currentTextItem);
            // Marks this sticker as the confirmed one that cancel will restore.
            lastStickerIndex = selectedStickerIndex;
            Bitmap b = BitmapUtils.mergeViewOntoBitmap(context, mContentLayout, coverBitmap);

            if (b != null && !b.isRecycled()) {
                BitmapUtils.savePngToPath(coverPath, b);
                // Only the merged copy is recycled; coverBitmap stays usable.
                b.recycle();
            } else {
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    BitmapUtils.savePngToPath(coverPath, coverBitmap);
                } else {
                    // Fallback when the merge failed and no usable frame is held.
                    coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    BitmapUtils.savePngToPath(coverPath, coverBitmap);
                }
            }
            Log.d(logTag,"saveCoverBitmap: --- mCoverTitle: "+coverTitle+"  mCoverPath: "+coverPath+"  ");
        } else {
            coverTitle = "";
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                BitmapUtils.savePngToPath(coverPath, coverBitmap);
            } else {
                coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                BitmapUtils.savePngToPath(coverPath, coverBitmap);
            }
        }
        return coverPath;
    }


    /**
     * Max is size - 1, so each progress value is a frame index: 30 frames give 0..29. The cover
     * resets to frame 0.
     */
    private void setupSeekBar() {
        if (framePaths != null && framePaths.size() > 0) {
            mSeekbar.setMax(framePaths.size() - 1);
            mSeekbar.setProgress(0);
            coverBitmap = ImageCacheManager.getInstance().getBitmap(framePaths.get(0));
            if (coverBitmap != null) {
                mIvCover.setImageBitmap(coverBitmap);
            }
        }
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A cache miss leaves the previous cover in place.
                if (progress < framePaths.size()) {
                    String path = framePaths.get(progress);
                    if (ImageCacheManager.getInstance().getBitmap(path) != null) {
                        coverBitmap = ImageCacheManager.getInstance().getBitmap(path);
                        mIvCover.setImageBitmap(coverBitmap);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SensorsDataInstrumented
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }


    /**
     * Ten models are added in the order below, so adapter position n is stickerModels index n. Ids
     * and drawables are fixed per model.
     */
    private void initStickers() {
        stickerModels = new ArrayList<>();
        StickerTextModel sticker1 = new StickerTextModel();
        sticker1.setId(101);
        sticker1.setImgSource(R.drawable.sticker_icon_101, R.drawable.sticker_icon_101, R.drawable.sticker_bg_101);
        sticker1.setTextColor(R.color.c_ff5374);
        sticker1.setTextHintColor(R.color.c_666666);
        sticker1.setTextSize(12);
        // These padding values are passed to addTextView in addSticker as the text insets within
        // the sticker background.
        sticker1.setPadding(10, 8, 10, 8);

        StickerTextModel sticker2 = new StickerTextModel();
        sticker2.setId(104);
        sticker2.setImgSource(R.drawable.sticker_icon_104, R.drawable.sticker_icon_104, R.drawable.sticker_bg_104);
        sticker2.setTextColor(R.color.c_ffffff);
        sticker2.setTextHintColor(R.color.c_666666);
        sticker2.setTextSize(12);
        sticker2.setPadding(10, 8, 10, 8);

        StickerTextModel sticker3 = new StickerTextModel();
        sticker3.setId(105);
        sticker3.setImgSource(R.drawable.sticker_icon_105, R.drawable.sticker_icon_105, R.drawable.sticker_bg_105);
        sticker3.setTextColor(R.color.c_ffffff);
        sticker3.setTextHintColor(R.color.c_666666);
        sticker3.setTextSize(12);
        sticker3.setPadding(10, 8, 10, 8);

        StickerTextModel sticker4 = new StickerTextModel();
        sticker4.setId(106);
        sticker4.setImgSource(R.drawable.sticker_icon_106, R.drawable.sticker_icon_106, R.drawable.sticker_bg_106);
        sticker4.setTextColor(R.color.c_ffffff);
        sticker4.setTextHintColor(R.color.c_666666);
        sticker4.setTextSize(12);
        sticker4.setPadding(10, 8, 10, 8);

        StickerTextModel sticker6 = new StickerTextModel();
        sticker6.setId(201);
        sticker6.setImgSource(R.drawable.sticker_icon_201, R.drawable.sticker_icon_201, R.drawable.sticker_bg_201);
        sticker6.setTextColor(R.color.c_ffffff);
        sticker6.setTextHintColor(R.color.c_666666);
        sticker6.setTextSize(12);
        sticker6.setPadding(68.5f, 7.5f, 8.5f, 29.5f);

        StickerTextModel sticker7 = new StickerTextModel();
        sticker7.setId(202);
        sticker7.setImgSource(R.drawable.sticker_icon_202, R.drawable.sticker_icon_202, R.drawable.sticker_bg_202);
        sticker7.setTextColor(R.color.c_f8e71c);
        sticker7.setTextHintColor(R.color.c_666666);
        sticker7.setTextSize(12);
        sticker7.setPadding(10, 10, 10, 10);

        StickerTextModel sticker8 = new StickerTextModel();
        sticker8.setId(203);
        sticker8.setImgSource(R.drawable.sticker_icon_203, R.drawable.sticker_icon_203, R.drawable.sticker_bg_203);
        sticker8.setTextColor(R.color.c_222222);
        sticker8.setTextHintColor(R.color.c_666666);
        sticker8.setTextSize(12);
        sticker8.setPadding(35f, 29f, 26f, 35f);

        StickerTextModel sticker9 = new StickerTextModel();
        sticker9.setId(204);
        sticker9.setImgSource(R.drawable.sticker_icon_204, R.drawable.sticker_icon_204, R.drawable.sticker_bg_204);
        sticker9.setTextColor(R.color.c_f8e71c);
        sticker9.setTextHintColor(R.color.c_666666);
        sticker9.setTextSize(12);
        sticker9.setPadding(10, 8, 10, 25);

        StickerTextModel sticker10 = new StickerTextModel();
        sticker10.setId(205);
        sticker10.setImgSource(R.drawable.sticker_icon_205, R.drawable.sticker_icon_205, R.drawable.sticker_bg_205);
        sticker10.setTextColor(R.color.c_ff9800);
        sticker10.setTextHintColor(R.color.c_666666);
        sticker10.setTextSize(12);
        sticker10.setPadding(10, 8, 21, 20);

        StickerTextModel sticker11 = new StickerTextModel();
        sticker11.setId(206);
        sticker11.setImgSource(R.drawable.sticker_icon_206, R.drawable.sticker_icon_206, R.drawable.sticker_bg_206);
        sticker11.setTextColor(R.color.c_ffffff);
        sticker11.setTextHintColor(R.color.c_666666);
        sticker11.setTextSize(12);
        sticker11.setPadding(22.5f, 20.5f, 22.5f, 20.5f);

        StickerTextModel sticker12 = new StickerTextModel();
        sticker12.setId(207);
        sticker12.setImgSource(R.drawable.sticker_icon_207, R.drawable.sticker_icon_207, R.drawable.sticker_bg_207);
        sticker12.setTextColor(R.color.c_ffffff);
        sticker12.setTextHintColor(R.color.c_666666);
        sticker12.setTextSize(12);
        sticker12.setPadding(15, 13, 15, 13);

        stickerModels.add(sticker1);
        stickerModels.add(sticker2);
        stickerModels.add(sticker3);
        stickerModels.add(sticker4);
        stickerModels.add(sticker7);
        stickerModels.add(sticker8);
        stickerModels.add(sticker9);
        stickerModels.add(sticker10);
        stickerModels.add(sticker11);
        stickerModels.add(sticker12);

        // Horizontal strip; the adapter shares the stickerModels list.
        stickerAdapter = new StickerAdapter(context, stickerModels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(stickerAdapter);
        mRecyclerView.setFocusable(false);
        stickerAdapter.setItemClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {

                if (coverBitmap == null) {
                    ToastUtil.getInstance().showToast5("正在准备封面，请稍后...");
                    return;
                }
                // Clears every select flag and then sets one, so only a single sticker shows as
                // selected.
                if (position >= 0 && position < stickerModels.size()) {
                    selectedStickerIndex = position;
                    for (int i = 0; i < stickerModels.size(); i++) {
                        stickerModels.get(i).setSelect(false);
                    }
                    stickerModels.get(position).setSelect(true);
                    addSticker(stickerModels.get(position), false);//参数为false时,开启编辑贴纸显示
                    stickerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a new StickerTextView from the model and replaces any sticker in the layer. The text
     * starts as defaultTitle, then the current sticker's text when there is one, then coverTitle
     * when isRevert is set.
     */
    private void addSticker(StickerTextModel model, boolean isRevert) {
        final StickerTextView stickerTextView = new StickerTextView(context);
        stickerTextView.setOnStickerTextTouchListener(new StickerTextView.OnStickerTextTouchListener() {
            @Override
            public void onStickerDelete(StickerTextView stickerTextView) {
                removeSticker(stickerTextView);
            }

            @Override
            public void onTextItemClick(TextItem textItem) {
                showTextInput(textItem);
            }

            @Override
            public void onStickerTouch(StickerTextView stickerTextView) {

            }
        });

        String content = defaultTitle;
        //获取之前文本内容
        if (mContentLayout.getChildCount() > 0 && !TextUtils.isEmpty(getTextContent(currentTextItem))) {
            content = getTextContent(currentTextItem);
        }
        if (!TextUtils.isEmpty(coverTitle) && isRevert) {
            content = coverTitle;
        }


        TextView tv = new TextView(context);
        tv.setText(content, TextView.BufferType.NORMAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        // Placeholder text uses the hint colour; real text uses the model colour.
        if (defaultTitle.equals(content)) {
            tv.setTextColor(context.getResources().getColor(model.getTextHintColor()));
        } else {
            tv.setTextColor(context.getResources().getColor(model.getTextColor()));
        }
        tv.setMaxLines(model.getMaxLine());
        tv.setTypeface(model.getTypeface());
        tv.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                model.getTextSize(), getResources().getDisplayMetrics()));
        tv.setIncludeFontPadding(false);
        // currentTextItem now points at the new sticker's item.
        currentTextItem = stickerTextView.addTextView(tv, model.getPaddingLeft(), model.getPaddingTop(),
                model.getPaddingRight(), model.getPaddingBottom(), model.isSingleLine(), model.getTextLength(), model.getLineTextLength());

        stickerTextView.setBitmap(BitmapFactory.decodeResource(getResources(),
                model.getTextBackGround()), previewWidth, previewHeight);

        // Carries the edited flag over from the sticker being replaced.
        if (currentSticker != null) {
            stickerTextView.setEdited(currentSticker.getEdited());
        }

        currentSticker = stickerTextView;

        // When a sticker is replaced, the old view is removed. Only a first sticker added by a
        // tap, not a revert, opens the text input, after 300 ms.
        if (mContentLayout.getChildCount() > 0) {
            mContentLayout.removeAllViews();
        } else if (!isRevert) {
            mContentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTextInput(currentTextItem);
                }
            }, 300);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        stickerTextView.setLayoutParams(layoutParams);
        // Fits the text once, after the first layout gives real sizes. The listener removes
        // itself, so it runs only once.
        currentSticker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                currentSticker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currentSticker.getWidth() != 0 && currentSticker.getHeight() != 0) {
                    currentSticker.fitToBounds(currentSticker.getTextViewItem().getTextView());
                }
            }
        });
        mContentLayout.addView(stickerTextView);
    }

    /**
     * Empties the layer, clears the input field and all selection flags, and resets
     * selectedStickerIndex to -1.
     */
    private void removeSticker(StickerTextView stickerTextView) {
        mContentLayout.removeView(stickerTextView);
        currentSticker = null;
        currentTextItem = null;
        if (inputDialog != null) {
            //重置输入框
            inputDialog.getInputEditText().setText("");
        }
        for (int i = 0; i < stickerModels.size(); i++) {
            stickerModels.get(i).setSelect(false);
        }
        selectedStickerIndex = -1;
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the input dialog once and attaches its listeners the first time. Each call then sets
     * the window to full display width, shows the dialog and loads the item's current text.
     */
    private void showTextInput(final TextItem textItem) {
        Activity activity = (Activity) context;
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (inputDialog == null) {
            inputDialog = new StickerInputDialog(context, R.style.TransparentDialog);
            inputDialog.setListener(new StickerInputDialog.InputListener() {
                @Override
                public void onSend(String inputText) {

                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.dismiss();
                    }
                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onHeightChanged(int height) {

                }
            });
            inputDialog.setTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Send is enabled only for non-blank input.
                    inputDialog.setSendEnabled(s.toString().trim().length() > 0);
                    if (currentSticker != null && currentSticker.getTextViewItem() != null) {
                        TextItem item = currentSticker.getTextViewItem();
                        // The item's getIndex value is the length limit. Longer input leaves the
                        // sticker text unchanged and shows a toast.
                        int maxLength = item.getIndex();
                        Log.e(logTag, "afterTextChanged: --- " + s.length() + "  " + s.toString());
                        if (s.length() <= maxLength) {
                            item.getTextView().setText(s.toString(), TextView.BufferType.NORMAL);
                            // Real input switches from the hint colour to the colour of the model
                            // at selectedStickerIndex.
                            item.getTextView().setTextColor(context.getResources().getColor(stickerModels.get(selectedStickerIndex).getTextColor()));
                            currentSticker.updateTextView(item.getTextView(), item.isSelected());
                        } else {
                            Toast.makeText(context, "" + maxLength, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        if (inputDialog.getWindow() != null) {
            WindowManager.LayoutParams params = inputDialog.getWindow().getAttributes();
            params.width = dm.widthPixels;
            inputDialog.getWindow().setAttributes(params);
            inputDialog.setCancelable(true);
            inputDialog.setCanceledOnTouchOutside(true);
            inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputDialog.show();
            //设置之前文本内容
            if (inputDialog.getInputEditText() != null) {
                String text = getTextContent(textItem);
                // Placeholder text is not copied, so the field starts empty. The cursor goes to
                // the end.
                if (!defaultTitle.equals(text)) {
                    inputDialog.getInputEditText().setText(text, TextView.BufferType.NORMAL);
                    inputDialog.getInputEditText().setSelection(text.length());
                }

            }
        }
    }

    //获取文本内容。
    private String getTextContent(TextItem textItem) {
        // Returns "" when the layer is empty, the item is null or its text is empty.
        if (mContentLayout.getChildCount() > 0 && textItem != null) {
            String content = textItem.getTextView().getText().toString();
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }
        return "";
    }

    public void setCoverCallBack(CoverCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * onCoverBitmap reports the first frame, onCoverConfirmed fires after saveCover, and
     * onCoverHidden fires when the view closes or finishes collapsing.
     */
    public interface CoverCallBack {
        void onCoverHidden();

        void onCoverBitmap(Bitmap coverBitmap);

        void onCoverConfirmed(String coverPath, String coverTitle, Bitmap coverBitmap);
    }


     /**
      * Shows sticker icons from the shared model list and reports taps by adapter position.
      */
     static class StickerAdapter extends RecyclerView.Adapter {

        Context context;
        List<StickerTextModel> stickers;
        ItemClickListener itemClickListener;

        String logTag = "";

        public StickerAdapter(Context context, List<StickerTextModel> stickers) {
            this.context = context;
            this.stickers = stickers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cover_sticker, parent, false);

            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StickerViewHolder viewHolder = (StickerViewHolder) holder;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            // Adds 5dp margins on every side of each icon.
            int paddFroDp = CommonUtils.dpToPx(context, 5);
            params.setMargins(paddFroDp, paddFroDp, paddFroDp, paddFroDp);
            GlideUtils.displayResourceWithThumbnail(stickers.get(position).getImgSoureId(),
                    viewHolder.imageView, 0.3f);
            viewHolder.imageView.setLayoutParams(params);
            viewHolder.imageView.setOnClickListener(new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (itemClickListener != null) {
                        // The position is read at click time, so it stays correct after list
                        // changes. An invalid position fails the range check in onItemClick.
                        itemClickListener.onItemClick(viewHolder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            StickerViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.image);
            }
        }

        interface ItemClickListener {
            void onItemClick(int position);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }


};
