/*
 * Shows images in a RecyclerView grid and lets the user pick them, either one at a time or up to a
 * limit. bindHolder loads each file through GlideUtils and wires two taps: the select icon toggles
 * selection, and the whole row forwards to an OnItemClickListener. Selection is kept twice, in the
 * selectedImages list and in each Image's select flag, and a tap that changes selection updates
 * both. setImages must be called before rows appear, since getItemCount reports zero while images
 * is null. restoreSelection re-marks earlier picks by matching file paths against the current
 * list.
 */
package com.bokecc.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.ImageUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Image;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectionAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Image> images;
    /**
     * Picked images in the order chosen; membership checks use List.contains, so Image equality
     * decides whether an image counts as picked.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    // 最多选择多少张图片
    private int maxSelect;
    // 是否单选
    private boolean singleSelect;
    private OnSelectChangeListener selectListener;
    private OnItemClickListener itemClickListener;

    public ImageSelectionAdapter(Context context, int maxSelect, boolean singleSelect) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.maxSelect = maxSelect;
        this.singleSelect = singleSelect;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_images_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * The icon is set from selectedImages on every bind, so a recycled holder always shows the
     * state of the image now in it. The select-icon handler uses the position captured here, while
     * the row handler reads holder.getAdapterPosition() at tap time.
     */
    public void bindHolder(ImageViewHolder holder, final int position) {
        final Image image = images.get(position);
        GlideUtils.displayFileRaw(new File(image.getPath()), holder.imageView);
        updateSelectIcon(holder, selectedImages.contains(image));
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Tapping a picked image deselects it in both modes, so in single mode this leaves
                // nothing picked.
                if (selectedImages.contains(image)) { // 如果已经选择
                    deselectImage(image);
                    images.get(position).setSelect(0);
                    updateSelectIcon(holder, false);
                } else {
                    // In single mode the previous pick is dropped first so at most one remains;
                    // e.g. picking B while A is picked clears A, redraws A's row, then adds B.
                    if (singleSelect) {
                        if (ImageUtils.isLargeImage(image.getPath())) {
                            ToastUtil.getInstance().showToastSafe(context, "超过10M图片不能选择！");
                            return;
                        }
                        clearSingleSelection();
                        selectImage(image);
                        images.get(position).setSelect(1);
                        updateSelectIcon(holder, true);
                    } else if (maxSelect > 0 && selectedImages.size() >= maxSelect) {
                        if (selectedImages.size() >= maxSelect) {
                            ToastUtil.getInstance().showToastSafe(context, "最多选择9张图片");
                        }
                    } else {
                        // A file that ImageUtils.isLargeImage rejects is never added, in either
                        // mode; the toast is shown and the tap ends.
                        if (ImageUtils.isLargeImage(image.getPath())) {
                            ToastUtil.getInstance().showToastSafe(context, "超过10M图片不能选择！");
                            return;
                        }

                        selectImage(image);
                        images.get(position).setSelect(1);
                        updateSelectIcon(holder, true);
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(image, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * 选择图片并通知监听器
     */
    private void selectImage(Image image) {
        // No duplicate check is made here; every call in this class comes after contains returned
        // false. The listener gets the new count, e.g. 3 after the third pick.
        selectedImages.add(image);
        if (selectListener != null) {
            selectListener.onSelectChanged(image, true, selectedImages.size());
        }
    }

    /**
     * 取消选择图片并通知监听器
     */
    private void deselectImage(Image image) {
        // Removes the first equal entry; the count passed on is the size after removal.
        selectedImages.remove(image);
        if (selectListener != null) {
            selectListener.onSelectChanged(image, false, selectedImages.size());
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setImages supplies a list.
        return images == null ? 0 : images.size();
    }

    /**
     * Returns the live list, so outside changes to it affect the adapter directly.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    private void updateSelectIcon(ImageViewHolder holder, boolean selected) {
        if (selected) {
            holder.selectIcon.setImageResource(R.drawable.image_select);

        } else {
            holder.selectIcon.setImageResource(R.drawable.image_un_select);
        }
    }

    /**
     * 用于处理单选的情况，处理完成后会完成一次数据通知
     */
    private void clearSingleSelection() {
        // This only acts when exactly one image is selected. Its row is redrawn when that image is
        // in the current list.
        if (images != null && 1 == selectedImages.size()) {
            int selectIndex = images.indexOf(selectedImages.get(0));
            selectedImages.clear();
            if (selectIndex != -1) {
                notifyItemChanged(selectIndex);
            }
        }
    }

    /**
     * 清空已有的数据
     */
    public void clearImages() {
        // Changes both lists in place without any notify call, so the view updates only after a
        // later notify; images must already be set, since it is dereferenced.
        selectedImages.clear();
        images.clear();
    }

    /**
     * 顶替images
     */
    public void replaceImages(ArrayList<Image> images) {
        // Copies the new items into the existing list, which is the one passed to setImages, and
        // calls no notify method; selectedImages is left as it was.
        this.images.clear();
        this.images.addAll(images);
    }

    /**
     * 从原来已经选过的照片中，重新选择
     */
    public void restoreSelection(ArrayList<Image> originArray) {
        // Each earlier pick is matched by path to the first current image with that path, flagged
        // and added once; the loop stops as soon as isSelectionFull holds, e.g. with maxSelect 2
        // and five earlier picks only the first two that match are restored.
        if (images != null && originArray != null) {
            for (Image image : originArray) {
                if (isSelectionFull()) {
                    return;
                }

                String imagePath = image.getPath();
                for (Image curImage : this.images) {
                    if (imagePath.equals(curImage.getPath())) {
                        curImage.setSelect(1);
                        if (!selectedImages.contains(curImage)) {
                            selectedImages.add(curImage);
                        }
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * True when single mode already holds one pick, or a positive maxSelect has been reached; e.g.
     * maxSelect 9 with 9 picked gives true, while maxSelect 0 in multi mode never does.
     */
    private boolean isSelectionFull() {
        return singleSelect && selectedImages.size() == 1
                || maxSelect > 0 && selectedImages.size() >= maxSelect;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(com.ixdatia.fitness.R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(com.ixdatia.fitness.R.id.iv_select);
        }
    }

    /**
     * Returns the live list of picks, in the order they were added.
     */
    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Image image, int pos);
    }

    public interface OnSelectChangeListener {
        void onSelectChanged(Image image, boolean select, int selectNum);
    }
}
