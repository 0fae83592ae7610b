/*
 * Lets the user write a topic post from text, photos and an optional topic, then send it. onCreate
 * binds the views, reads any preset topic from the intent, registers on the event bus, wires the
 * photo grid and buttons, and requests the top topics, which are added as tappable rows under the
 * root layout. Photos enter the shared photos list only through onActivityResult, and the grid
 * adapter is refreshed after each change. A text-only post is sent directly; with photos, the
 * images are compressed, then uploaded with progress shown, and success returns the server's model
 * as the activity result. A denied storage permission can send the user to system settings, and
 * the photo flow resumes in onStart.
 */
package com.bokecc.topic.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ImageCompressor;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.event.EventPhotoPath;
import com.bokecc.dance.models.event.EventPhotoPathResult;
import com.bokecc.topic.adapter.PhotoAdapter;
import com.bokecc.topic.util.PhotoLayoutManager;
import com.bokecc.topic.util.RecyclerItemClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.client.ProgressRequestBody;
import com.ixdatia.datasdk.model.TopicListModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.ixdatia.datasdk.utils.FilePercent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Draft state shared across the callbacks: photos feeds both the grid and the upload, topicId and
 * topicTitle hold the chosen topic, and topicViews keeps the rendered topic rows so they can be
 * recolored.
 */
public class TopicPublishActivity extends BaseActivity {

