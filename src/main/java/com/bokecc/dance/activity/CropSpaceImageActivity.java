/*
 * Lets the user crop an image file named in the launching intent, and rotate it in 90° steps, then
 * writes the crop as a JPEG temp file and returns that file's path. onCreate reads the intent and
 * decodes the file, downsampled to the requested upload size and turned by its EXIF rotation. It
 * shows the image in the crop view only when both sides reach the minimum size. The finish button
 * runs a background task that takes the crop, rescales it to screen width by three quarters of
 * that width, saves it, and finishes with RESULT_OK and the path under EXTRA_CROP_IMAGE. The
 * saving flag is shared between that task and onDestroy, so the bitmap is not recycled while the
 * task still uses it.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.HighlightInfo;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.ProgressView;
import com.edmodo.cropper.CropImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class CropSpaceImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前裁剪的原始文件
     */
    private File photoFile;
    /**
     * 裁剪后的输出文件
     */
    private File cropOutputFile;
    /**
     * 所要上传文件的大小要求
     */
    private int uploadSize = 0;
    /**
     * 裁剪的原始图片
     */
    private Bitmap croppedBitmap;
    /**
     * 裁剪宽高限制
     */
    private int minSize = 120;
    /**
     * Only ever set to null, in loadImage.
     */
    private CropImageView tempCropView;
    /**
     * 裁剪的image控件
     */
    CropImageView cropImageView;
    /**
     * Both rotate views are looked up and wired to this activity's onClick in initFromIntent.
     */
    private View rotateClockWiseView;
    private View rotateAntiClockWiseView;
    /**
     * Replaced in initFromIntent by EXTRA_CROPIMAGE_MAINTAINASPECTRATIO, which defaults to false
     * there.
     */
    private boolean maintainAspectRatio = true;
    private boolean detectFaces = false;
    private HighlightInfo utilHelper;
    /**
     * Added to the file's EXIF rotation when loadImage decodes the image; it starts at 0.
     */
    private int rotationOffset = 0;
    /**
     * 1：上传头像 2：上传图片
     */
    private int cropType;
    /**
     * Set in onCreate; when true, the save task passes the crop through CutPicture before writing
     * it.
     */
    boolean needCutPicture = true;
    /**
     * Created in the save task's onPreExecute; dismissed in onPause, in onDestroy, or when the
     * save fails.
     */
    private ProgressView progressView = null;
    /**
     * Kept across recreation by onSaveInstanceState and onRestoreInstanceState; the crop view
     * itself is given a fixed 1:1 ratio in loadImage.
     */
    private int aspectRatioX = 10;
    private int aspectRatioY = 10;
    private TextView backButton;
    private TextView finishButton;
    private TextView titleView;
    private String photoSource;
    /**
     * True from the save task's onPreExecute until its onPostExecute.
     */
    private boolean saving = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", aspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", aspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys match those written in onSaveInstanceState; getInt yields 0 for a key that is
        // absent.
        aspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        aspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        // cropType is fixed at 1, so needCutPicture always ends up true and the progress dialog
        // uses the avatar message.
        cropType = 1;
        needCutPicture = false;
        if (cropType == 1) {
            needCutPicture = true;
        }
        photoSource = getIntent().getStringExtra("EXTRA_PHOTO_SOURCE");

        initTitleBar();
        // Order matters: initFromIntent must set photoFile and uploadSize before
        // loadImage decodes the image.
        initFromIntent();
        // Any exception while decoding or showing the image is printed and swallowed; the activity
        // stays open with no crop view, and the finish button then only shows its pick-an-image
        // toast.
        try {
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the held bitmap unless the save task still uses it, and dismisses any progress
        // dialog left by the save task, so it does not outlive the window.
        if (!saving) {
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
            releaseBitmap();
        }
        if (progressView != null) {
            progressView.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressView != null) {
            progressView.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The back button finishes without setting a result; the finish button validates storage and
     * the crop view, then starts the save task.
     */
    private void initTitleBar() {
        backButton = findViewById(com.ixdatia.fitness.R.id.tv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });

        finishButton = findViewById(com.ixdatia.fitness.R.id.tvfinish);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setText(R.string.ok);
        finishButton.setCompoundDrawables(null, null, null, null);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Disabled at once so repeated taps cannot start a second save. Each early
                // return below enables it again.
                finishButton.setEnabled(false);
                //判断SD卡上的空间
                if (!FileUtils2.isExternalStorageMounted()) {
                    finishButton.setEnabled(true);
                    return;
                }
                // The temp file is created before the crop view is checked; if the view is
                // missing, the file is deleted again so no empty file is left behind.
                cropOutputFile = FileUtils2.createTempImageFile();//crop output目录为temp目录，
                if (cropOutputFile == null) {
                    finishButton.setEnabled(true);
                    return;
                }
                if (cropImageView == null) {
                    cropOutputFile.delete();
                    finishButton.setEnabled(true);
                    ToastUtil.getInstance().showToastSafe(getApplicationContext(), "请先选择图片后,再保存图片");
                    return;
                }

                TaskExecutor.executeTask(new AsyncTask<String, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        // The dialog message follows cropType: 1 gives the avatar message, 2 the
                        // photo message, and any other value the loading message.
                        if (cropType == 1) {
                            progressView = new ProgressView(CropSpaceImageActivity.this, getResources().getString(R.string.send_avatar_ing));
                        } else if (cropType == 2) {
                            progressView = new ProgressView(CropSpaceImageActivity.this, getResources().getString(R.string.send_photo_ing));
                        } else {
                            progressView = new ProgressView(CropSpaceImageActivity.this, getResources().getString(R.string.loading));
                        }
                        if (progressView != null) {
                            progressView.show();
                        }
                        finishButton.setEnabled(false);
                        // While this is true, onDestroy skips recycling croppedBitmap.
                        saving = true;
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // Runs off the UI thread and overwrites croppedBitmap, so the decoded
                        // source bitmap is replaced by the crop from here on.
                        croppedBitmap = cropImageView.getCroppedImage();
                        if (needCutPicture) {
                            // Example: on a 1080-pixel-wide screen, expectWidth is 1080 and
                            // expectHeight is 1080 * 3 / 4 = 810.
                            croppedBitmap = CropSpaceImageActivity.CutPicture(croppedBitmap, CommonUtils.getScreenWidth(CropSpaceImageActivity.this), CommonUtils.getScreenWidth(CropSpaceImageActivity.this) * 3 / 4);
                        }
                        // A null crop writes nothing, and onPostExecute then takes the error
                        // branch.
                        if (croppedBitmap != null) {
                            BitmapUtils.saveCompressedJpeg(croppedBitmap, cropOutputFile);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        saving = false;
                        // The success branch leaves the dialog open; onPause and onDestroy dismiss
                        // it once finish runs.
                        if (croppedBitmap != null) {
                            finishButton.setEnabled(true);
                            Intent intent;
                            intent = new Intent();
                            intent.putExtra("EXTRA_CROP_IMAGE", cropOutputFile.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (progressView != null) {
                                progressView.dismiss();
                            }
                            finishButton.setEnabled(true);
                            Toast.makeText(CropSpaceImageActivity.this, R.string.crop_image_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new String[]{""});
            }
        });

        titleView = (TextView) findViewById(butterknife.R.id.title);
        titleView.setText(R.string.crop_image_title);
    }

    /**
     * 接收上传文件来源和上传文件名称的文件大小
     */
    private void initFromIntent() {
        // The file path is required. The upload size defaults to 640, and both boolean options
        // default to false.
        photoFile = new File(getIntent().getStringExtra("EXTRA_PHOTO_FILE"));
        uploadSize = getIntent().getIntExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        maintainAspectRatio = getIntent().getBooleanExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", false);
        detectFaces = getIntent().getBooleanExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
        rotateClockWiseView = findViewById(R.id.rotateClockWise);
        rotateAntiClockWiseView = findViewById(R.id.rotateAntiClockWise);
        rotateClockWiseView.setOnClickListener(this);
        rotateAntiClockWiseView.setOnClickListener(this);
    }

    /**
     * Resets the held references first, then decodes, rotates and shows the image in the crop
     * view.
     */
    private void loadImage() {
        croppedBitmap = null;
        tempCropView = null;
        utilHelper = null;
        // The file is decoded sampled to uploadSize, then rotated by its EXIF rotation plus
        // rotationOffset, so a photo stored sideways appears upright.
        croppedBitmap = BitmapUtils.rotateBitmap(BitmapUtils.decodeSampledFile(photoFile, uploadSize), BitmapUtils.getExifRotation(photoFile) + rotationOffset);//设置原始图片的大小
        // A file that cannot be decoded closes the activity without setting a result.
        if (croppedBitmap == null) {
            finish();
            return;
        }

        // Example: a 100×300 bitmap fails because 100 < 120, so only the toast appears,
        // cropImageView stays null, and the finish button refuses to save.
        if (croppedBitmap.getWidth() >= minSize && croppedBitmap.getHeight() >= minSize) {
            cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            if (croppedBitmap != null) {
                cropImageView.setImageBitmap(croppedBitmap);
            }
            // The crop frame is fixed to a square, whatever aspectRatioX and aspectRatioY hold.
            cropImageView.setAspectRatio(1,1);
        } else {
            ToastUtil.getInstance().showToastSafe(getApplicationContext(), "请选择宽或高不能小于120图片");
        }
    }

    /**
     * Recycles the held bitmap and drops the reference; it returns at once when nothing is held.
     */
    public void releaseBitmap() {
        if (croppedBitmap == null) {
            return;
        }
        croppedBitmap.recycle();
        croppedBitmap = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        // Rotation is ignored until loadImage has set cropImageView.
        if (view.getId() == R.id.rotateClockWise) {//顺时针旋转90度
            if (cropImageView != null) {
                cropImageView.rotateImage(90);
            }
        } else if (view.getId() == R.id.rotateAntiClockWise) {//逆时针旋转90度
            if (cropImageView != null) {
                cropImageView.rotateImage(-90);
            }
        }
    }

    /**
     * Scales each axis on its own to exactly expectWidth × expectHeight, so the aspect ratio is
     * not kept. A bitmap narrower than expectWidth comes back unchanged, and null gives null.
     * Example: 1440×1440 with 1080×810 gives wS 0.75 and hS 0.5625, which yields a 1080×810
     * bitmap.
     */
    public static Bitmap CutPicture(Bitmap bitmap, int expectWidth, int expectHeight) {
        if (bitmap != null) {
            if (bitmap.getWidth() < expectWidth) {
                return bitmap;
            }
            float wS = (float) expectWidth / (float) bitmap.getWidth();
            float hS = (float) expectHeight / (float) bitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(wS, hS);  //长和宽放大缩小的比例
            // Passing true filters while scaling, which smooths the result at the cost of some
            // speed.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return null;
    }
}
