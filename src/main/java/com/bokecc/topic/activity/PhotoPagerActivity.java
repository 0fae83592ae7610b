/*
 * Shows a list of Image objects in an ImagePagerFragment's ViewPager, with a page index label, an
 * optional select checkbox capped by a selection limit, and an optional delete button with undo.
 * Images arrive either as intent extras in onCreate or through a sticky EventPhotoPath event
 * handled on the main thread. Both paths fill the shared images list, recount selectedCount, hand
 * the list to the fragment and resync the label and checkbox as pages scroll. Selection changes
 * update both the Image's select flag and selectedPhotos, matched by path. Leaving posts the
 * edited list and the selection list over EventBus, and deletions also set an activity result.
 */
package com.bokecc.topic.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.models.event.EventPhotoPath;
import com.bokecc.dance.models.event.EventPhotoPathOrderResult;
import com.bokecc.dance.models.event.EventPhotoPathResult;
import com.bokecc.topic.fragment.ImagePagerFragment;
import com.google.android.material.snackbar.Snackbar;
import com.ixdatia.fitness.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 简单的照片浏览器，扩展自 {@link BaseActivity}
 */
public class PhotoPagerActivity extends BaseActivity {

    /**
     * Fetched from the layout by id, either in onCreate or in getImageList; the listeners and
     * update methods read the current page and the live image list from it.
     */
    private ImagePagerFragment pagerFragment;
    @BindView(R.id.ivback)
    ImageView mBack;
    @BindView(R.id.tv_index)
    TextView mPhotoIndex;
    @BindView(com.bokecc.dance.R.id.iv_photo_del)
    ImageView mPhotoDel;
    @BindView(com.bokecc.dance.R.id.fl_photo_del)
    FrameLayout mPhotoDelLayout;
    @BindView(com.bokecc.dance.R.id.chk_select)
    AppCompatCheckBox mChkImagSelect;
    @BindView(com.bokecc.dance.R.id.rl_done)
    RelativeLayout mRelativeLayoutDone;
    @BindView(com.bokecc.dance.R.id.tv_done)
    TextView mTvDone;
    /**
     * Display flags are read once from intent extras in onCreate and applied by initControls; each
     * default here matches the default used when reading its extra.
     */
    private boolean showDelete=true;
    private boolean webPhotos = false;
    private boolean showIndex = true;
    private boolean showSelect = false;
    private int maxSelectNum = 0;
    /**
     * Number of images whose select flag is 1. It is rebuilt by countSelectedImages for each new
     * image list, adjusted by the checkbox and delete handlers, and compared with maxSelectNum in
     * isSelectionFull.
     */
    private int selectedCount = 0;
    /**
     * Start page from the "current_item" extra, defaulting to 0; it is also the start page when
     * images arrive by event, so it must be a valid index into that list.
     */
    private int currentItem;
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Chosen images in the order they were picked, from the "EXTRA_IMAGE_SELECTED_PHOTOS" extra.
     * When that extra is absent this stays null, add and remove skip it, and no order result is
     * posted.
     */
    ArrayList<Image> selectedPhotos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyNavigationBarColor(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_photo_pager);
        // Fills the @BindView fields through the generated binding; initControls and
        // initSelectListeners use those views, so binding must come first.
        ButterKnife.bind(this);
        setSwipeEnable(false);
        currentItem = getIntent().getIntExtra("current_item", 0);
        images = getIntent().getParcelableArrayListExtra("EXTRA_IMAGE_PHOTOS");
        if (images == null) {
            images = new ArrayList<>();
        }
        selectedPhotos = getIntent().getParcelableArrayListExtra("EXTRA_IMAGE_SELECTED_PHOTOS");
        showDelete = getIntent().getBooleanExtra("show_delete",true);
        webPhotos = getIntent().getBooleanExtra("web_photos", false);
        showIndex = getIntent().getBooleanExtra("show_index", true);
        showSelect = getIntent().getBooleanExtra("show_select", false);
        // A value of 0 or less means no limit, because isSelectionFull only counts a
        // positive maxSelectNum.
        maxSelectNum = getIntent().getIntExtra("select_num", 0);
        // EventBus hands a stored sticky EventPhotoPath to getImageList on registration, so the
        // images can come from the extras below or from that event.
        EventBus.getDefault().register(this);
        initControls();
        initSelectListeners();
        // With no images from the extras, pager set-up is left to getImageList.
        if (!images.isEmpty()) {
            countSelectedImages(images);
            if (pagerFragment == null) {

                    pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(com.bokecc.dance.R.id.photoPagerFragment);

            }
            pagerFragment.showImages(images, currentItem, webPhotos);
            updateActionBarTitle();
            updateSelectStatus(images.get(currentItem));

            // onPageScrolled fires repeatedly during a swipe, so the label and checkbox follow the
            // page being shown while the finger moves.
            pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    updateActionBarTitle();
                    updateSelectStatus(pagerFragment.getImages().get(position));

                }
            });
        }
    }

    /**
     * setNavigationBarColor exists only from API 21, so the runtime check keeps older devices from
     * calling it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) private void applyNavigationBarColor(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.setNavigationBarColor(
                getResources().getColor(com.bokecc.dance.R.color.c_000000_ca));
    }



    /**
     * The full, possibly edited list is posted as EventPhotoPathResult. The picked images, in
     * order, are posted as EventPhotoPathOrderResult only when a selection list exists. The count
     * is then reset and the activity finishes.
     */
    @Override public void onBackPressed() {
        if (pagerFragment != null) {
            EventBus.getDefault().post(new EventPhotoPathResult(pagerFragment.getImages()));
        }
        if (selectedPhotos != null) {
            EventBus.getDefault().post(new EventPhotoPathOrderResult(selectedPhotos));
        }
        selectedCount = 0;
        finish();
        super.onBackPressed();
    }

    /**
     * Shows a 1-based position over the total; for example, the third page of 5 passes 3 and 5 to
     * the photo_pager_index format.
     */
    public void updateActionBarTitle() {
        mPhotoIndex.setText(getString(com.bokecc.dance.R.string.photo_pager_index, pagerFragment.getViewPager().getCurrentItem() + 1, pagerFragment.getImages().size()));
    }

    /**
     * Only touches the checkbox when selection is shown; a select flag of 1 means checked, any
     * other value unchecked.
     */
    public void updateSelectStatus(Image image) {
        if (showSelect) {
            if (image.getSelect() == 1) {
                setImageSelected(true);
            } else {
                setImageSelected(false);
            }

        }
    }

    public void setImageSelected(boolean imageSelected) {
        mChkImagSelect.setChecked(imageSelected);
    }

    private void addSelectedPhoto(Image image) {
        if (selectedPhotos != null) {
            selectedPhotos.add(image);
        }
    }

    /**
     * Matches by path, so a different Image object with the same path still removes the stored
     * entry.
     */
    private void removeSelectedPhoto(Image image) {
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                if (image.getPath().equals(selectedPhotos.get(i).getPath())) {
                    selectedPhotos.remove(i);
                }
            }
        }
    }

    /**
     * The back icon leaves the same way as the system back key. The index label is made INVISIBLE,
     * which keeps its space, while the select controls are made GONE.
     */
    private void initControls() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        if (!showIndex) {
            mPhotoIndex.setVisibility(View.INVISIBLE);
        }
        if (!showSelect) {
            mChkImagSelect.setVisibility(View.GONE);
            mRelativeLayoutDone.setVisibility(View.GONE);
            mTvDone.setVisibility(View.GONE);
        } else {
            mChkImagSelect.setVisibility(View.VISIBLE);
            mRelativeLayoutDone.setVisibility(View.VISIBLE);
            mTvDone.setVisibility(View.VISIBLE);
        }
        // When delete is hidden, the delete area gets no click listener at all.
        if(!showDelete){
            mPhotoDel.setVisibility(View.INVISIBLE);
        }else {
            mPhotoDelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and path are captured before removal so undo can put the photo back
                    // at the same index.
                    final int position = pagerFragment.getCurrentItem();
                    final String path = pagerFragment.getImages().get(position).getPath();
                    final Snackbar snackbar = Snackbar.make(pagerFragment.getView(), com.bokecc.dance.R.string.deleted_a_photo, Snackbar.LENGTH_LONG);
                    // For the last remaining photo, removal waits for confirmation, then stores
                    // the result and leaves; the undo snackbar is not shown on this branch.
                    if (pagerFragment.getImages().size() <= 1) {
                        new AlertDialog.Builder(PhotoPagerActivity.this).setTitle(com.bokecc.dance.R.string.confirm_to_delete).setPositiveButton(com.bokecc.dance.R.string.photo_yes, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                removeSelectedPhoto(pagerFragment.getImages().get(position));
                                pagerFragment.getImages().remove(position);
                                pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                                setPhotosResult();
                                onBackPressed();
                            }
                        }).setNegativeButton(com.bokecc.dance.R.string.photo_cancel, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        setPhotosResult();
                        removeSelectedPhoto(pagerFragment.getImages().get(position));
                        // The select flag is read before removal, because afterwards this index
                        // points at the next image.
                        if (pagerFragment.getImages().get(position).getSelect() == 1) {
                            selectedCount--;
                        }
                        pagerFragment.getImages().remove(position);
                        pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                        snackbar.show();
                    }
                    // Undo inserts a new Image built from the saved path at the old position,
                    // scrolls back to it and refreshes the activity result.
                    snackbar.setAction(com.bokecc.dance.R.string.photo_undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Image photo = new Image();
                            photo.setPath(path);

                            if (pagerFragment.getImages().size() > 0) {
                                pagerFragment.getImages().add(position, photo);
                            } else {
                                pagerFragment.getImages().add(photo);
                            }
                            pagerFragment.getViewPager().getAdapter().notifyDataSetChanged();
                            pagerFragment.getViewPager().setCurrentItem(position, true);
                            setPhotosResult();
                        }
                    });

                }
            });
        }


    }

    /**
     * Stores the fragment's current list under "KEY_PHOTOS" with RESULT_OK for a caller that
     * started this screen for a result.
     */
    private void setPhotosResult() {
        Intent intent = new Intent();
        intent.putExtra("KEY_PHOTOS",pagerFragment.getImages());
        setResult(RESULT_OK,intent);
    }

    private void initSelectListeners() {

        // A checkbox toggles before its click listener runs, so isChecked here is the state the
        // user just asked for.
        mChkImagSelect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(tag,"onClick: ---"+v);
                if (mChkImagSelect.isChecked()) {
                    // At the limit a toast shows the maximum and the box is unchecked again, so
                    // the image stays unselected.
                    if (isSelectionFull()) {
                        ToastUtil.getInstance().showToastSafe(getApplicationContext(), "最多选择" + maxSelectNum + "张图片");
                        if (mChkImagSelect.isChecked()) {
                            mChkImagSelect.setChecked(false);
                        }
                    } else {
                        pagerFragment.getImages().get(pagerFragment.getCurrentItem()).setSelect(1);
                        addSelectedPhoto(pagerFragment.getImages().get(pagerFragment.getCurrentItem()));
                        selectedCount++;
                    }
                } else {
                    // Unchecking clears the flag, drops the image from the selection list by path
                    // and lowers the count.
                    pagerFragment.getImages().get(pagerFragment.getCurrentItem()).setSelect(0);
                    removeSelectedPhoto(pagerFragment.getImages().get(pagerFragment.getCurrentItem()));
                    selectedCount--;
                }
            }
        });

        mTvDone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Resets the count, then counts images whose select flag is 1; an empty list gives 0.
     */
    private void countSelectedImages(ArrayList<Image> images) {
        selectedCount = 0;
        if (images.size() > 0) {
            for (Image i : images) {
                if (i.getSelect() == 1) {
                    selectedCount++;
                }
            }
        }
    }


    /**
     * For example, a limit of 3 with 3 selected returns true, while a limit of 0 never blocks.
     */
    private boolean isSelectionFull() {
        return maxSelectNum > 0 && (selectedCount >= maxSelectNum);
    }

    /**
     * Replaces the contents of images in place, so the field keeps the same list object. It then
     * recounts, shows the list from currentItem and wires the same page listener as onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void getImageList(EventPhotoPath event) {
        ArrayList<Image> imageList = event.getImages();
        AppLogger.info(tag, "接收到images:" + imageList.size());
        images.clear();
        images.addAll(imageList);
        countSelectedImages(images);
        if (pagerFragment == null) {
            pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(com.bokecc.dance.R.id.photoPagerFragment);
        }
        pagerFragment.showImages(images, currentItem, webPhotos);
        updateActionBarTitle();
        updateSelectStatus(images.get(currentItem));
        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateActionBarTitle();
                updateSelectStatus(pagerFragment.getImages().get(position));
            }
        });
        // The sticky event is removed after handling so later registrations do not receive the
        // same list again.
        EventBus.getDefault().removeStickyEvent(EventPhotoPath.class);
    }


    /**
     * Unregisters so EventBus stops delivering events to a destroyed activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