    private String TAG = "TopicPublishActivity";
    @BindView(com.ixdatia.fitness.R.id.ivback)
    ImageView mIvback;
    @BindView(com.ixdatia.fitness.R.id.et_input)
    EditText mTopicIput;
    @BindView(R.id.tv_join_topic)
    TextView mTvJoinTopic;
    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_topic_dec)
    TextView mTopicDec;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;
    @BindView(R.id.layout_root)
    LinearLayout mLayoutRoot;
    private PhotoAdapter photoAdapter;
    /**
     * Passed to PhotoAdapter at construction. onActivityResult changes it and then calls
     * notifyDataSetChanged so the grid redraws from the new contents.
     */
    private ArrayList<Image> photos = new ArrayList<>();
    /**
     * Kept between calls so showProgress can reuse a dialog that is still showing and change only
     * its message.
     */
    private ProgressDialog progressDialog;
    /**
     * The target file handed to the photo-source dialog. Request code 200 in onActivityResult adds
     * it only when its length is above zero.
     */
    private File photoFile;
    /**
     * Set when the user is sent to app settings. onStart reads it once and clears it.
     */
    private boolean needsPermissionRetry = false;
    public static String KEY_TOPIC_TITLE = "KEY_TOPIC_TITLE";
    public static String KEY_TOPIC_ID = "KEY_TOPIC_ID";
    /**
     * Both topic fields are null when the intent has no extra, and empty after the clear button.
     * They are sent unchanged as topicId in postTopicItem.
     */
    private String topicTitle;
    private String topicId;
    /**
     * Holds one row per loaded topic, in the same order as topics, and is used to recolor the rows
     * on selection or clear.
     */
    private List<TextView> topicViews = new ArrayList<>();
    private ArrayList<TopicListModel> topics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, because the binding finds the
        // views inside it.
        setContentView(R.layout.activity_topic_publish);
        ButterKnife.bind(this);
        // May be null. initPhotoGrid treats null and empty alike and shows the no-topic prompt.
        topicTitle = getIntent().getStringExtra(KEY_TOPIC_TITLE);
        // topicId may also be null here. It is passed as it stands to the publish request.
        topicId = getIntent().getStringExtra(KEY_TOPIC_ID);
        // The matching unregister is in onDestroy and only runs if this object is still
        // registered.
        EventBus.getDefault().register(this);
        initPhotoGrid();
        // The topic rows arrive asynchronously and are appended to mLayoutRoot after the views
        // that initPhotoGrid sets up.
        loadTopTopics();
    }

    private void initPhotoGrid() {
        photoAdapter = new PhotoAdapter(this, photos);
        // A three-column vertical grid for the photo thumbnails.
        mRecyclerView.setLayoutManager(new PhotoLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(photoAdapter);
        // The clear button is visible only while a topic is set. This keeps the label and button
        // in step with topicTitle.
        if (TextUtils.isEmpty(topicTitle)) {
            mTopicDec.setText("点击下方文字选择话题");
            mIvClear.setVisibility(View.GONE);
        } else {
            mTopicDec.setText("参与话题：#" + topicTitle + "#");
            mIvClear.setVisibility(View.VISIBLE);
        }
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // view type 1 is the "add photo" item
                if (photoAdapter.getItemViewType(position) == 1) {
                    // Adding a photo first goes through the storage and permission checks in
                    // checkStorageAndPickPhoto.
                    checkStorageAndPickPhoto();
                } else {
                    // The current photos go over the event bus rather than in the intent. The
                    // screen opened next gets an empty list plus the tapped position.
                    EventBus.getDefault().post(new EventPhotoPath(photos));
                    IntentUtils.openTopicSelect(TopicPublishActivity.this, new ArrayList<Image>(), null, position, true, false, false);
                }
            }
        }));
        mTvJoinTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Publishing needs text or at least one photo. A topic is optional. For example,
                // no photos and an empty input shows a toast and returns.
                if (photos.size() == 0 && mTopicIput.getText().length() == 0) {
                    ToastUtil.getInstance().showToast5("请输入描述或上传图片！");
                    return;
                }
                StatUtils.countEvent(currentActivity, "EVENT_TOPIC_RELEASE_CLICK");
                // Each photo path becomes a FilePercent with mPercent 1f. Its order follows
                // photos, which is the order the upload counter reports.
                ArrayList<FilePercent> imgs = new ArrayList<>();
                for (Image p : photos) {
                    FilePercent filePercent = new FilePercent();
                    filePercent.mFile = new File(p.getPath());
                    filePercent.mPercent = 1f;
                    imgs.add(filePercent);
                }
                publishTopic(imgs, mTopicIput.getText().toString());
            }
        });
        mIvback.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                TopicPublishActivity.this.finish();
            }
        });
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Clearing sets empty strings, not null, so a later publish sends an empty
                // topicId.
                topicId = "";
                topicTitle = "";
                mTopicDec.setText("点击下方文字选择话题");
                mIvClear.setVisibility(View.GONE);
                // Every topic row goes back to the default color, because no topic is highlighted
                // after a clear.
                for (int i = 0; i < topicViews.size(); i++) {
                    topicViews.get(i).setTextColor(getResources().getColor(R.color.c_333333));
                }
            }
        });
    }

    private void loadTopTopics() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getTopTopic(), new SimpleResponseCallback<List<TopicListModel>>() {
            @Override
            public void onSuccess(List<TopicListModel> models, ResponseCallback.ResponseInfo info) throws Exception {
                // Only a non-null, non-empty list changes the UI. Otherwise no header and no topic
                // rows are added.
                if (models != null && models.size() > 0) {
                    topics.clear();
                    topics.addAll(models);
                    // The header is inflated with a null parent, so its size and margins come from
                    // the LayoutParams given to addView.
                    TextView headerView = (TextView) LayoutInflater.from(TopicPublishActivity.this).inflate(
                            android.R.layout.simple_list_item_1, null);
                    headerView.setText("舞友话题");
                    // Converts 8dp to pixels and sets it in COMPLEX_UNIT_PX, so the text size
                    // follows screen density.
                    headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(TopicPublishActivity.this, 8f));
                    headerView.setTextColor(getResources().getColor(R.color.c_333333));
                    headerView.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerParams.topMargin = CommonUtils.dpToPx(TopicPublishActivity.this, 15f);
                    headerParams.bottomMargin = CommonUtils.dpToPx(TopicPublishActivity.this, 15f);
                    headerParams.leftMargin = CommonUtils.dpToPx(TopicPublishActivity.this, 30f);
                    headerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    mLayoutRoot.addView(headerView, headerParams);
                    for (int i = 0; i < topics.size(); i++) {
                        TextView textView = (TextView) LayoutInflater.from(TopicPublishActivity.this).inflate(
                                android.R.layout.simple_list_item_1, null);
                        textView.setText("#" + topics.get(i).getTitle() + "#");
                        // Each row stores its model in its tag. The click handler and the recolor
                        // loop read the tid and title back from the tag.
                        textView.setTag(topics.get(i));
                        textView.setClickable(true);
                        textView.setTextColor(getResources().getColor(R.color.c_333333));
                        textView.setGravity(Gravity.LEFT);
                        textView.setPadding(0, 0, 0, 0);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View view) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                // textView is the row created in this loop pass, so each listener
                                // reads its own row's model.
                                topicId = ((TopicListModel) textView.getTag()).getTid();
                                topicTitle = ((TopicListModel) textView.getTag()).getTitle();
                                mTopicDec.setText("参与话题：#" + topicTitle + "#");
                                mIvClear.setVisibility(View.VISIBLE);
                                // Rows are compared by tid rather than by view, so any row whose
                                // tid equals the clicked one is highlighted and all others reset.
                                for (int i = 0; i < topicViews.size(); i++) {
                                    TextView getView = topicViews.get(i);
                                    if (((TopicListModel) textView.getTag()).getTid()
                                            .equals(((TopicListModel) getView.getTag()).getTid())) {
                                        getView.setTextColor(TopicPublishActivity.this.getResources().getColor(R.color.c_ff9800));
                                    } else {
                                        getView.setTextColor(TopicPublishActivity.this.getResources().getColor(R.color.c_333333));
                                    }
                                }
                            }
                        });
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        // The 30dp left margin matches the header's margin, so the rows line up
                        // under it.
                        layoutParams.leftMargin = CommonUtils.dpToPx(TopicPublishActivity.this, 30f);
                        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        mLayoutRoot.addView(textView, layoutParams);
                        // Appended in loop order, so topicViews stays parallel to topics.
                        topicViews.add(textView);
                    }
                }
            }

            @Override
            public void onFailure(String message, int statusCode) throws Exception {

            }
        });
    }

    private void checkStorageAndPickPhoto() {
        // Without mounted external storage the tap does nothing and no message is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // If the permission is already granted the source dialog opens at once. Otherwise request
        // code 17 is used, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showPhotoSourceDialog();
        } else {
            ActivityCompat.requestPermissions(
                    currentActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    17);
        }
    }

    private void showPhotoSourceDialog() {
        // A new temp file is made for each attempt. photoFile is reset to null first, so a failed
        // creation leaves no earlier file that code 200 could add again, and no dialog is shown.
        File tempFile = FileUtils2.createTempImageFile();
        photoFile = null;
        if (null != tempFile) {
            photoFile = tempFile;
            DialogFactory.showPhotoSourceWithImagesDialog(this, photoFile, photos);
        }
    }

    private void publishTopic(ArrayList<FilePercent> imgs, String input) {
        // A null input is sent as an empty description.
        String description = input == null ? "" : input;
        // The no-photo path skips compression and the progress dialog. dismissProgressDialog is
        // still called, and its null check keeps that harmless.
        if (imgs.size() == 0) {
            ApiRequestHelper.getInstance().requestWithCallback(this,
                    ApiRequestHelper.getBasicService2().postTopicItem(topicId, description), new SimpleResponseCallback<TopicModel>() {
                        @Override
                        public void onSuccess(TopicModel model, ResponseCallback.ResponseInfo info) throws Exception {
                            AppLogger.info(TAG, "onSuccess: ");
                            dismissProgressDialog();
                            ToastUtil.getInstance().showToastRes(currentActivity, R.string.topic_publish_success);
                            finishWithResult(model);
                        }

                        @Override
                        public void onFailure(String message, int statusCode) throws Exception {
                            dismissProgressDialog();
                            AppLogger.info(TAG, "onFailure: ");
                            ToastUtil.getInstance().showToast5(message);
                        }
                    });
        } else {
            // Compression runs before any upload. Its onStart shows the processing dialog and
            // onFinished dismisses it before uploading.
            ImageCompressor compressor = new ImageCompressor(currentActivity, 2600000L);
            compressor.compress(imgs, new ImageCompressor.CompressCallback() {
                @Override
                public void onStart() {
                    showProgress("处理中");
                }

                @Override
                public void onFinished(List<FilePercent> files) {
                    dismissProgressDialog();
                    // If compression returns no files, the dialog closes and nothing is sent. The
                    // user stays on this screen.
                    if (files.size() > 0) {
                        uploadAndPublish(description, files);
                    }
                }
            });
        }
    }

    /**
     * Builds multipart upload parts from the compressed files and posts them together with topicId
     * and the description. Progress callbacks update the dialog, and the response callback ends
     * the activity on success.
     */
    private void uploadAndPublish(String description, List<FilePercent> imgs) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().postTopicItem(topicId, description, ApiRequestHelper.buildUploadParts(imgs,
                        new ProgressRequestBody.UploadCallbacks() {
                            @Override
                            public void onProgressUpdate(int percent, int index) {
                                // Each callback returns early once the activity is finishing, so
                                // no dialog or toast is touched on a screen that is closing.
                                if (isActivityFinishing(currentActivity)) {
                                    return;
                                }
                                AppLogger.info(TAG, "  p :--index :" + index + " -- onProgressUpdate:" + percent);
                                // index is zero-based, so the counter adds one. For example, the
                                // first of 3 images at 45% shows "上传中  1/3(45%)".
                                showProgress("上传中  " + (index + 1) + "/" + imgs.size() + "(" + percent + "%)");
                            }

                            @Override
                            public void onUploadError() {
                                if (isActivityFinishing(currentActivity)) {
                                    return;
                                }
                                AppLogger.info(TAG, "onUploadError");
                                ToastUtil.getInstance().showToast5("发布失败");
                            }

                            @Override
                            public void onUploadFinish(int i) {
                                AppLogger.info(TAG, "onUploadFinish");
                            }
                        })), new SimpleResponseCallback<TopicModel>() {
            @Override
            public void onSuccess(TopicModel model, ResponseCallback.ResponseInfo info) throws Exception {
                if (isActivityFinishing(currentActivity)) {
                    return;
                }
                AppLogger.info(TAG, "onSuccess: ");
                dismissProgressDialog();
                ToastUtil.getInstance().showToastRes(currentActivity, R.string.topic_publish_success);
                finishWithResult(model);
            }

            @Override
            public void onFailure(String message, int statusCode) throws Exception {
                if (isActivityFinishing(currentActivity)) {
                    return;
                }
                dismissProgressDialog();
                AppLogger.info(TAG, "onFailure: ");
                ToastUtil.getInstance().showToast5(message);
            }
        });
    }

    /**
     * The result is always RESULT_OK. The "TopicModel" extra is added only when the server
     * returned a model, so callers must allow for it being absent.
     */
    private void finishWithResult(TopicModel topicModel) {
        Intent data = new Intent();
        if (topicModel != null) {
            data.putExtra("TopicModel", topicModel);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Code 200 adds photoFile only if it is non-empty. The adapter is refreshed either way.
        if (requestCode == 200) {
            if (photoFile != null && photoFile.length() > 0) {
                AppLogger.info(TAG, " file length = " + photoFile.length());
                Image image = new Image();
                image.setPath(photoFile.getPath());
                photos.add(image);
            }
            photoAdapter.notifyDataSetChanged();
        } else if (requestCode == 201) {
            if (data != null) {
                ArrayList<Image> select_list = data.getParcelableArrayListExtra("KEY_PHOTOS");
                photos.addAll(select_list);
            }
            photoAdapter.notifyDataSetChanged();
        } else if (requestCode == 8224) {
            if (data != null) {
                ArrayList<Image> select_list = data.getParcelableArrayListExtra("KEY_PHOTOS");
                photos.clear();
                photos.addAll(select_list);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void showProgress(String message) {
        // A new dialog is created only when none exists or the old one is hidden. Repeated
        // progress updates therefore change the text of a single dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // The instance is kept after dismissing, and the next showProgress replaces it because
            // it is no longer showing.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before retrying, so a later onStart does not repeat the check.
        // Returning from settings re-runs the storage and permission checks.
        if (needsPermissionRetry) {
            needsPermissionRetry = false;
            checkStorageAndPickPhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 17: {
                // An empty grantResults array counts as a denial and leads to the explanation
                // dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoSourceDialog();
                } else {
                    showPermissionDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    private void showPermissionDialog() {
        DialogFactory.createGeneral2DialogFull(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        dialog.cancel();
                        openAppSettings();
                        // The flag is set right after starting the settings screen, so the onStart
                        // that follows on return can see it.
                        needsPermissionRetry = true;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        dialog.cancel();
                    }
                }, "提示",
                "该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。",
                "", "确定", "取消", true, true);
    }

    private void openAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page, where the user can grant the
        // permission.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before teardown so it is not left attached to a window that is
        // being destroyed.
        dismissProgressDialog();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRequestPhotos(EventPhotoPathResult event) {
    }
}
