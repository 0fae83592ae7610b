/*
 * Shows the image at the "path" extra in a crop view locked to 16:9. On confirm, it crops, scales
 * to 960×540 and saves a JPEG in the picture directory. It then asks the media scanner to index
 * the file. Only when the scan completes does it return the saved path as the "path" extra with
 * RESULT_OK. Any failure shows a toast and finishes without a result.
 */
package com.bokecc.danceshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bokecc.basic.utils.BitmapUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.dance.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropActivity extends Activity {

    public static final String TAG = "CropActivity";

    private String imagePath;

    private ImageCropView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // A missing extra gives null, and setupViews then skips loading an image.
        imagePath = getIntent().getStringExtra("path");
        bindViews();
        setupViews();
    }

    private void setupViews() {
        if (!TextUtils.isEmpty(imagePath)) {
            cropView.setImageFilePath(imagePath);
        }
        // 16:9 matches the 960×540 output used in bitmapConvertToFile, since 960/540 = 16/9.
        cropView.setAspectRatio(16, 9);
        // CLICK EVENTS
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {//裁切并放回上一页
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                try {
                    // When cropView.isChangingScale() is true, the handler returns without cropping or
                    // finishing.
                    if (cropView.isChangingScale()) return;
                    // OutOfMemoryError is an Error, not an Exception, so the outer catch would
                    // miss it. Here it is caught separately and turned into a null bitmap.
                    Bitmap b = null;
                    try {
                        b = cropView.getCroppedImage();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        b = null;
                    }
                    if (null != b && !b.isRecycled()) {
                        // This method finishes the screen itself, later, once the media scan
                        // reports back.
                        bitmapConvertToFile(b);
                    } else {
                        Toast.makeText(getApplicationContext(), "截图失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "截图失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        findViewById(com.ixdatia.fitness.R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {//返回上一页
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        findViewById(com.ixdatia.fitness.R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {//返回上一页
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });

    }


    private void bindViews() {
        cropView = (ImageCropView) findViewById(R.id.image);
    }

    public File bitmapConvertToFile(Bitmap croppedImage) {
        File f = null;

        FileOutputStream fos =null;
        try {
            // replace strips "pic/" down to "pic", so a directory string ending in "pic/" loses
            // its trailing slash. mkdir creates only the last level, so the parent must already
            // exist.
            File dirPath = new File(FileUtils2.getPicDir().replace("pic/", "pic"), "");
            if (!dirPath.exists()) {
                dirPath.mkdir();
            }
            // The name has one-second resolution, so two crops within the same second write to the
            // same file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String fileName = dateFormat.format(new Date());
            f = new File(dirPath, fileName + ".jpg");
            fos = new FileOutputStream(f);
            // The crop is scaled before compression, and JPEG quality 100 keeps the least
            // compression loss.
            Bitmap bitmap = BitmapUtils.scaleBitmap(croppedImage,960,540);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // scanFile is asynchronous. The result is set inside onScanCompleted, and
            // runOnUiThread moves setResult and finish onto the main thread.
            MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onScanCompleted(final String path, Uri uri) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }

                @Override
                public void onMediaScannerConnected() {

                }
            });
        } catch (Exception e) {
            // On failure a toast is shown and the screen finishes without a result. The returned
            // file may be null or partly written.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "截图失败", Toast.LENGTH_SHORT).show();
            finish();
        } finally {
            // Flush and close errors are swallowed, so they neither toast nor change the returned
            // file.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return f;
    }

}
