/*
 * Binds a list of filter models to RecyclerView cells and turns a tap on a cell into either an
 * immediate apply request or a download of that filter's zip. Each cell shows a thumbnail, a
 * title, a current-selection mark and a progress bar. A tap passes through the two-second debounce
 * in ViewHolder.onClick into changeFilter. changeFilter marks the item current and, if the item's
 * local mask path is not yet known, starts a DownloadManager task watched by
 * FilterDownloadListener. That listener writes progress into the shared model list, unzips the
 * finished archive and fills in the video, mask and effect paths. Results reach the host through
 * handler messages: what 1 with arg1 as the position when a filter can be applied, what 2 for
 * progress, and what 3 on failure.
 */
package com.bokecc.tinyvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.danceshow.widget.VerticalProgressBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;

import java.util.List;

public class TinyVideoFilterAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TinyVideoFilterModel> filters;
    /**
     * logTag, cacheDir and handler are package-private and must be set from outside before binding
     * or clicking. cacheDir is joined to file names by plain string concatenation, so it is
     * expected to end with a path separator. handler receives every apply, progress and failure
     * message.
     */
    String logTag;

    String cacheDir;

    Handler handler;

    /**
     * Static, so the two-second click window is shared by every adapter instance.
     */
    private static long lastClickTime = 0L;

    /**
     * Optional and null-checked before each call; it gets true when a download starts and false
     * when one finishes or fails.
     */
    private TinyVideoFilterAdapter.LoadingListener loadingListener;

    public TinyVideoFilterAdapter(Context context, List<TinyVideoFilterModel> filters) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.filters = filters;
    }

    public interface LoadingListener {
        void onLoadingChanged(boolean isLoading);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.item_filter_recycler_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // The click handler reads this value, and it is rewritten on every bind, so a recycled
        // holder always reports its current position.
        viewHolder.position = position;
        TinyVideoFilterModel item = filters.get(position);

        // Id "0" is the no-filter entry: it always gets the local placeholder drawable. Every
        // other item loads its pic URL with the API host prepended, using a 0.3 thumbnail.
        if (!TextUtils.isEmpty(item.getPic()) && !item.getId().equals("0")) {
            GlideUtils.displayUrlWithThumbnail(TextFormatUtils.addApiHost(filters.get(position).getPic()), viewHolder.filterImage, 0.3f);
        }
        if (item.getId().equals("0")) {
            GlideUtils.displayResourceWithThumbnail(R.drawable.pic_small_nothing, viewHolder.filterImage, 0.3f);
        }

        // 解压本地文件
        if (!TextUtils.isEmpty(item.getTheme_url())) {
            // The cached zip name is the id, an underscore and the last URL segment, the same rule
            // startDownload uses. For example, id 12 and .../x/star.zip give 12_star.zip, which
            // extracts into cacheDir + 12_star.
            String[] thumbnailString = item.getTheme_url().split("/");
            String fileName = item.getId() + "_" + thumbnailString[thumbnailString.length - 1];
            if (!TextUtils.isEmpty(fileName) && fileName.contains(".zip")) {
                // Nothing happens here unless the zip was already downloaded; the extraction
                // directory is created or confirmed before its contents are checked.
                if (FileUtils2.isFileExistsSafely(cacheDir + fileName)) {
                    String pathNoType = cacheDir + fileName.replace(".zip", "");
                    if (FileUtils2.createDirSafely(pathNoType)) {
                        String video = pathNoType + "/video.mp4";
                        String mask = pathNoType + "/mask.mp4";
                        String effect = pathNoType + "/filter.gif";
                        // Compose type "2" needs only mask.mp4; every other type needs both
                        // video.mp4 and mask.mp4. filter.gif is optional in both cases.
                        if (!TextUtils.isEmpty(item.getCompose_type()) && "2".equals(item.getCompose_type())) {
                            // 蒙版遮罩
                            if (FileUtils2.isFileExistsSafely(mask)) {
                                item.setMask(mask);
                                if (FileUtils2.isFileExistsSafely(effect)) {
                                    item.setEffect(effect);
                                }
                            } else {
                                // 只要 mask
                                TaskExecutor.executeTask(new UnzipTask(cacheDir + fileName, pathNoType, new UnzipTask.UnzipCallback() {
                                    @Override
                                    public void onUnzipFinished(boolean result) {
                                        Log.i(logTag, "getCallback: 解压文件 成功？  " + result + "    in = " + fileName + "  out = " + pathNoType);
                                        if (FileUtils2.isFileExistsSafely(mask)) {
                                            item.setMask(mask);
                                            if (FileUtils2.isFileExistsSafely(effect)) {
                                                item.setEffect(effect);
                                            }
                                        }
                                    }
                                }), new Void[0]);
                            }
                        } else {
                            // 普通遮罩
                            if (FileUtils2.isFileExistsSafely(video) && FileUtils2.isFileExistsSafely(mask)) {
                                item.setVideo(video);
                                item.setMask(mask);
                                if (FileUtils2.isFileExistsSafely(effect)) {
                                    item.setEffect(effect);
                                }
                            } else {
                                // Same background extraction as above, but it accepts the result
                                // only when both video.mp4 and mask.mp4 came out of the archive.
                                TaskExecutor.executeTask(new UnzipTask(cacheDir + fileName, pathNoType, new UnzipTask.UnzipCallback() {
                                    @Override
                                    public void onUnzipFinished(boolean result) {
                                        Log.i(logTag, "getCallback: 解压文件 成功？  " + result + "    in = " + fileName + "  out = " + pathNoType);
                                        if (FileUtils2.isFileExistsSafely(video) && FileUtils2.isFileExistsSafely(mask)) {
                                            item.setVideo(video);
                                            item.setMask(mask);
                                            if (FileUtils2.isFileExistsSafely(effect)) {
                                                item.setEffect(effect);
                                            }
                                        }
                                    }
                                }), new Void[0]);
                            }
                        }

                    }
                }
            }
        }

        // Progress views are hidden first so a recycled cell does not keep another item's bar.
        // They show only for progress 0 to 99; 100 is set on finish and -1 on failure, and both
        // hide the bar.
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressText.setVisibility(View.GONE);
        if (item.getProgress() != -1 && item.getProgress() < 100) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressText.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setProgress(item.getProgress());
            viewHolder.progressText.setText(item.getProgress() + "%");
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            viewHolder.titleText.setText(item.getTitle());
        }
        // Position 0 is treated as the no-filter cell here: its placeholder is swapped for the
        // selected or unselected variant, overriding the image set above.
        if (item.isCurrent()) {
            viewHolder.currentIcon.setVisibility(View.VISIBLE);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.c_ff5374));
            if (position == 0) {
                viewHolder.filterImage.setImageResource(R.drawable.pic_small_nothing_select);
            }
        } else {
            viewHolder.currentIcon.setVisibility(View.INVISIBLE);
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.c_666666));
            if (position == 0) {
                viewHolder.filterImage.setImageResource(R.drawable.pic_small_nothing);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * An in-range position leaves exactly one item current; an out-of-range position clears them
     * all.
     */
    private void setCurrentItem(int position) {
        for (int i = 0; i < filters.size(); i++) {
            if (i == position) {
                filters.get(position).setCurrent(true);
            } else {
                filters.get(i).setCurrent(false);
            }
        }
    }

    /**
     * The no-filter entry, an item with both video and mask, and an item with only a mask each
     * send what 1 at once. An item without a mask is downloaded, but only if the network is up.
     * holder may be null, and then no progress bar is reset here.
     */
    public void changeFilter(final int position, final ViewHolder holder) {
        Log.d(logTag, "changeFilter: ------  position = " + position + "    viewHolder is null  = " + (holder == null));

        setCurrentItem(position);
        // Redraws every cell so the old selection loses its highlight and the new one gains it
        // before any message is sent.
        this.notifyDataSetChanged();

        if (filters.get(position).getId().equals("0")) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = position;
            handler.sendMessage(message);
        } else {

            if (TextUtils.isEmpty(filters.get(position).getVideo()) || TextUtils.isEmpty(filters.get(position).getMask())) {

                if (!TextUtils.isEmpty(filters.get(position).getMask())) {
                    // 只要 mask
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = position;
                    handler.sendMessage(message);
                } else {
                    // 需要下载
                    if (checkNetwork()) {
                        if (holder != null) {
                            resetProgress(holder);
                        }
                        startDownload(filters.get(position).getTheme_url(), position, filters.get(position).getId());
                    }
                }
            } else {
                Message message = new Message();
                message.what = 1;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        }

    }

    /**
     * Shows the bar at 0% right away, before the download reports its first progress.
     */
    private void resetProgress(ViewHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(0);
        holder.progressText.setText("0%");
    }

    /**
     * When offline, returns false after showing an informational dialog; the dialog's button only
     * records the click for analytics.
     */
    public boolean checkNetwork() {
        if (!NetWorkHelper.isNetworkConnected(context)) {
            DialogFactory.createGeneralDialog(context, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
            return false;
        }
        return true;
    }

    /**
     * Builds the same id_lastSegment name that onBindViewHolder checks, so the downloaded zip
     * lands where the bind-time cache lookup expects it. An empty url returns without starting
     * anything.
     */
    private void startDownload(String url, int position, String id) {
        if (TextUtils.isEmpty(url)) return;
        // Any earlier task for the same full URL is removed first, so a retry starts a new task
        // instead of reusing the old one.
        DownloadTask existingTask = DownloadManager.getInstance(context).getTaskByUrl(TextFormatUtils.addWebHost(url));
        if (existingTask != null) {
            DownloadManager.getInstance(context).removeTask(existingTask);
        }
        String[] thumbnailString = url.split("/");
        String fileName = id + "_" + thumbnailString[thumbnailString.length - 1];
        DownloadTask task = new DownloadTask(TextFormatUtils.addWebHost(url), cacheDir, fileName, fileName, null, "", "");
        // 将文件下载任务交给下载管理器
        if (DownloadManager.getInstance(context).containsTask(task)) {
            DownloadManager.getInstance(context).removeTask(task);
        }
        DownloadManager.getInstance(context).addTask(task, true);
        // The listener is attached just after addTask. It keeps the position, so its updates go to
        // whatever item sits at that index when they arrive.
        DownloadManager.getInstance(context).setTaskListener(task, new FilterDownloadListener(task, position));

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;
        ImageView filterImage, currentIcon;
        VerticalProgressBar progressBar;
        TextView progressText, titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.img_filter);
            progressBar = (VerticalProgressBar) itemView.findViewById(R.id.verticalProgressBar);
            progressText = (TextView) itemView.findViewById(com.ixdatia.fitness.R.id.tv_progress);
            currentIcon = (ImageView) itemView.findViewById(com.ixdatia.fitness.R.id.iv_current);
            titleText = (TextView) itemView.findViewById(com.ixdatia.fitness.R.id.tv_item_title);
            // Only the thumbnail is clickable, not the whole cell.
            filterImage.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            Log.d(logTag, "onClick: ------ " + position);

            // ignore clicks within 2 seconds of the last accepted one
            long cu = System.currentTimeMillis();
            // For example, after a click accepted at 10,000 ms, one at 11,500 ms is dropped (1,500
            // < 2,000) and one at 12,000 ms is accepted and becomes the new reference.
            if (cu - lastClickTime >= 2000) {
                lastClickTime = cu;
                changeFilter(position, this);
            } else {
                Log.e(logTag, "onClick: -------------- " + (cu - lastClickTime));
            }
        }
    }

    /**
     * Bridges DownloadManager callbacks to the model list and the handler for one task and
     * position.
     */
    class FilterDownloadListener implements DownloadListener2 {

        private DownloadTask task;
        private int position;

        public FilterDownloadListener(DownloadTask task, int position) {
            this.task = task;
            this.position = position;
        }

        @Override
        public void onDownloadFinish(String path) {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(false);
            }
            task.setState(DownloadState.FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            task.setProgress(100);
            filters.get(position).setProgress(100);
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = position;
            handler.sendEmptyMessage(2);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (task.getFileName().contains(".zip")) {
                        // Extracts savePath + fileName into a directory of the same name without
                        // .zip, the same directory onBindViewHolder checks.
                        TaskExecutor.executeTask(new UnzipTask(task.getSavePath() + task.getFileName(), task.getSavePath() + task.getFileName().replace(".zip", ""), new UnzipTask.UnzipCallback() {
                            @Override
                            public void onUnzipFinished(boolean result) {

                                Log.d(logTag, "getCallback: 解压文件 成功？  " + result);
                                String filePath = task.getUrl();
                                Log.d(logTag, "getCallback: --  task.getUrl() = " + filePath);

                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = position;

                                // These paths follow the layout onBindViewHolder checks. They are
                                // set only when the unzip succeeded and the needed files exist.
                                String dir = task.getSavePath() + task.getFileName().replace(".zip", "");
                                TinyVideoFilterModel item = filters.get(position);
                                // The result is accepted when the unzip succeeded and mask.mp4
                                // exists, and video.mp4 also exists unless the compose type is
                                // "2". On success this sends what 1 for the position; otherwise it
                                // sends what 3.
                                if (result && FileUtils2.isFileExistsSafely(dir + "/mask.mp4")
                                        && ("2".equals(item.getCompose_type()) || FileUtils2.isFileExistsSafely(dir + "/video.mp4"))) {
                                    if (FileUtils2.isFileExistsSafely(dir + "/video.mp4")) {
                                        item.setVideo(dir + "/video.mp4");
                                    }
                                    item.setMask(dir + "/mask.mp4");
                                    if (FileUtils2.isFileExistsSafely(dir + "/filter.gif")) {
                                        item.setEffect(dir + "/filter.gif");
                                    }
                                    handler.sendMessage(message);
                                } else {
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        }), new Void[0]);
                    }
                    // The task is removed from the manager right after the unzip is submitted, not
                    // after the unzip finishes.
                    DownloadManager.getInstance(context).removeTask(task);

                }
            });

        }

        @Override
        public void onDownloadStart() {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(true);
            }
            task.setState(DownloadState.INITIALIZE);
            filters.get(position).setProgress(0);
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = position;
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onDownloadPause() {
            // Both pause and stop map to PAUSE and leave the model's progress unchanged.
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadStop() {
            task.setState(DownloadState.PAUSE);
        }

        @Override
        public void onDownloadFail() {
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(false);
            }
            task.setState(DownloadState.FAILED);
            FileUtils2.deleteFileByPath(task.getSavePath() + task.getFileName());
            DownloadManager.getInstance(context).stopTask(task);
            filters.get(position).setProgress(-1);
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onDownloadProgress(long downloadSize, long totalSize, long speed) {
            task.setState(DownloadState.DOWNLOADING);
            task.setDownloadedSize(downloadSize);
            task.setTotalSize(totalSize);
            long percentValue = downloadSize * 100 / totalSize;
            int percent = (int) percentValue;
            task.setProgress(percent);
            task.setSpeed((int) speed);
            Log.d(logTag, "percent : " + percentValue);
            filters.get(position).setProgress(percent);

            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = position;
            handler.sendEmptyMessage(2);

        }
    }

}
