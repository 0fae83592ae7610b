/*
 * Builds the top row of the download list: the download folder path, a bar and text comparing the
 * space downloads use with free space, and, when a switch in MiscUtils is on, an entry that opens
 * a rank web page and shows the user's rank. The adapter item wraps an Observable of byte totals.
 * Each bind subscribes to it, and every total it emits redraws the storage bar and text on the
 * main thread. The rank entry is set up once, when the holder is created, so rebinding does not
 * reload it.
 */
package com.bokecc.features.download

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.StorageUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.VideoRankModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.downlaoding_fragment_top.*

class DownloadHeaderAdapter(item: Observable<Long>) : AdapterItem<Observable<Long>>(item) {
    override fun getLayoutRes2(): Int = R.layout.downlaoding_fragment_top

    override fun createViewHolder(parent: ViewGroup, viewType: Int): UnbindableVH<Observable<Long>> = DownloadHeaderHolder(parent, viewType)

    private class DownloadHeaderHolder(parent: ViewGroup, @LayoutRes layoutRes: Int)
        : UnbindableVH<Observable<Long>>(parent, layoutRes), LayoutContainer {
        init {
            // Forces wrap-content height so the header sizes to its own content.
            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setupRankEntry()
        }

        override fun onBind(value: Observable<Long>) = bindSizes(value)

        override val containerView: View?
            get() = itemView

        private fun bindSizes(sizes: Observable<Long>) {
            tvPath.text = context.resources.getString(R.string.path, FileUtils2.getCcDownloadDir())
            // The size stream runs on the computation scheduler but is delivered on the main
            // thread because showStorage writes views; the subscription is handed to addDeposit.
            addDeposit(sizes.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { showStorage(it) })
        }

        private fun showStorage(size: Long) {
            try {
                Log.i("DownloadHeaderDelegate", "Path--->" + FileUtils2.getCcDownloadDir())
                // Integer division truncates to whole megabytes before formatting, so 1,572,864
                // bytes (1.5 MB) becomes 1.
                val downloadSize = TextFormatUtils.formatDecimal((size / 1024 / 1024).toDouble()) + "M"
                val availableSize = StorageUtils.getAvailableSize(FileUtils2.getCcDownloadDir())
                skbarRom.max = 100
                // Progress is the downloaded size as a share of free plus downloaded space. For
                // example, 200 MB used against 800 MB free gives 20. When both are 0 the bar is
                // shown full.
                if ((availableSize + size) == 0L) {
                    skbarRom.progress = 100
                } else {
                    skbarRom.progress = (size.toDouble() / (availableSize + size).toDouble() * 100)
                            .toInt()
                }
                // Uses a 10 MB threshold (10,485,760 bytes). The cast needs the holder's context
                // to be an Activity; if it is not, the ClassCastException falls into the catch
                // below.
                StorageUtils.checkLowMemory(context as Activity, (10 * 1024 * 1024).toLong())
                // The free-space figure shown is free plus downloaded bytes, which is the same
                // total the bar divides by.
                val availableSystemSize = StorageUtils.formatSize(availableSize + size)
                tvRom?.text = "占用空间" + downloadSize + ",可用空间" + availableSystemSize
            } catch (e: Exception) {
                // Any failure while reading storage, including the cast above, leaves the bar and
                // text at zero.
                e.printStackTrace()
                skbarRom?.progress = 0
                tvRom?.text = "占用空间0M,可用空间0M"
            }
        }

        private fun setupRankEntry() {
            // The entry is shown only when this switch is on; otherwise it is hidden and no rank
            // request is made.
            if (MiscUtils.isBodyBuildTopOn(context)) {
                rl_xiuwu_top.visibility = View.VISIBLE
                rl_xiuwu_top.setOnClickListener(View.OnClickListener {
                    EventLog.reportEventWithSource("e_showdance_bangdan_enter_click", "0")
                    StatUtils.countEventWithLabel(context, "EVENT_XIUWU_BANGDAN", "0")
                    IntentUtils.openXiuwuRankWebView(context as Activity, "https://h5.dance.example/spa/hotrank/?is_full=1&p_source=1 ", 0)
                })

                loadRank()
            } else {
                rl_xiuwu_top.visibility = View.GONE
            }
        }

        private fun loadRank() {
            ApiRequestHelper.getInstance().requestWithLoader(null,
                    ApiRequestHelper.getBasicService2().videoRank,
                    object : SimpleResponseCallback<VideoRankModel>() {
                        override fun onSuccess(model: VideoRankModel?, info: ResponseCallback.ResponseInfo?) {
                            // A null model, or a rank that parses to 0 or less, leaves the rank
                            // texts as the layout has them.
                            if (model == null) return
                            val rank = TextFormatUtils.parseIntSafe(model.rank)
                            if (rank > 0) {
                                tv_rank_city.setText(model.region + "秀舞排行榜")
                                tv_rank_num?.setText("您是第" + rank + "名 >")
                            }
                        }

                        // Failures are ignored, so the entry keeps its layout texts.
                        override fun onFailure(message: String?, code: Int) {}
                    })
        }
    }
}
