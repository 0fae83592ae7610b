/*
 * Shows the user's downloaded videos as a list of rows, each with a title and a cover image, and
 * decides what a tap on a row does. A tap checks the entry's state code and asks the shared
 * downloader whether the file is complete. If the file is gone, it re-queues the video and opens
 * the download page for that id. Otherwise it reports the play and opens either the fitness player
 * or the local player. The experiment flag is read once when the adapter is built, so a later
 * change only applies to new adapters.
 */
package com.bokecc.features.download

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.log.ActionLogger
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadVideoData
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.liblog.request.ReportParams
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_mine_download.view.*
import java.io.File

class DownloadListAdapter(dataList: MutableObservableList<DownloadUIData>, private val pageSource: String) : ReactiveAdapter2<DownloadUIData>(dataList) {

    private var abEnabled = false

    /**
     * The flag is fixed for this adapter's lifetime; every row's tap handler reads the same value.
     */
    init {
        abEnabled = ABParamManager.isDownloadDancePlay()
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<DownloadUIData> {
        // getLayoutRes returns a layout id as the view type, so inflating viewType inflates that
        // layout directly.
        return DownloadItemViewHolder(LayoutInflater.from(parent?.context).inflate(viewType, parent, false))
    }

    override fun getLayoutRes(position: Int): Int {
        return R.layout.item_mine_download
    }

    private inner class DownloadItemViewHolder(private val root: View) : UnbindableVH<DownloadUIData>(root), LayoutContainer {

        init {
            itemView.fl_img.setRadius(ScreenUtils2.dpToPxRounded(2f))
        }

        override val containerView: View? get() = root

        override fun onBind(data: DownloadUIData) {
            bindData(data)
        }

        /**
         * A null or empty title leaves the view's text unchanged, and a null or empty pic skips
         * the image load, so the cover keeps what it showed before. The tap listener is replaced
         * on every bind, so it always works on the latest data.
         */
        fun bindData(data: DownloadUIData?) {
            val mTitle = data?.title
            if (mTitle != null && mTitle.isNotEmpty()) {
                itemView.tv_title.text = mTitle
            }
            val mPic = data?.video?.data?.pic
            if (mPic != null && mPic.isNotEmpty()) {
                ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(mPic))
                        .into(itemView.iv_cover)
            }
            itemView.ll_item.setOnClickListener {
                val videoData = data?.video?.data
                // A row with no video or no video data does nothing on tap.
                if (data?.video == null || videoData == null) {
                    return@setOnClickListener
                }
                if (data.video.state != 3) {//视频状态是否是下载完成

                    ToastUtil.getInstance().showToastSafe(context, "视频还在下载中，稍后再试")

                    return@setOnClickListener
                }
                try {
                    // A null videoId is passed as an empty string, so the downloader is still
                    // asked rather than the tap being dropped.
                    if (!AppComponents.downloader.isDownloadComplete(videoData?.videoId
                                    ?: "")) {//重新为用户下载文件

                        ToastUtil.getInstance().showToastSafe(context, "文件已经不存在,正在重新为你下载")
                        restartDownload(videoData?.videoId ?: "")
                        IntentUtils.openMyDownloadByVid(ActivityUtils.getActivity(context), videoData?.videoId ?: "")

                    } else {
                        reportStatistics(data)
                        val user = data?.video?.user
                        // The fitness player is used only if the experiment flag is on, the
                        // network is connected and the uploader is marked with is_fitness 1. In
                        // every other case the local player is used.
                        if (abEnabled && AppComponents.network.isConnected() && user != null && user.is_fitness == 1) {//此处是健身视频

                            // The whole list and this row's index are passed, so the fitness
                            // player gets the other rows as well.
                            IntentUtils.openFitnessDownload(context as Activity, dataList, dataList.indexOf(data), "", "", "M022", 1, true, 0, "5", "")

                        } else {
                            // The player gets currentPosition + 1, but the speed model gets the
                            // raw value. For example, the first row sends 1 here and "0" in the
                            // speed model. The folder passed is the parent of videopath.
                            IntentUtils.playLocalVideo(context as Activity, data?.title, File(videoData?.videopath
                                    ?: "").parent, videoData?.videoId, currentPosition + 1, "M022", videoData?.showrank, createSpeedModel(videoData, currentPosition))
                        }

                    }
                } catch (e: Exception) {
                    // Any exception while opening a player is printed and swallowed, so the tap
                    // just does nothing.
                    e.printStackTrace()
                }
            }
        }

        /**
         * Status 1 aborts with a toast. Any other existing task is deleted and a start event is
         * counted. If no task is found for the id, a failure toast is shown.
         */
        private fun restartDownload(videoId: String) {
            val task = AppComponents.downloader.findTask(videoId)
            if (task != null) {
                // 1: 正在下载
                if (task.status == 1) {
                    ToastUtil.getInstance().showToastSafe(context, "视频还在下载中，稍后再试")
                    return
                }
                AppComponents.downloader.deleteTask(task)
                StatUtils.countEvent(context, "EVENT_DOWNLOAD_START")
            } else {
                ToastUtil.getInstance().showToastSafe(context, "重新下载失败")
            }
        }

        private fun reportStatistics(data: DownloadUIData?) {
            ReportParams
                    .Builder()
                    .setVideoId(data?.vid)
                    .setModuleName("M022")
                    .setPageName("P037")
                    .setShowRank(data?.showRank)
                    .setFromModule(pageSource)
                    .setPage("1")
                    .setPosition(data?.position ?: "")
                    .setRefreshNo("1")
                    .setVideoUid(data?.uid)
                    .build()
                    .reportVideo()
            // Sends a second, client-side event alongside the video report above. It uses the same
            // video id, rank, position and uploader id, with "P015" as the page it came from.
            var eventBuilder = ActionLogger.TrackEventBuilder().setFromPage("P015").setCurrentPage("P037").setFromModule(pageSource).setPage("1").setVideoId(data?.vid).setShowRank(data?.showRank ?: "").setRefreshNo("1").setPosition(data?.position
                    ?: "").setVideoUid(data?.uid)
            ActionLogger.LogSender.send(eventBuilder)
        }

        private fun createSpeedModel(videoData: DownloadVideoData?, position: Int): VideoPlaySpeedModel {
            val videoPlayModel = VideoPlaySpeedModel()
            videoPlayModel.page = "1"
            videoPlayModel.position = position.toString()
            videoPlayModel.c_page = "P037"
            videoPlayModel.f_module = "M022"
            videoPlayModel.videotype = videoData?.videoType.toString()
            videoPlayModel.client_module = "mypage"
            videoPlayModel.vuid = videoData?.userid
            return videoPlayModel
        }

    }

}
