/*
 * Provides one header item for the album page, driven by an Observable of SpecialModel rather than
 * by a list. When a view holder is created, it sizes the cover frame and the divider to the full
 * screen width. On each bind it subscribes to the album stream to fill in the description, the
 * cover and the favourite button. It also subscribes to the activity-scoped VideoAlbumVM
 * favourite-change stream to keep the button in step, and both subscriptions are passed to
 * autoDispose. Favourite taps need a login, are reported with the header's sourceTag and toggle
 * through the view model, whose change events come back into this holder.
 */
package com.bokecc.dance.album

import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.BoldTextView
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.SpecialModel
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer

/**
 * 视频专辑 - HeaderAdapter
 */
class VideoAlbumHeaderAdapter(observable: Observable<SpecialModel>, private val sourceTag: String) :
        AdapterItem<Observable<SpecialModel>>(observable) {

    override fun getLayoutRes2(): Int {
        return R.layout.item_video_album_header
    }

    override fun createViewHolder(
            group: ViewGroup,
            layoutId: Int
    ): UnbindableVH<Observable<SpecialModel>> {
        // The holder gets sourceTag so that favourite clicks can be reported with the module that
        // opened the page.
        return VideoAlbumHeaderViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false), sourceTag)
    }

    class VideoAlbumHeaderViewHolder(val rootView: View, val sourceTag: String) :
            UnbindableVH<Observable<SpecialModel>>(rootView), LayoutContainer {

        override val containerView: View
            get() = rootView

        /**
         * Cover height is width times this ratio; a 1080 px screen gives a 1080 x 489 px decode,
         * since 489.6 is truncated.
         */
        private val coverRatio = 0.45333335f

        /**
         * This sizing runs once per holder, not once per bind. The frame and the divider take the
         * full screen width and are shifted 2.5 dp to the left, which is 7.5 px at density 3.
         */
        init {
            containerView.findViewById<FrameLayout>(R.id.fl_container).layoutParams.width = getCoverWidth().toInt()
            containerView.findViewById<FrameLayout>(R.id.fl_container).translationX = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, containerView.context.resources.displayMetrics)
            containerView.findViewById<View>(R.id.v_line).layoutParams.width = getCoverWidth().toInt()
            containerView.findViewById<View>(R.id.v_line).translationX = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, containerView.context.resources.displayMetrics)
        }

        /**
         * Full screen width as a float, used for both the frame width and the cover decode size.
         */
        fun getCoverWidth(): Float {
            return ScreenUtils.getScreenWidth(context) * 1f
        }

        /**
         * Each bind reapplies the ratio and requests layout for the frame and the divider so the
         * widths set in init are laid out, then opens two subscriptions.
         */
        override fun onBind(observable: Observable<SpecialModel>) {
            containerView.findViewById<DynamicHeightImageView>(R.id.iv_cover).setRatio(coverRatio)
            containerView.findViewById<FrameLayout>(R.id.fl_container).requestLayout()
            containerView.findViewById<View>(R.id.v_line).requestLayout()
            autoDispose(
                    observable.subscribe(object : Consumer<SpecialModel> {

                        override fun accept(model: SpecialModel) {
                            bindContent(model)
                        }

                        private fun bindContent(model: SpecialModel) {
                            // Only the empty case changes visibility: the text and the divider are
                            // hidden, and the non-empty branch only sets the text.
                            if(TextUtils.isEmpty(model.content)){
                                rootView.findViewById<BoldTextView>(R.id.tv_content).visibility = View.GONE
                                rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                            }else{
                                rootView.findViewById<BoldTextView>(R.id.tv_content).text = model.content
                            }
                            rootView.findViewById<DynamicHeightImageView>(R.id.iv_cover).setRatio(coverRatio)
                            // A pic_is_close of 1 hides the whole cover frame. Any other value
                            // shows it and loads pic center-cropped at full width by width *
                            // coverRatio.
                            if (model.pic_is_close == 1) {
                                rootView.findViewById<FrameLayout>(R.id.fl_container).visibility = View.GONE
                            } else {
                                rootView.findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
                                ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(model.pic))
                                    .placeholder(R.drawable.defaut_pic)
                                    .resize(
                                        getCoverWidth().toInt(),
                                        (getCoverWidth() * coverRatio).toInt()
                                    )
                                    .centerCrop()
                                    .error(R.drawable.defaut_pic)
                                    .into(rootView.findViewById<DynamicHeightImageView>(R.id.iv_cover))
                            }
                            // An is_fav of 0 leaves the button unselected and any other value
                            // selects it; the click handler reads this selected state to choose
                            // between cancelling and adding.
                            if (model.is_fav == 0) {
                                rootView.findViewById<TextView>(R.id.tv_fav).text = ""
                                rootView.findViewById<TextView>(R.id.tv_fav).isSelected = false
                            } else {
                                rootView.findViewById<TextView>(R.id.tv_fav).text = ""
                                rootView.findViewById<TextView>(R.id.tv_fav).isSelected = true
                            }
                            // When the user is not logged in, the login screen opens and nothing
                            // is reported or requested. Otherwise the click is reported before the
                            // request, so the reported is_fav is the state before the toggle.
                            rootView.findViewById<TextView>(R.id.tv_fav).setOnClickListener {
                                if (!AccountUtils.isLoggedIn()) {
                                    IntentUtils.showLogin(context)
                                    return@setOnClickListener
                                }
                                viewModel.reportAlbumClick(model, sourceTag)
                                if (it.isSelected) {
                                    viewModel.cancelFavorite(model)
                                } else {
                                    viewModel.addFavorite(model)
                                }
                            }
                        }
                    })
            )

            // Results from the view model reset the button without a full rebind; on this path
            // only an is_fav of exactly 1 counts as selected.
            autoDispose(
                viewModel.observeFavChange().subscribe(object : Consumer<SpecialModel> {
                    override fun accept(model: SpecialModel) {
                        bindFavState(model)
                    }

                    private fun bindFavState(model: SpecialModel) {
                        rootView.findViewById<TextView>(R.id.tv_fav)?.apply {
                            text = ""
                            isSelected = model.is_fav == 1
                        }
                    }
                })
            )
        }

        /**
         * The cast to BaseActivity runs when the holder is constructed, so the holder's context
         * has to be that activity. The ViewModel lookup waits until first use and returns the
         * instance scoped to that activity, which is the same one the page uses.
         */
        private val viewModel: VideoAlbumVM by (context as BaseActivity).let { activity ->
            lazy {
                ViewModelProviders.of(activity)
                        .get(VideoAlbumVM::class.java)
            }
        }
    }

}
