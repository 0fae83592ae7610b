/*
 * Shows a list of local image files, each with a select icon, and keeps the set of chosen images.
 * setImages supplies the list and triggers a full redraw. Tapping the icon toggles an image in
 * selectedImages, subject to single-choice mode, the optional maximum count and a large-file
 * check. Each add or remove through the icon is reported to selectListener with the new count.
 * Tapping the rest of the row goes to itemClickListener. selectByPaths preselects images by path
 * without calling either listener.
 */
package com.bokecc.dance.adapter;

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

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder2> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Null until setImages is called; getItemCount returns 0 while it is null.
     */
    private ArrayList<Image> images; // 所有图片
    /**
     * Membership checks use contains/indexOf, so they rely on Image equality.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>(); // 已选图片
    private int maxSelect  = 0; // 最大选择数量
    /**
     * In single-choice mode maxSelect is not consulted on a tap; a new pick replaces the old one.
     */
    private boolean singleChoice ; // 是否单选

    private ItemClickListener itemClickListener;// 点击 item 监听
    private SelectChangeListener selectListener; // 选择发生改变时监听

    public interface ItemClickListener {
        public void onItemClick(Image image, int position); // 点击 item 回调时调用
    }

    public interface SelectChangeListener {
        public void onSelectChanged(Image image, boolean selected, int selectCount); // 选择发生改变时调用
    }

    public void setItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     *
     * @param maxSelect 最大选择数量。<=0 表示无限制
     * @param singleChoice 是否单选
     */
    public ImageAdapter(Context context, int maxSelect, boolean singleChoice){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.maxSelect = maxSelect;
        this.singleChoice = singleChoice;
    }

    @Override
    public ImageAdapter.ImageHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageHolder2 createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_images_item, parent, false);
        return new ImageHolder2(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder2 holder, int i) {
        bindHolder(holder, i);
    }

    /**
     * Listeners are attached again on each bind and capture this row's image and holder, so
     * recycled rows act on the current image.
     */
    public void bindHolder(final ImageHolder2 holder, int i) {
        final Image image = images.get(i);
        GlideUtils.displayFileRaw(new File(image.getPath()), holder.image);
        updateSelectState(holder, selectedImages.contains(image));
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Tapping an image that is already selected deselects it.
                if(selectedImages.contains(image)){
                    removeSelected(image);
                    updateSelectState(holder, false);
                } else {
                     if (singleChoice) {
                         // 过大文件不能选择
                         if (ImageUtils.isLargeImage(image.getPath())) {
                             ToastUtil.getInstance().showToastSafe(context, "超过10M图片不能选择！");
                             return;
                         }
                         clearSingleSelection();
                         addSelected(image);
                         updateSelectState(holder, true);
                     } else if (maxSelect > 0 && selectedImages.size() >= maxSelect) {
                         if(selectedImages.size() >= maxSelect){
                             ToastUtil.getInstance().showToastSafe(context, "最多选择"+maxSelect+"张图片");
                         }
                     } else {
                         // 过大文件不能选择
                         if (ImageUtils.isLargeImage(image.getPath())) {
                             ToastUtil.getInstance().showToastSafe(context, "超过10M图片不能选择！");
                             return;
                         }
                         addSelected(image);
                         updateSelectState(holder, true);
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
                    // Uses the holder's current adapter position instead of the bind-time index,
                    // so the reported position reflects later moves.
                    itemClickListener.onItemClick(image, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Appends the image and reports the new count; for example, the third pick reports 3.
     */
    private void addSelected(Image image) {
        selectedImages.add(image);
        if (selectListener != null) {
            selectListener.onSelectChanged(image, true, selectedImages.size());
        }
    }

    private void removeSelected(Image image) {
        selectedImages.remove(image);
        if (selectListener != null) {
            selectListener.onSelectChanged(image, false, selectedImages.size());
        }
    }
    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public void setImages(ArrayList<Image> images) {
        // Keeps the caller's list reference and redraws every row; the current selection is not
        // cleared.
        this.images = images;
        notifyDataSetChanged();
    }

    private void updateSelectState(ImageHolder2 holder, boolean isSelected){
        if (isSelected) {
            holder.selectIcon.setImageResource(R.drawable.image_select);
        } else {
            holder.selectIcon.setImageResource(R.drawable.image_un_select);
        }
    }

    /**
     * Clears only when exactly one image is selected; its row is redrawn when it is found in
     * images. The removal is not reported to selectListener.
     */
    private void clearSingleSelection(){
        if (images == null) {
            return;
        }
        if (selectedImages.size() == 1) {
            // Finds where the previous choice sits, so only that row is redrawn to show its icon
            // unselected.
            int index = images.indexOf(selectedImages.get(0));
            selectedImages.clear();
            if(index != -1){
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Each path marks the first image with an equal path; images already chosen are not added
     * twice. No large-file check and no listener call happen here. With maxSelect 2 and paths a,
     * b, c all present, a and b are added, and the loop returns once the limit is reached.
     */
    public void selectByPaths(ArrayList<String> paths){
        if(images == null || paths == null){
            return;
        }
        for (String path : paths) {
            if(isSelectionFull()){
                return;
            } else {
                for (Image image : images) {
                    if(path.equals(image.getPath())){
                        // 已选择跳过
                        if(!selectedImages.contains(image)) {
                            selectedImages.add(image);
                        }
                        break;
                    }
                }
            }
        }
        // One full redraw after the loop, instead of one per added image.
        notifyDataSetChanged();
    }

    /**
     * Full means one image in single-choice mode, or reaching a positive maxSelect; with maxSelect
     * <= 0 and multiple choice it is never full.
     */
    private boolean isSelectionFull(){
        if(singleChoice && selectedImages.size() == 1){
            return true;
        } else if (maxSelect > 0 && selectedImages.size() >= maxSelect) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the thumbnail and the select icon by id once, when the holder is created.
     */
    static class ImageHolder2 extends RecyclerView.ViewHolder{
        ImageView selectIcon;
        ImageView image;
        public ImageHolder2(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(com.ixdatia.fitness.R.id.iv_image);
            selectIcon = (ImageView) itemView.findViewById(com.ixdatia.fitness.R.id.iv_select);
        }
    }

    /**
     * Returns the live selection list, so changes made by a caller alter the adapter's state
     * directly.
     */
    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }
}
