/*
 * Shows a grid of local images and tracks which are selected, in the order they were picked,
 * either one at a time or up to a maximum count. Tapping a cell's select area toggles the pick
 * through selectImage and deselectImage. These update the ordered selectedImages list, report the
 * new count to an optional listener and mirror the choice into the Image's own select flag. A tap
 * elsewhere on the cell goes to a separate item listener. restoreSelection does nothing until
 * setImages has supplied a list, and each badge number is the image's index in selectedImages plus
 * one.
 */
package com.bokecc.photovideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.ImageUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;
import com.bokecc.dance.views.SquareImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

/**
 * 照片选择适配器（支持选择上限）
 */
public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Image> images;
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Checked only in multi-select; zero or a negative value means no limit.
     */
    private int maxCount; // 最大选择数量
    private boolean singleSelect; // 是否单选模式

    // 选中状态改变的回调接口
    public interface OnSelectChangeListener {
        void onSelectChange(Image image, boolean isSelected, int selectedCount);
    }

    // 条目点击回调接口
    public interface OnItemClickListener {
        void onItemClick(Image image, int position);
    }

    private OnSelectChangeListener selectChangeListener;
    private OnItemClickListener itemClickListener;


    public PhotoSelectAdapter(Context context, int maxCount, boolean singleSelect) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxCount = maxCount;
        this.singleSelect = singleSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // images is non-null here because getItemCount reports zero items until setImages runs.
        final Image image = images.get(position);
        // 显示图片
        GlideUtils.displayFileRaw(new File(image.getPath()), holder.ivImage);
        // 更新选中状态
        boolean isSelected = selectedImages.contains(image);
        // The badge shows the 1-based pick order. If this image was picked third, indexOf returns
        // 2 and the badge shows 3. An unselected image gives -1 and so a count of 0, which
        // updateSelectState ignores.
        int indexOf = selectedImages.indexOf(image);
        updateSelectState(holder, isSelected, indexOf + 1);

        // The handler captures this bind's image and position; images.get(position) below assumes
        // the list has not shifted since the last bind.
        holder.mRlSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // 切换选中状态
                if (selectedImages.contains(image)) {
                    // 取消选中
                    deselectImage(image);
                    // 同步更新到数据源
                    images.get(position).setSelect(0);
                    updateSelectState(holder, false, 0);
                    // A full refresh is needed because removing one pick renumbers every later
                    // badge: deselecting the first of three makes the other two show 1 and 2.
                    notifyDataSetChanged();
                } else {
                    // In single-select the limit is not checked; each new pick replaces the old
                    // one.
                    if (singleSelect) {
                        if (ImageUtils.isLargeImage(image.getPath())) {
                            ToastUtil.getInstance().showToastSafe(context, "超过10M图片不能选择！");
                            return;
                        }
                        // 单选模式：先取消其他所有选中项
                        for (Image selected : selectedImages) {
                            // Earlier picks lose their select flag here, but the listener is not
                            // told about them, since clearSelection bypasses deselectImage.
                            selected.setSelect(0);
                        }
                        // clearSelection also refreshes every cell, which clears the old cell's
                        // badge.
                        clearSelection();
                        // 选中当前项
                        selectImage(image);
                        // 同步更新到数据源
                        images.get(position).setSelect(1);
                        // After clearing and adding one image, the count shown is 1.
                        updateSelectState(holder, true, selectedImages.size());
                    } else if (maxCount <= 0 || selectedImages.size() < maxCount) {
                        // The size check runs only after the limit check, so a full selection
                        // shows the limit message even for a large image.
                        if (ImageUtils.isLargeImage(image.getPath())) {
                            ToastUtil.getInstance().showToastSafe(context, "超过10M图片不能选择！");
                        } else {
                            // 多选模式：未达上限才可选中
                            selectImage(image);
                            // 同步更新到数据源
                            images.get(position).setSelect(1);
                            // Only this cell is redrawn; other badges stay correct because a new
                            // pick always goes to the end of the list.
                            updateSelectState(holder, true, selectedImages.size());
                        }
                    } else {
                        // 达到上限提示
                        if (selectedImages.size() >= maxCount) {
                            ToastUtil.getInstance().showToastSafe(context, "最多选择" + maxCount + "张图片");
                        }
                    }
                }
            }
        });

        // Uses getAdapterPosition rather than the bound position, so the reported index reflects
        // any moves since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(image, holder.getAdapterPosition());
                }
            }
        });
    }

    // 添加选中图片
    private void selectImage(Image image) {
        // Appended at the end, so list order is pick order and drives the badge numbers.
        selectedImages.add(image);
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChange(image, true, selectedImages.size());
        }
    }

    // 取消选中图片
    private void deselectImage(Image image) {
        // remove drops the first equal entry; the count passed on is the size after removal.
        selectedImages.remove(image);
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChange(image, false, selectedImages.size());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setImages.
        return images == null ? 0 : images.size();
    }

    // 图片列表操作
    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        // Replaces the list reference without touching selectedImages, so earlier picks remain
        // unless cleared.
        this.images = images;
        notifyDataSetChanged();
    }

    // 更新选中状态UI
    private void updateSelectState(ViewHolder holder, boolean isSelected, int count) {
        if (isSelected) {
            holder.ivSelectIcon.setImageResource(R.drawable.shape_ff9800_r100);
            holder.mTvCount.setText(count + "");
        } else {
            holder.ivSelectIcon.setImageResource(R.drawable.image_un_select);
            holder.mTvCount.setText("");
        }
    }

    // 清空选中列表
    public void clearSelection() {
        // Does nothing when no list is set or nothing is selected. Otherwise it empties the picks
        // without notifying the select listener or resetting each Image's flag.
        if (images != null && selectedImages.size() > 0) {
            selectedImages.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 根据已选中的图片更新状态
     */
    public void restoreSelection(ArrayList<Image> alreadySelectedImages) {
        if (images != null && alreadySelectedImages != null) {

            // The outer loop follows alreadySelectedImages, so restored picks keep that order and
            // its badge numbering; entries whose path is not in images are skipped.
            for (int k = 0; k < alreadySelectedImages.size(); k++) {
                for (int i = 0; i < images.size(); i++) {
                    if (alreadySelectedImages.get(k).getPath().equals(images.get(i).getPath())) {
                        // The adapter's own Image object is stored, not the passed one, so later
                        // contains and indexOf compare against list items. Picks are appended, so
                        // a path given twice, or a second call, adds the image again.
                        selectedImages.add(images.get(i));
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    // 获取选中的图片列表
    public ArrayList<Image> getSelectedImages() {
        // Returns the live list, so changes made by the caller affect badges and counts.
        return selectedImages;
    }

    // 设置选中状态监听器
    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    // 设置条目点击监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.ixdatia.fitness.R.id.iv_image)
        SquareImageView ivImage;
        @BindView(com.ixdatia.fitness.R.id.iv_select)
        ImageView ivSelectIcon;
        @BindView(com.ixdatia.fitness.R.id.tv_count)
        TextView mTvCount;
        @BindView(R.id.rl_select)
        RelativeLayout mRlSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            // The fields are filled when this constructor calls ButterKnife.bind, and they are
            // null after the binding's unbind.
            ButterKnife.bind(PhotoSelectAdapter.ViewHolder.this, itemView);
        }
    }

}
