/*
 * Lets the user pick photos from device storage in a grid and uploads them to a team, then returns
 * the server's TeamInfo to the caller. onCreate reads the launch extras, builds the grid and
 * checks the storage permission before it loads any images. If the permission is denied, a dialog
 * can send the user to the system settings, and onStart checks again when the user comes back. An
 * upload runs in three stages: selected images become FilePercent entries, ImageCompressor shrinks
 * them, then uploadPhotos posts them. Both later stages report through one shared ProgressDialog,
 * and a successful upload finishes the activity with RESULT_OK.
 */
package com.bokecc.dance.activity.team;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ImageCompressor;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PhotoActivity;
import com.bokecc.dance.adapter.ImageAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.Folder;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.ImageModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.client.ProgressRequestBody;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.utils.FilePercent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeamImageSelectorActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView updateView;
    /**
     * Read only in onKeyDown; while true, a back key press is consumed and the activity stays
     * open.
     */
    private boolean keyLocked;

    private ImageAdapter imageAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Set when the user leaves for the system settings from the permission dialog; onStart
     * consumes it once to run the permission check again.
     */
    private boolean retryPermission = false;

    /**
     * Defaults to 0 when the launcher omits the extra; it is handed unchanged to ImageAdapter
     * along with singleSelect.
     */
    private int maxSelectCount;
    private boolean singleSelect;
    /**
     * Paths to preselect; may be null. loadImages applies them after the first successful load and
     * then clears them.
     */
    private ArrayList<String> selectedPaths;
    private String teamId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_image_selector);
        Intent intent = getIntent();
        maxSelectCount = intent.getIntExtra("max_select_count", 0);
        singleSelect = intent.getBooleanExtra("is_single", false);
        selectedPaths = intent.getStringArrayListExtra("selected");
        teamId = intent.getStringExtra("team_id");
        initTitle();
        initViews();
        initListeners();
        initRecyclerView();

        // Runs last because loadImages writes into imageAdapter, which initRecyclerView has just
        // created.
        checkPermissionAndLoad();
    }

    private void initTitle() {
        ((TextView) findViewById(butterknife.R.id.title)).setText("选择照片");
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_image);
        updateView = (TextView) findViewById(R.id.tv_update_image);
    }

    private void initListeners() {
        findViewById(com.ixdatia.fitness.R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });

        updateView.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                uploadSelectedImages();
            }
        });
    }

    /**
     * Four columns in portrait and six in any other orientation; onConfigurationChanged keeps the
     * same counts when the device rotates.
     */
    private void initRecyclerView() {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, 4);
        } else {
            layoutManager = new GridLayoutManager(this, 6);
        }

        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(this, maxSelectCount, singleSelect);
        recyclerView.setAdapter(imageAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A tap on a cell opens a full preview of that image; an item with an empty path is
        // ignored.
        imageAdapter.setItemClickListener(new ImageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Image image, int position) {
                if (!TextUtils.isEmpty(image.getPath())) {
                    PhotoActivity.launch(currentActivity, null, image.getPath());
                }
            }
        });
    }

    /**
     * Wraps each selected image's file in a FilePercent with mPercent 1. For example, three
     * selected images give a list of three entries for compressImages. With none selected, the
     * user only sees a toast.
     */
    private void uploadSelectedImages() {
        if (imageAdapter == null) {
            return;
        }
        ArrayList<Image> mSelectedImage = imageAdapter.getSelectedImages();
        List<FilePercent> mUpCompressImgPaths = new ArrayList<>();
        for (Image image : mSelectedImage) {
            FilePercent percent = new FilePercent();
            percent.mFile = new File(image.getPath());
            percent.mPercent = 1;
            mUpCompressImgPaths.add(percent);
        }

        if (mUpCompressImgPaths.size() > 0) {
            compressImages(mUpCompressImgPaths);
        } else {
            ToastUtil.getInstance().showToast5("请选择要上传的图片");
        }

    }

    /**
     * The caller reads the TeamInfo back under the key that SignInSuccessActivity exposes.
     */
    private void returnResult(TeamInfo teamInfo) {
        Intent intent = new Intent();
        intent.putExtra(SignInSuccessActivity.Companion.getTeamInfoKey(), teamInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void compressImages(final List<FilePercent> uploadImages) {
        if (uploadImages == null || uploadImages.size() < 1) return;

        ImageCompressor compressor = new ImageCompressor(currentActivity, 2600000L);
        // onStart shows the shared dialog as "处理中". onFinished dismisses it and uploads only when
        // the compressor returned at least one file; an empty result ends quietly, with no toast.
        compressor.compress(uploadImages, new ImageCompressor.CompressCallback() {
            @Override
            public void onStart() {
                showProgress("处理中");
            }

            @Override
            public void onFinished(List<FilePercent> compressedImages) {
                dismissProgress();
                if (compressedImages.size() > 0) {
                    uploadPhotos(compressedImages);
                }
            }
        });
    }

    /**
     * The progress index is zero-based, so it is shown plus one. Index 1 at 40% of a three-file
     * list reads "上传中  2/3(40%)". Because showProgress reuses one dialog, each update replaces the
     * message rather than stacking dialogs.
     */
    private void uploadPhotos(final List<FilePercent> list) {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().addPhoto(teamId,
                ApiRequestHelper.buildUploadParts(list, new ProgressRequestBody.UploadCallbacks() {
                    @Override
                    public void onProgressUpdate(int percentage, int index) {
                        AppLogger.info(tag, "  p :--index :" + index + " -- onProgressUpdate:" + percentage);
                        showProgress("上传中  " + (index + 1) + "/" + list.size() + "(" + percentage + "%)");
                    }

                    @Override
                    public void onUploadError() {
                        AppLogger.info(tag, "onUploadError");
                        ToastUtil.getInstance().showToast5("上传失败");
                    }

                    @Override
                    public void onUploadFinish(int index) {
                        AppLogger.info(tag, "onUploadFinish");
                    }
                })), new SimpleResponseCallback<TeamInfo>() {
            // Dismisses the dialog before finishing, so it does not outlive the activity.
            @Override
            public void onSuccess(TeamInfo data, ResponseCallback.ResponseInfo responseInfo)
                    throws Exception {
                Log.i(tag, "onSuccess: ");
                dismissProgress();
                ToastUtil.getInstance().showToast5("上传成功");
                returnResult(data);
            }

            @Override
            public void onFailure(String s, int e) throws Exception {
                dismissProgress();
                Log.i(tag, "onFailure: ");
                ToastUtil.getInstance().showToast5(s);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (retryPermission) {
            retryPermission = false;
            checkPermissionAndLoad();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 18 returns without a true is_confirm flag, including a null Intent,
        // the whole grid is redrawn from the adapter's current selection state.
        if (requestCode == 18) {
            if (data == null || !data.getBooleanExtra("is_confirm", false)) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layoutManager == null || imageAdapter == null) return;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(4);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(6);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * If no external storage is mounted, it returns with no message and the grid stays empty.
     * Otherwise it loads at once when WRITE_EXTERNAL_STORAGE is already granted, or asks for it
     * with request code 17.
     */
    private void checkPermissionAndLoad() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        int hasWriteExternalStoragePermission =
                ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            // An empty grantResults, which a cancelled request produces, counts as a denial and
            // shows the explanation dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * The confirm button opens this app's settings page and arms retryPermission, so onStart
     * checks again on return. The cancel button closes the selector.
     */
    private void showPermissionDialog() {
        DialogFactory.createGeneral2DialogFull(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        dialog.cancel();
                        openAppSettings();
                        retryPermission = true;
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        dialog.cancel();
                        finish();
                    }
                },
                "提示",
                "该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。",
                "",
                "确定",
                "取消",
                true,
                true);
    }

    /**
     * The callback is posted to the UI thread before it touches the adapter, and only the first
     * folder's images are shown. A null or empty folder list leaves the grid unchanged. Because
     * selectedPaths is cleared after use, a second load, for example after the settings retry,
     * does not reapply the preselection.
     */
    private void loadImages() {
        ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(final ArrayList<Folder> folders) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders == null || folders.isEmpty()) {
                            return;
                        }
                        imageAdapter.setImages(folders.get(0).getImages());
                        if (selectedPaths != null && imageAdapter != null) {
                            imageAdapter.selectByPaths(selectedPaths);
                            selectedPaths = null;
                        }
                    }
                });
            }
        });
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings screen open this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyLocked) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final String SELECT_RESULT = "select_result";

    /**
     * Shared by the compression and upload stages. It is created on the first showProgress call
     * and reused afterwards, so only a message change is needed between stages.
     */
    ProgressDialog progressDialog6;

    private void showProgress(String msg) {
        if (progressDialog6 == null) {
            progressDialog6 = new ProgressDialog(this);
        }
        progressDialog6.setMessage(msg);
        progressDialog6.show();
    }

    /**
     * Does nothing if showProgress has never created the dialog.
     */
    private void dismissProgress() {
        if (progressDialog6 != null) {
            progressDialog6.dismiss();
        }
    }
}
