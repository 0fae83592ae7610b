/*
 * Shows a grid of the images found on external storage, lets the user tick up to maxNum of them,
 * and returns the ticked list to the caller as the "photos" extra with RESULT_OK. onCreate reads
 * the incoming selection and limit from the intent, builds the grid, then loads images, asking for
 * storage permission first when it is not yet granted. A denial shows a dialog that either opens
 * the app's settings page, with loading retried in onStart on return, or closes the screen.
 * Loading filters the first folder's images by file suffix, hands them to PhotoSelectAdapter and
 * re-marks the incoming selection by path. Preview screens send a reordered selection back through
 * an EventBus event, which replaces the adapter's selection.
 */
package com.bokecc.photovideo.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Folder;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.ImageModel;
import com.bokecc.dance.models.event.EventPhotoPath;
import com.bokecc.dance.models.event.EventPhotoPathOrderResult;
import com.bokecc.photovideo.adapter.PhotoSelectAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoSelectActivity extends BaseActivity {
    @BindView(butterknife.R.id.title)
    TextView mTitle;
    @BindView(R.id.rv_image)
    RecyclerView mRvImage;
    @BindView(R.id.tv_preview)
    TextView mTvPreview;
    @BindView(com.ixdatia.fitness.R.id.tv_next)
    TextView mTvNext;
    private GridLayoutManager gridLayoutManager;

    private PhotoSelectAdapter photoAdapter;
    //默认最大可选择的图片数
    private final int defaultMaxNum = 5;
    private final int defaultColumns = 2;
    //当前最大可选择的图片数
    private int maxNum = 5;
    private boolean allowCamera = false;
    /**
     * Set when the user leaves for the settings page, so that onStart re-runs the permission check
     * once on return.
     */
    private boolean pendingPermissionReturn = false;

    /**
     * Incoming selection from the intent; it may be null, and it is cleared after the first load
     * applies it.
     */
    private ArrayList<Image> selectedImages;

    /**
     * The filtered list handed to the adapter; its Image objects are marked selected in place
     * during restore.
     */
    private ArrayList<Image> allImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so getRequestPhotos only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        setSwipeEnable(false);
        selectedImages = getIntent().getParcelableArrayListExtra("photos");
        // For example, an intent without "maxNum" gives a limit of 5.
        maxNum = getIntent().getIntExtra("maxNum", defaultMaxNum);
        // Must run before loadImagesWithPermission, because the load callback writes into
        // photoAdapter.
        initImageGrid();
        loadImagesWithPermission();
    }

    @OnClick({com.ixdatia.fitness.R.id.tv_back, com.ixdatia.fitness.R.id.tv_next, R.id.tv_preview})
    public void onViewClicked(View view) {
        // tv_back finishes without setResult, so the caller receives RESULT_CANCELED and no list.
        switch (view.getId()) {
            case com.ixdatia.fitness.R.id.tv_back:
                finish();
                break;
            case com.ixdatia.fitness.R.id.tv_next:
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("photos", photoAdapter.getSelectedImages());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_preview:
                // Preview needs at least one selected image; otherwise a toast is shown and
                // nothing opens.
                if (photoAdapter.getSelectedImages().size() == 0) {
                    ToastUtil.getInstance().showToast5("请至少选择一张照片!");
                    return;
                }
                IntentUtils.openTopicSelect(currentActivity, photoAdapter.getSelectedImages(), photoAdapter.getSelectedImages(), 0, false, false, true);
                break;
        }
    }

    private void initImageGrid() {
        mTitle.setText("相册");
        // Four columns in portrait and six otherwise; onConfigurationChanged applies the same
        // mapping on rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            gridLayoutManager = new GridLayoutManager(PhotoSelectActivity.this, 4);
        } else {
            // 横屏
            gridLayoutManager = new GridLayoutManager(PhotoSelectActivity.this, 6);
        }
        mRvImage.setLayoutManager(gridLayoutManager);
        photoAdapter = new PhotoSelectAdapter(this, maxNum, allowCamera);
        mRvImage.setAdapter(photoAdapter);
        ((SimpleItemAnimator) mRvImage.getItemAnimator()).setSupportsChangeAnimations(false);
        //预览照片
        photoAdapter.setOnItemClickListener(new PhotoSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Image image, int position) {
                // The whole image list goes out on EventBus before launching, while the launch
                // itself passes an empty list, the current selection, the tapped position and
                // maxNum.
                ArrayList<Image> list = photoAdapter.getImages();
                EventBus.getDefault().post(new EventPhotoPath(list));
                IntentUtils.openTopicSelectWithCount(currentActivity, new ArrayList<Image>(), photoAdapter.getSelectedImages(), position, false, false, true, true, maxNum);
            }
        });
        //监听选中状态
        photoAdapter.setOnSelectChangeListener(new PhotoSelectAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChange(Image image, boolean isSelected, int position) {
                updateConfirmButton(position);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridLayoutManager != null && photoAdapter != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridLayoutManager.setSpanCount(4);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridLayoutManager.setSpanCount(6);
            }
            // Rebinding every cell makes them lay out for the new span count; an undefined
            // orientation keeps the old count but still redraws.
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void loadImagesWithPermission() {
        String state = Environment.getExternalStorageState();
        // With no mounted storage the method returns silently: no permission prompt and the grid
        // stays empty.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Request code 1024 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1024);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingPermissionReturn) {
            // The flag is cleared before rechecking, so a further denial leads to a new dialog
            // that sets it again; each return from settings retries once.
            pendingPermissionReturn = false;
            loadImagesWithPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18) {
            // For request code 18, a result with no data or without a true "is_confirm" triggers a
            // redraw so cells show the current selection state; a confirmed result leaves the grid
            // as it is.
            if (data == null || !data.getBooleanExtra("is_confirm", false)) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1024:
                // An empty grantResults array, as from an interrupted request, is treated as a
                // denial and shows the dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages();
                } else {
                    showPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showPermissionDialog() {
        DialogFactory.createGeneral2DialogFull(this, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                dialog.cancel();
                openAppSettings();
                // Set after the settings page is launched, so the onStart that follows the user's
                // return picks it up.
                PhotoSelectActivity.this.pendingPermissionReturn = true;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                dialog.cancel();
                // Declining closes the screen, since there is nothing to show without the
                // permission.
                finish();
            }
        }, "提示", "该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。", "", "确定", "取消", true, true);
    }

    private void loadImages() {
        // Matching is exact and case-sensitive: ".JPG" and ".jpg" pass, ".Jpg" does not.
        ArrayList<String> suffix = new ArrayList<String>() {
            {
                add(".jpg");
                add(".png");
                add(".jpeg");
                add(".JPG");
                add(".PNG");
                add(".JPEG");

            }
        };
        ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(final ArrayList<Folder> folders) {
                // The callback's results are applied on the UI thread because they change the
                // adapter and its views.
                PhotoSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders == null || folders.isEmpty()) {
                            return;
                        }
                        // Only the first folder's images are shown; the other folders are ignored.
                        ArrayList<Image> images = folders.get(0).getImages();
                        if (images == null || images.size() == 0) {
                            return;
                        }
                        allImages = new ArrayList<Image>();
                        for (int i = 0; i < images.size(); i++) {
                            String fileAbsolutePath = images.get(i).getPath();
                            if (!TextUtils.isEmpty(fileAbsolutePath)) {
                                if (fileAbsolutePath.lastIndexOf(".") != -1) {
                                    // The extension runs from the last dot to the end, e.g.
                                    // "/sdcard/a.b/photo.PNG" gives ".PNG", while
                                    // "/sdcard/a.b/photo" gives ".b/photo" and is dropped.
                                    String imgpath = fileAbsolutePath.substring(fileAbsolutePath.lastIndexOf("."), fileAbsolutePath.length());
                                    if (suffix.contains(imgpath)) {
                                        allImages.add(images.get(i));
                                    }
                                }
                            }
                        }
                        // The adapter gets the full list before selection is restored, so
                        // restoreSelection works on the objects it now holds.
                        photoAdapter.setImages(allImages);
                        //恢复传入的已选图片
                        if (selectedImages != null && photoAdapter != null) {
                            // For each incoming image, the first entry with an equal path is
                            // marked with setSelect(1) and collected in incoming order; paths no
                            // longer on disk are dropped, and two incoming entries with the same
                            // path add that entry twice.
                            ArrayList<Image> savedImages = new ArrayList<>();
                            for (int i = 0; i < selectedImages.size(); i++) {
                                for (int j = 0; j < allImages.size(); j++) {
                                    if (selectedImages.get(i).getPath().equals(allImages.get(j).getPath())) {
                                        allImages.get(j).setSelect(1);
                                        savedImages.add(allImages.get(j));
                                        break;
                                    }
                                }
                            }
                            photoAdapter.restoreSelection(savedImages);
                            // Cleared so that a later load, such as a retry after settings, does
                            // not re-apply the original selection.
                            selectedImages = null;
                        }
                    }
                });
            }
        });
    }

    private void openAppSettings() {
        Intent intent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package:" URI with this app's package name opens its application details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void updateConfirmButton(int selectedCount) {
        // For example, 3 gives "完成(3)", while 0 or less gives the plain label.
        if (selectedCount > 0) {
            mTvNext.setText("完成(" + selectedCount + ")");
        } else {
            mTvNext.setText("完成");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRequestPhotos(EventPhotoPathOrderResult result) {
        // A fresh list, so the adapter does not hold the event's own list.
        ArrayList<Image> images = new ArrayList<>();
        images.addAll(result.getImages());
        // Selection is cleared first; an empty result is never passed to restoreSelection, so the
        // explicit refresh redraws the now-unticked cells.
        photoAdapter.clearSelection();
        if (images.size() > 0) {
            photoAdapter.restoreSelection(images);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
        updateConfirmButton(images.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking first avoids an EventBus error on an activity that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
