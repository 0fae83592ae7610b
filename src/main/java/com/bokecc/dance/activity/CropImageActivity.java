/*
 * Lets the user crop and rotate a photo whose path arrives in the intent, then returns a
 * compressed file path as the activity result. onCreate reads the aspect ratio and extras, then
 * decodes the photo, downsampled toward uploadSize and turned by its EXIF rotation, into the crop
 * view. Tapping the finish text crops on a background task, scales square crops to uploadSize, and
 * writes a PNG temp file. That file goes to the image compressor, whose success callback sets
 * RESULT_OK with EXTRA_CROP_IMAGE. The bitmap field is shared between the UI thread and that task.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.BitmapUtils;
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
import com.ixdatia.recorder.api.ImageCompressorListener;
import com.ixdatia.recorder.api.TDIImageCompressor;
import com.ixdatia.recorder.entry.TDImageCompressorCreator;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the two aspect ratio integers survive recreation. The bitmap and crop view are
		// rebuilt from the intent in onCreate.
		outState.putInt(ASPECT_RATIO_X, aspectRatioX);
		outState.putInt(ASPECT_RATIO_Y, aspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		aspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		aspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

    CropImageView cropView;
    private Bitmap bitmap;
    private CropImageView previewView;
    private HighlightInfo cachedImage;
    private int uploadSize = 0;
    /**
     * A decoded image narrower or shorter than this many pixels is not placed in the crop view.
     */
    private int minSize = 120;
    private boolean maintainAspectRatio = true;
    private boolean detectFaces = false;
    private int rotation = 0;

    boolean aspectRatioFixed = true;
	private ProgressView progressView = null;
	private View rotateClockWiseButton;
    private View rotateAntiClockWiseButton;

	private TextView backText;
	private TextView titleText;
	private TextView finishText;

	/**
	 * Crop frame width over height. The crop is treated as fixed only when this is 1, and fixed
	 * crops get the square downscale on save.
	 */
	private float aspectRatio = 1;
	private int aspectRatioX = 10;
	private int aspectRatioY = 10;
	private File photoFile;
	// True while the background crop task is using the bitmap field. Only read and written on the UI thread.
	private boolean cropping = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		aspectRatio = getIntent().getFloatExtra("EXTRA_CROP_RATIO", 1f);
		// This is an exact float comparison, so only an extra of exactly 1, or the missing-extra
		// default, counts as fixed.
		aspectRatioFixed = (aspectRatio == 1);

		// initFromIntent reads photoFile and uploadSize from the intent, so it must run
		// before loadImage decodes the image.
		initTitleBar();

		initFromIntent();

		// Decode errors are printed and the screen stays open with no crop view. In that case the
		// finish tap shows a toast instead of saving.
		try {
			loadImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// While the crop task runs it reassigns and reads bitmap, so recycling is skipped during
		// that window.
		if (!cropping && bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		if (!cropping) {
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

	private void initTitleBar() {
		backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
		backText.setVisibility(View.VISIBLE);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				finish();
			}
		});
		finishText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
		finishText.setVisibility(View.VISIBLE);
		finishText.setText(R.string.ok);
		finishText.setCompoundDrawables(null, null, null, null);
		finishText.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				// The button is disabled at once to block repeat taps. Each early return below
				// re-enables it; on the save path it stays disabled until compression succeeds or
				// fails.
				finishText.setEnabled(false);
				if (!FileUtils2.isExternalStorageMounted()) {
					finishText.setEnabled(true);
					return;
				}
				if (cropView == null) {
					ToastUtil.getInstance().showToast5("请先选择图片后,再保存图片");
					finishText.setEnabled(true);
					return;
				}
				saveCroppedImage();
			}
		});

		titleText = (TextView) findViewById(butterknife.R.id.title);
		titleText.setText(R.string.crop_image_title);
	}

	private void saveCroppedImage() {
		TaskExecutor.executeTask(new AsyncTask<String, Integer , String>(){
			@Override
			protected String doInBackground(String... params) {
				System.currentTimeMillis();
				// The crop replaces the bitmap field, so the decoded original is no longer
				// referenced from this activity.
				bitmap = cropView.getCroppedImage();
				if (aspectRatioFixed) {
					// A fixed-ratio crop is scaled to uploadSize by uploadSize. With the default
					// 640, a 1000x1000 crop becomes 640x640, while a crop narrower than 640 is
					// kept unchanged.
					bitmap = CutPicture(bitmap, uploadSize, uploadSize);
				}
				File file = FileUtils2.createTempImageFile();
				BitmapUtils.savePngToFile(file, bitmap);

				return file.getAbsolutePath();
			}

			@Override
			protected void onPostExecute(String path) {
				// cropping is cleared before compression starts, so from here on onDestroy may
				// recycle the bitmap.
				cropping = false;
				compressImage(path);
			}

			@Override
			protected void onPreExecute() {
				progressDialogShow("正在处理照片…");
				finishText.setEnabled(false);
				cropping = true;
			}

			protected void compressImage(final String path) {
				TDImageCompressorCreator.getInstance(CropImageActivity.this)
						.setInputImage(path)
						.setOutputDir(FileUtils2.getTinyVideoFinalDir())
						.setLeastCompressSizeKB(200)
						.isKeepAlpha(false)
						.setCompressListener(new ImageCompressorListener() {
							@Override
							public void onStart(TDIImageCompressor compressor) {
							}

							@Override
							public void onSuccess(TDIImageCompressor compressor, File outputFile) {
								progressDialogHide();
								// the compressor may write a new file; drop the uncompressed temp file then
								if(!path.equals(outputFile.getAbsolutePath())){
									FileUtils2.deleteFileByPath(path);
								}
								finishText.setEnabled(true);
								Intent intent = new Intent();
								// The caller gets the compressed file's path, which is the temp
								// PNG itself when the compressor returns the input path.
								intent.putExtra("EXTRA_CROP_IMAGE", outputFile.getAbsolutePath());
								setResult(RESULT_OK, intent);
								finish();
							}

							@Override
							public void onError(TDIImageCompressor compressor, Throwable e) {
								progressDialogHide();
								finishText.setEnabled(true);
							}
						})
						.execute();
			}
		}, new String[0]);
	}

	private void initFromIntent() {
		// EXTRA_PHOTO_FILE is required. When it is missing, new File throws a NullPointerException
		// here, outside the try that wraps loadImage.
		photoFile = new File(getIntent().getStringExtra("EXTRA_PHOTO_FILE"));
		// uploadSize, 640 by default, is both the decode sampling target and the side of the
		// square output.
		uploadSize = getIntent().getIntExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
		maintainAspectRatio = getIntent().getBooleanExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", false);
		detectFaces = getIntent().getBooleanExtra("EXTRA_CROPIMAGE_DETECTFACES", false);

		rotateClockWiseButton = findViewById(R.id.rotateClockWise);
        rotateAntiClockWiseButton = findViewById(R.id.rotateAntiClockWise);
		rotateClockWiseButton.setOnClickListener(this);
        rotateAntiClockWiseButton.setOnClickListener(this);
	}

	private void loadImage() {
		bitmap = null;
		previewView = null;
		cachedImage = null;

		bitmap = BitmapUtils.rotateBitmap(
				BitmapUtils.decodeSampledFile(photoFile, uploadSize),
				BitmapUtils.getExifRotation(photoFile) + rotation);

		// A failed decode closes the activity without setting a result.
		if (bitmap == null) {
			finish();
			return;
		}
		if (bitmap.getWidth() >= minSize && bitmap.getHeight() >= minSize) {
			cropView = (CropImageView) findViewById(R.id.CropImageView);
			if (bitmap != null) {
				cropView.setImageBitmap(bitmap);
			}
			// The ratio is passed as an integer pair scaled by 1000, so 1.5 becomes 1500:1000 and
			// 0.75 becomes 750:1000.
			cropView.setAspectRatio(Math.round(aspectRatio * 1000), 1000);
		} else {
			// A too-small image leaves cropView null, so a later save tap only shows a toast.
			ToastUtil.getInstance().showToast5("请选择宽或高不能小于120图片");
		}
	}

    public void releaseBitmap()
    {
    	if (bitmap == null) {
			return;
		}
        bitmap.recycle();
        bitmap = null;
    }


	/**
	 * Scales the whole bitmap to width by height with a matrix. It returns null for null input and
	 * the input unchanged when it is narrower than width; only the width is compared. For example,
	 * 800x600 to 640x640 scales by 0.8 horizontally and about 1.067 vertically.
	 */
	public static Bitmap CutPicture(Bitmap bitmap, int width, int height)
	{
		if (bitmap == null) {
			return null;
		}else if (bitmap.getWidth() < width) {
			return bitmap;
		}else {
			float scaleWidth = ((float) width) / bitmap.getWidth();
			float scaleHeight = ((float) height) / bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View view) {
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
		switch (view.getId()) {
            case R.id.rotateAntiClockWise:
                // A null cropView means no image was loaded into it, so rotation taps do nothing.
                if (cropView != null) {
                    cropView.rotateImage(-90);
				}
                break;
			case R.id.rotateClockWise:
				if (cropView != null) {
					cropView.rotateImage(90);
				}
				break;
			default:
				break;
		}
	}
}
