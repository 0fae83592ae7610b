/*
 * Shows the device's photos in a grid and lets the user pick some to return to the caller.
 * onCreate reads the selection limits from the intent, builds the grid and adapter, then loads
 * photos once storage permission is granted. If permission is denied, a dialog can send the user
 * to the app's settings, and onStart retries on return. Tapping a photo posts the whole list as a
 * sticky event and opens a preview screen, whose changes come back through getRequestPhotos. The
 * upload button returns the adapter's selection with result code 201.
 */
package com.bokecc.topic.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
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
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.Folder;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.ImageModel;
import com.bokecc.dance.models.event.EventPhotoPath;
import com.bokecc.dance.models.event.EventPhotoPathResult;
import com.bokecc.topic.adapter.ImageSelectionAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoSelectorActivity extends BaseActivity {

    /**
     * Extra key under which the chosen images are returned to the caller.
     */
    public static final String KEY_PHOTOS = "KEY_PHOTOS";
    /**
     * Total number of photos allowed across the caller's existing picks and this screen.
     */
    public static final int MAX_COUNT = 9;
    public static final String SELECT_RESULT = "select_result";

    /**
     * Set when the user leaves for the settings page, so the next onStart checks the permission
     * again.
     */
    private boolean pendingPermissionCheck = false;

    private ImageSelectionAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Per-screen limit passed to the adapter and to the preview screen. It comes from the
     * "max_select_count" extra (0 if absent), unless a "selected" list was passed.
     */
    private int maxCount;
    private boolean singleSelect;

    private TextView updateButton;

    private ArrayList<Image> selectedImages;

    private boolean blockBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_image_selector);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max_select_count", 0);
        singleSelect = intent.getBooleanExtra("is_single", false);
        selectedImages = intent.getParcelableArrayListExtra("selected");
        if (selectedImages != null) {
            // With a "selected" list, the limit is what is left of the total: 3 already chosen
            // gives 9 - 3 = 6.
            maxCount = MAX_COUNT - selectedImages.size();
            // Only the size of the list is used. It is dropped here, so loadImages does not
            // restore it.
            selectedImages = null;
        }
        // The order matters: findViews finds the views the next two calls use, and
        // the adapter must exist before loadImagesWithPermission can fill it.
        initTitle();
        findViews();
        initClickListeners();
        initRecyclerView();
        loadImagesWithPermission();
    }

    private void initTitle() {
        TextView title = findViewById(butterknife.R.id.title);
        title.setText("选择照片");
    }

    private void findViews() {

        recyclerView = (RecyclerView) findViewById(R.id.rv_image);
        updateButton = findViewById(R.id.tv_update_image);
        TextView textView = findViewById(R.id.tv_info);
        textView.setText("上传相关照片");
    }

    private void initClickListeners() {
        findViewById(com.ixdatia.fitness.R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoSelectorActivity.this.finish();
            }
        });
        updateButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection shows a toast and keeps the screen open instead of returning
                // nothing.
                ArrayList<Image> list = adapter.getSelectedImages();
                if (list.size() == 0) {
                    ToastUtil.getInstance().showToast5("请至少选择一张照片!");
                    return;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(KEY_PHOTOS, list);
                setResult(201, intent);
                finish();
            }
        });
    }

    private void initRecyclerView() {

        // Any orientation other than portrait gets 6 columns here, while onConfigurationChanged
        // only switches on exact portrait or landscape values.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(PhotoSelectorActivity.this, 4);
        } else {
            layoutManager = new GridLayoutManager(PhotoSelectorActivity.this, 6);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageSelectionAdapter(this, maxCount, singleSelect);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new ImageSelectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Image image, int pos) {
                final ArrayList<Image> images = adapter.getImages();
                // The preview screen reads the full image list from this sticky event, not from
                // the intent, which gets an empty list.
                EventBus.getDefault().postSticky(new EventPhotoPath(images));
                IntentUtils.openTopicSelectWithCount(currentActivity, new ArrayList<Image>(), null, pos, false, false, true, true, maxCount);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before retrying, so returning from settings triggers at most one
        // check. A new denial only sets it again if the user picks the dialog's confirm button.
        if (pendingPermissionCheck) {
            pendingPermissionCheck = false;
            loadImagesWithPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18 is the preview screen. If it closes without confirming, the grid is redrawn
        // from the adapter's current data.
        if (requestCode == 18) {
            if (data == null || !data.getBooleanExtra("is_confirm", false)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Guards against a configuration change arriving before initRecyclerView has created the
        // layout manager and adapter.
        if (layoutManager == null || adapter == null) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(4);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(6);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadImagesWithPermission() {
        // When external storage is not mounted, nothing is loaded and the grid stays empty, with
        // no message to the user.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Request code 17 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            // Only the first result is checked. An empty result array, as from a cancelled
            // request, counts as a denial and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
                // The flag is set after startActivity, but before this activity stops, so onStart
                // sees it on return.
                pendingPermissionCheck = true;
            }

        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining leaves the screen, since it cannot show anything without storage
                // access.
                finish();
            }
        };
        DialogFactory.createGeneral2DialogFull(this, sureListener, cancelListener, "提示", "该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。", "", "确定", "取消", true, true);
    }

    private void loadImages() {
        ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
            @Override
            public void onSuccess(ArrayList<Folder> folders) {
                // The callback may not arrive on the main thread, so adapter changes are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first folder's images are shown. A null or empty folder list
                        // leaves the grid as it was.
                        if (folders != null && !folders.isEmpty()) {
                            adapter.setImages(folders.get(0).getImages());
                            if (selectedImages != null && adapter != null) {
                                adapter.restoreSelection(selectedImages);
                                selectedImages = null;
                            }
                        }
                    }
                });
            }
        });
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's own details page in system settings.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && blockBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRequestPhotos(EventPhotoPathResult eventObject) {
        ArrayList<Image> images = eventObject.getImages();
        ArrayList<Image> result = new ArrayList<>();
        for (Image image : images) {
            if (image.getSelect() == 1) {
                result.add(image);
            }
        }
        adapter.clearImages();
        adapter.replaceImages(images);
        if (result.size() > 0) {
            adapter.restoreSelection(result);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            // Checking registration first avoids unregistering a subscriber that is not
            // registered.
            EventBus.getDefault().unregister(this);
        }
    }
}
