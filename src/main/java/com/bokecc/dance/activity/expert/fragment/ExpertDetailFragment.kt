/*
 * Shows an expert's detail screen as one vertical list: row 0 is a header with the profile, level
 * badge, level stars and a horizontal privilege strip, and every later row is one task. onCreate
 * reads the ExpertInfoModel from the arguments, and onViewCreated builds TaskAdapter around it
 * before requesting tasks and privileges. Each reply is pushed into the adapter and the list is
 * refreshed. bindTask also sets up the upgrade button; a successful requestUpgrade reaches
 * showUpgradeDone, which locks the button, reloads both lists, writes the new level into the info
 * object the adapter shares, and flies an overlay onto the newest star.
 */
package com.bokecc.dance.activity.expert.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bokecc.active.activity.ActiveTemplateActivity
import com.bokecc.basic.dialog.DialogHelper
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.activity.expert.adapter.ExpertHeaderAdapter
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.rxbusevent.StopMusicEvent
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.recyclerview.HorizontalItemDecoration
import com.ixdatia.datasdk.model.ExpertInfoModel
import com.ixdatia.datasdk.model.ExpertPrivilegeModel
import com.ixdatia.datasdk.model.ExpertTaskModel
import com.ixdatia.datasdk.model.ExpertUpgradeModel
import com.ixdatia.datasdk.model.TinyMp3ItemModel
import kotlinx.android.synthetic.main.fragment_expert_detail.*

class ExpertDetailFragment : BaseFragment() {

    // newInstance stores the model under argInfoKey, and onCreate reads it back under the same
    // key.
    companion object {

        /**
         * Both the writer in newInstance and the reader in onCreate use this one property, so the
         * two always agree on the key.
         */
        var argInfoKey = "param_info"

        /**
         * The model goes into the arguments Bundle as a Serializable, so it is restored when the
         * framework recreates the fragment.
         */
        fun newInstance(info: ExpertInfoModel?): ExpertDetailFragment {
            val fragment = ExpertDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(argInfoKey, info)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Holds the endless pulse on the upgrade button that bindTask creates when upgrading is
    // allowed; showUpgradeDone cancels it.
    private var upgradeAnimator: AnimatorSet? = null

    // Set in onCreate and passed by reference to TaskAdapter, so the level that showUpgradeDone
    // writes here is the one the header reads on rebind.
    private var info: ExpertInfoModel? = null

    // The last privilege list received; loadPrivileges stores it here and hands it to the adapter.
    private var privileges: List<ExpertPrivilegeModel>? = null

    private var adapter: TaskAdapter? = null

    // The one-time tip popup from showUpgradeTip; it is dismissed by a tap, by the 5-second timer
    // or in onDestroyView.
    private var popupWindow: PopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_expert_detail, container, false)
    }

    // initViews must run first: the callbacks of loadTasks and loadPrivileges use the adapter it
    // creates.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
        loadTasks()
        loadPrivileges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing argument leaves info null; initViews later unwraps it with !!.
            info = it.getSerializable(argInfoKey) as ExpertInfoModel?
        }
    }

    // Left empty because all loading starts from onViewCreated.
    override fun lazyLoad() {
    }

    private fun initViews() {
        // The et_focus view is hidden and made non-focusable.
        et_focus.visibility = View.GONE
        et_focus.isFocusable = false
        title.text = "乐舞达人"
        title.setTextColor(ContextCompat.getColor(hostActivity, R.color.white))
        tv_back.setOnClickListener {
            hostActivity.finish()
        }

        // The adapter shares the fragment's info object, so later changes to info show up when the
        // header is rebound.
        adapter = TaskAdapter(hostActivity, info!!)
        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)

        showUpgradeTip()
    }

    // Shown only while the stored flag is unset. The flag is written only after the popup is
    // actually shown, so if the header row is not laid out in time the early returns leave it
    // unset and the tip can appear on a later visit.
    fun showUpgradeTip() {
        if (!AppPrefs.isExpertShowTip(hostActivity)) {
            // The 300 ms delay gives the list time to lay out row 0, because findViewByPosition
            // returns null for a position that has no view yet.
            recycler_view.postDelayed(object : Runnable {
                override fun run() {
                    val layoutManager = recycler_view.layoutManager
                    val targetView = layoutManager?.findViewByPosition(0) ?: return
                    // The popup is anchored under the header's horizontal privilege strip.
                    val headerView = targetView.findViewById<View>(R.id.recycler_header_view) ?: return
                    val tv = TextView(hostActivity)
                    tv.text = "达人专属特权全新升级啦~"
                    tv.setTextColor(ContextCompat.getColor(hostActivity, R.color.white))
                    // The size is passed in pixels, converted from 15 dp, so it matches the dp
                    // values used elsewhere.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(hostActivity, 15f).toFloat())
                    tv.setBackgroundResource(R.drawable.expert_tips)
                    val frameLayout = FrameLayout(hostActivity)
                    frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    frameLayout.addView(tv, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                            , FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
                    // The frame spans the full width, so a tap anywhere on the popup row closes
                    // it.
                    frameLayout.setOnClickListener(View.OnClickListener {
                        if (popupWindow != null) {
                            popupWindow!!.dismiss()
                        }
                    })
                    // The popup is created focusable and then given a transparent background
                    // drawable, which lets touches outside it close it.
                    popupWindow = PopupWindow(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT, true)
                    popupWindow!!.setBackgroundDrawable(ContextCompat.getDrawable(hostActivity, R.color.transparent))
                    // The popup drops below the anchor, shifted 8 dp to the left.
                    popupWindow!!.showAsDropDown(headerView, -CommonUtils.dpToPx(hostActivity, 8f), 0)
                    AppPrefs.setExpertShowTip(hostActivity, true)

                    // 5秒后消失
                    recycler_view.postDelayed(object : Runnable {
                        override fun run() {
                            // The field is read when the timer fires, so the timer closes whatever
                            // popup the field holds at that moment.
                            if (popupWindow != null) {
                                popupWindow!!.dismiss()
                            }
                        }
                    }, 5000)
                }
            }, 300)
        }
    }

    // A null body is ignored and failures are silently dropped, which leaves the button and the
    // task rows as they were. showUpgradeDone calls this again to refresh after an upgrade.
    fun loadTasks() {
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().darensTask, object : SimpleResponseCallback<ExpertTaskModel>() {
            override fun onSuccess(data: ExpertTaskModel?, info: ResponseCallback.ResponseInfo?) {
                val model = data ?: return
                bindTask(model)
            }

            override fun onFailure(message: String?, code: Int) {
            }
        })
    }

    // The reply is stored through setPrivileges and read back through getPrivileges. The full
    // refresh rebinds the header, which replaces the strip's contents.
    fun loadPrivileges() {
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().privilege, object : SimpleResponseCallback<List<ExpertPrivilegeModel>>() {
            override fun onSuccess(data: List<ExpertPrivilegeModel>?, info: ResponseCallback.ResponseInfo?) {
                val list = data ?: return
                setPrivileges(list)
                adapter!!.setPrivileges(getPrivileges())
                adapter!!.notifyDataSetChanged()
            }

            override fun onFailure(message: String?, code: Int) {
            }
        })
    }

    // Two separate switches act here. is_true decides what a click does and whether the button
    // pulses, and button_type decides the background. Example: is_true=1 with button_type=2 gives
    // empty text, the icon_upgrade background, a pulse and an upgrade on tap. With button_type=3
    // the text is always upgrade_copy.
    private fun bindTask(model: ExpertTaskModel) {
        // Every bind starts with the button enabled. showUpgradeDone disables it and then calls
        // loadTasks, so the reply to that call sets the state again from the new model.
        tv_upgrade.isEnabled = true
        // Upgrading is not allowed here: the text comes from the server, and a click only shows
        // the toast when one was sent.
        if (model.is_true == 0) {
            // 暂不支持升级
            tv_upgrade.text = model.upgrade_copy
            tv_upgrade.setOnClickListener {
                if (!TextUtils.isEmpty(model.toast)) {
                    ToastUtil.getInstance().showToast5(model.toast)
                }
            }
        } else {
            // 支持升级
            tv_upgrade.text = ""
            tv_upgrade.setOnClickListener {
                requestUpgrade()
            }

            // Each axis scales from 0.9 to 1.0 and back over 500 ms each way and repeats until the
            // set is cancelled.
            upgradeAnimator = AnimatorSet()
            val scaleX = ObjectAnimator.ofFloat(tv_upgrade
                    , View.SCALE_X, 0.9f, 1.0f)
            val scaleY = ObjectAnimator.ofFloat(tv_upgrade
                    , View.SCALE_Y, 0.9f, 1.0f)
            scaleX.repeatCount = ObjectAnimator.INFINITE
            scaleX.duration = 500
            scaleX.repeatMode = ObjectAnimator.REVERSE

            scaleY.repeatCount = ObjectAnimator.INFINITE
            scaleY.duration = 500
            scaleY.repeatMode = ObjectAnimator.REVERSE
            upgradeAnimator!!.playTogether(scaleX, scaleY)
            upgradeAnimator!!.start()
        }

        // A button_type other than 1, 2 or 3 keeps whatever background the button already has.
        if (model.button_type == 1) {
            tv_upgrade.setBackgroundResource(R.drawable.bg_not_upgrade)
        } else if (model.button_type == 2) {
            tv_upgrade.setBackgroundResource(R.drawable.icon_upgrade)
        } else if (model.button_type == 3) {
            tv_upgrade.text = model.upgrade_copy
            tv_upgrade.setBackgroundResource(R.drawable.bg_expert_upgrade)
            tv_upgrade.setTextColor(ContextCompat.getColor(hostActivity, R.color.c_9d6d20))
        }

        // The server list is copied into a new ArrayList. An empty or missing list leaves the
        // adapter's earlier tasks in place.
        val list = ArrayList<ExpertTaskModel.Task>()
        if (model.list != null && !model.list.isEmpty()) {
            list.addAll(model.list)
        }
        if (!list.isEmpty() && recycler_view.adapter != null) {
            val adapter = recycler_view.adapter as TaskAdapter
            adapter.setTasks(list)
            adapter.notifyDataSetChanged()
        }
    }

    // A successful reply with a null body still reaches showUpgradeDone. That locks the button but
    // skips the reload and the animation.
    private fun requestUpgrade() {
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().upgradeDarens(), object : SimpleResponseCallback<ExpertUpgradeModel>() {
            override fun onSuccess(data: ExpertUpgradeModel?, info: ResponseCallback.ResponseInfo?) {
                val model = data
                showUpgradeDone(model)
            }

            override fun onFailure(message: String?, code: Int) {
            }
        })
    }

    // The button is locked and recolored first, so it shows the finished state even when the model
    // is null.
    private fun showUpgradeDone(model: ExpertUpgradeModel?) {
        tv_upgrade.isEnabled = false
        tv_upgrade.text = "恭喜您已完成认证"
        tv_upgrade.setBackgroundResource(R.drawable.bg_expert_upgrade)
        tv_upgrade.setTextColor(ContextCompat.getColor(hostActivity, R.color.c_9d6d20))
        if (upgradeAnimator != null) {
            upgradeAnimator!!.cancel()
        }

        if (model == null) return

        // Scrolling to the top brings row 0 into layout, because the delayed animation below looks
        // up the star views in that row.
        val layoutManager = recycler_view.layoutManager
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        loadTasks()
        loadPrivileges()

        // The overlay is shown for the flight and hidden again when the flight animation ends.
        fl_bg.visibility = View.VISIBLE
        try {
            // The new level is written into the shared info, so notifyItemChanged(0) redraws the
            // header with the new badge and star count.
            info!!.level = model.level.toString()
            tv_num_star.text = info!!.level
        } catch (e: Exception) {
            e.printStackTrace()
        }
        recycler_view.adapter?.notifyItemChanged(0)

        // The 1 s delay lets the scroll and the header rebind finish, so the new stars exist
        // before the last one is looked up.
        recycler_view.postDelayed(object : Runnable {
            override fun run() {
                // The synthetic view references can come back null if the fragment's view was torn
                // down during the delay.
                if (recycler_view != null && fl_bg != null && fl_animation != null) {
                    val array = IntArray(2)
                    array[0] = (title.right - title.left) / 2
                    array[1] = title.bottom

                    val layoutManager = recycler_view.layoutManager
                    layoutManager ?: return

                    val targetView = layoutManager.findViewByPosition(0) ?: return
                    val llStars = targetView.findViewById<LinearLayout>(R.id.ll_stars) ?: return
                    // The last child of the star row is the newest star that the header bind added
                    // for the new level.
                    val starView = llStars.getChildAt(llStars.childCount - 1) as ImageView
                    // Posting to the star waits until it has been laid out, so its screen position
                    // is real.
                    starView.post(object : Runnable {
                        override fun run() {
                            starView.getLocationOnScreen(array)

                            // The offset is the star's top-left corner minus the screen center.
                            // Example: on a 1080 px-wide screen, a star at x=700 gives xPos = 700
                            // − 540 = 160 px to the right.
                            val xPos = array[0] * 1.0f - CommonUtils.getScreenWidth(hostActivity) / 2f
                            val yPos = array[1] * 1.0f - CommonUtils.getScreenHeight(hostActivity) / 2f
                            // For 800 ms the overlay shrinks to 15%, fades to transparent and
                            // moves onto the star.
                            val set = AnimatorSet()
                            val scaleX = ObjectAnimator.ofFloat(fl_animation
                                    , View.SCALE_X, 1.0f, 0.15f).setDuration(800)
                            val scaleY = ObjectAnimator.ofFloat(fl_animation
                                    , View.SCALE_Y, 1.0f, 0.15f).setDuration(800)
                            val alpha = ObjectAnimator.ofFloat(fl_animation
                                    , View.ALPHA, 1.0f, 0f).setDuration(800)
                            val transX = ObjectAnimator.ofFloat(fl_animation
                                    , View.TRANSLATION_X, xPos).setDuration(800)
                            val transY = ObjectAnimator.ofFloat(fl_animation
                                    , View.TRANSLATION_Y, yPos).setDuration(800)
                            set.playTogether(scaleX, scaleY, alpha, transX, transY)
                            set.start()
                            // The listener is added after start(), but it still gets the end
                            // callback because the animation runs on later frames.
                            set.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    if (fl_bg != null) {
                                        fl_bg.visibility = View.GONE
                                    }
                                    // When the flight ends, the target star pops from 1.0 to 1.3
                                    // and back to 1.0 in 300 ms.
                                    val set2 = AnimatorSet()
                                    val scaleX1 = ObjectAnimator.ofFloat(starView, View.SCALE_X
                                            , 1.0f, 1.3f, 1.0f).setDuration(300)
                                    val scaleY1 = ObjectAnimator.ofFloat(starView, View.SCALE_Y
                                            , 1.0f, 1.3f, 1.0f).setDuration(300)
                                    set2.playTogether(scaleX1, scaleY1)
                                    set2.start()
                                }
                            })
                        }
                    })
                }
            }
        }, 1000)
    }

    override fun onDestroyView() {
        // The tip popup is closed with the view, so it never stays attached to a window that is
        // going away.
        popupWindow?.dismiss()
        super.onDestroyView()
    }

    fun getPrivileges(): List<ExpertPrivilegeModel>? {
        return privileges
    }

    fun setPrivileges(list: List<ExpertPrivilegeModel>?) {
        this.privileges = list
    }

    fun getAdapter2(): TaskAdapter? {
        return adapter
    }

    fun setPopupWindow(popupWindow: PopupWindow?) {
        this.popupWindow = popupWindow
    }

    fun getPopupWindow(): PopupWindow? {
        return popupWindow
    }

    // Position 0 is always the header, and position p ≥ 1 shows tasks[p − 1]. The count is 1 +
    // tasks.size, or just 1 while tasks is null.
    class TaskAdapter constructor(var activity: Activity,
                                  var info: ExpertInfoModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * This value only needs to differ from the default type returned by super.getItemViewType,
         * which every task row uses.
         */
        private val headerViewType = 101

        /**
         * Stays null until the fragment hands over a non-empty list; the setter stores the
         * reference without copying it.
         */
        private var tasks: ArrayList<ExpertTaskModel.Task>? = null

        /**
         * Starts as an empty list, so the header can fill its strip before any privileges arrive.
         */
        private var privileges: List<ExpertPrivilegeModel>? = ArrayList()

        fun setTasks(list: ArrayList<ExpertTaskModel.Task>?) {
            this.tasks = list
        }

        fun setPrivileges(list: List<ExpertPrivilegeModel>?) {
            this.privileges = list
        }

        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return headerViewType
            }
            return super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == headerViewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_header_expert, parent, false);
                return HeaderHolder(view, activity);
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_expert_task, parent, false);
            return TaskHolder(view);
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) {
                val headerHolder = holder as HeaderHolder

                // The cast works because HeaderHolder's init always installs an
                // ExpertHeaderAdapter, which is refilled on every header bind.
                val adapter = headerHolder.getHeaderRecycler().adapter as ExpertHeaderAdapter
                adapter.replaceExperts(privileges)

                headerHolder.getNameView().text = info.name
                headerHolder.getForceView().text = info.now_force
                headerHolder.getFansView().text = Integer.toString(info.fans_num)
                headerHolder.getVideoView().text = Integer.toString(info.video_num)
                if (!TextUtils.isEmpty(info.avatar)) {
                    GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils
                            .addApiHost(info.avatar), headerHolder.getAvatarView(), R.drawable.default_round_head, R.drawable.default_round_head)
                }
                // Levels "1" to "10" pick a badge. Any other value leaves the image the view
                // already had, which on a recycled holder may be an earlier badge.
                val level = info.level;
                if (TextUtils.equals("1", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren1);
                } else if (TextUtils.equals("2", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren2);
                } else if (TextUtils.equals("3", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren3);
                } else if (TextUtils.equals("4", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren4);
                } else if (TextUtils.equals("5", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren5);
                } else if (TextUtils.equals("6", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren6);
                } else if (TextUtils.equals("7", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren7);
                } else if (TextUtils.equals("8", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren8);
                } else if (TextUtils.equals("9", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren9);
                } else if (TextUtils.equals("10", level)) {
                    headerHolder.getLevelView().setImageResource(R.drawable.icon_level_daren10);
                }

                // If info has no h5 address, a fixed page address is stored into info on the first
                // tap and reused after that.
                headerHolder.getUpgradeDesView().setOnClickListener {
                    if (TextUtils.isEmpty(info.h5)) {
                        info.h5 = "http://h5.app.example/spa/intros/godtalent.html"
                    }
                    IntentUtils.openWebViewWithTitle(activity, "", info.h5, "")
                }

                // Integer.valueOf throws for a null or non-numeric level. The catch then skips
                // drawing stars and leaves the no-grade label as it was.
                try {
                    val curLevel = Integer.valueOf(info.level)
                    // Levels 0 and 99 show the no-grade label and return before the stars are
                    // touched.
                    if (curLevel == 0 || curLevel == 99) {
                        headerHolder.getNoGradeView().visibility = View.VISIBLE
                        return;
                    }
                    headerHolder.getNoGradeView().visibility = View.GONE

                    // remove
                    val count = headerHolder.getStarsLayout().childCount
                    // The first two children of the star row come from the layout. Only stars
                    // added by earlier binds are removed, so rebinding never piles up stars.
                    // Example: with 2 stars from before (4 children), 2 are removed and 3 are
                    // added for level 3, giving 5 children.
                    if (count > 2) {
                        headerHolder.getStarsLayout().removeViews(2, count - 2)
                    }

                    // One star per level, each with a 2 dp left margin; the range is empty for a
                    // negative level.
                    for (index in 1..curLevel) {
                        val img = ImageView(activity)
                        img.setImageResource(R.drawable.icon_expert_star)
                        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        layoutParams.leftMargin = CommonUtils.dpToPx(activity, 2f)
                        headerHolder.getStarsLayout().addView(img, layoutParams)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val tasksHolder = holder as TaskHolder
                val indexPosition = position - 1
                // Only the first task row shows the section title, and only the last row of the
                // adapter shows the bottom line.
                if (indexPosition == 0) {
                    tasksHolder.getTitleView().visibility = View.VISIBLE
                } else {
                    tasksHolder.getTitleView().visibility = View.GONE
                }
                if (position == itemCount - 1) {
                    tasksHolder.getBottomLine().visibility = View.VISIBLE
                } else {
                    tasksHolder.getBottomLine().visibility = View.GONE
                }
                // With no tasks, the row keeps only the visibility changes above. This only
                // happens if the count and the data disagree.
                val task = tasks ?: return
                val taskModel = task[indexPosition]

                // The avatar is reset first because holders are recycled. tid "1" to "3" picks a
                // built-in icon, and a non-empty pic URL replaces it when it loads.
                tasksHolder.getAvatarView().setImageResource(R.drawable.default_round_head);
                if (TextUtils.equals("1", taskModel.tid)) {
                    tasksHolder.getAvatarView().setImageResource(R.drawable.icon_ex_forces);
                } else if (TextUtils.equals("2", taskModel.tid)) {
                    tasksHolder.getAvatarView().setImageResource(R.drawable.icon_ex_funs);
                } else if (TextUtils.equals("3", taskModel.tid)) {
                    tasksHolder.getAvatarView().setImageResource(R.drawable.icon_ex_publish_v);
                }
                if (!TextUtils.isEmpty(taskModel.pic)) {
                    GlideUtils.displayUrlSizedCircle(TextFormatUtils
                            .addApiHost(taskModel.pic), tasksHolder.getAvatarView(), R.drawable.default_round_head, R.drawable.default_round_head)
                }
                tasksHolder.getNameView().text = taskModel.name
                tasksHolder.getSubNameView().text = taskModel.subtitle
                // The description and the sub-name both show the subtitle; the visibility branch
                // below decides which of them appears.
                tasksHolder.getDescView().text = taskModel.subtitle
                tasksHolder.getActionView().text = taskModel.title
                if (taskModel.is_finish == 1) {
                    tasksHolder.getDescView().setTextColor(ContextCompat.getColor(activity, R.color.c_999999))
                } else {
                    tasksHolder.getDescView().setTextColor(ContextCompat.getColor(activity, R.color.c_ff9800))
                }
                tasksHolder.getSubNameView().setTextColor(ContextCompat.getColor(activity, R.color.c_ff9800))

                // percentage is a fraction scaled to progress units: 0.45 gives 45 and 1.0 gives
                // 100.
                tasksHolder.getProgressBar().progress = (taskModel.percentage * 100).toInt()

                // A percentage of exactly 2.0 hides the bar and sub-name and shows only the
                // description. Any other value shows the bar with its default drawable.
                if (taskModel.percentage == 2.0) {
                    tasksHolder.getProgressBar().visibility = View.GONE
                    tasksHolder.getDescView().visibility = View.VISIBLE
                    tasksHolder.getSubNameView().visibility = View.GONE
                } else {
                    tasksHolder.getProgressBar().progressDrawable = ContextCompat
                            .getDrawable(activity, R.drawable.progress_bg_expert_task)
                    tasksHolder.getProgressBar().visibility = View.VISIBLE
                    tasksHolder.getDescView().visibility = View.GONE
                    tasksHolder.getSubNameView().visibility = View.VISIBLE

                    // A finished task at exactly 1.0 keeps the bar but turns it green and greys
                    // the sub-name.
                    if (taskModel.is_finish == 1 && taskModel.percentage == 1.0) {
                        tasksHolder.getSubNameView().setTextColor(ContextCompat.getColor(activity, R.color.c_999999))
                        tasksHolder.getProgressBar().progressDrawable = ContextCompat
                                .getDrawable(activity, R.drawable.progress_bg_expert_task_green)
                    }
                }

                // btype 1 gives a bold 14 dp label on a button background, and btype 2 a plain 12
                // dp label with no background. Any other btype makes the label INVISIBLE, so its
                // space is kept.
                tasksHolder.getActionView().visibility = View.VISIBLE
                if (taskModel.btype == 1) {
                    tasksHolder.getActionView().typeface = Typeface.DEFAULT_BOLD
                    tasksHolder.getActionView().setTextColor(ContextCompat.getColor(activity, R.color.c_9d6d20))
                    tasksHolder.getActionView().setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(activity, 14f).toFloat())
                    tasksHolder.getActionView().setBackgroundResource(R.drawable.bg_btn_action)
                } else if (taskModel.btype == 2) {
                    tasksHolder.getActionView().background = null
                    tasksHolder.getActionView().typeface = Typeface.DEFAULT
                    tasksHolder.getActionView().setTextColor(ContextCompat.getColor(activity, R.color.c_9d6d20))
                    tasksHolder.getActionView().setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(activity, 12f).toFloat())

                    // A finished task turns the plain label green unless its type is 3.
                    if (taskModel.is_finish == 1 && taskModel.type != 3) {
                        tasksHolder.getActionView().setTextColor(ContextCompat.getColor(activity, R.color.c_7ad09e))
                    }
                } else {
                    tasksHolder.getActionView().visibility = View.INVISIBLE
                }
                // The listener keeps the task from this bind, so a tap acts on the task currently
                // shown in the row.
                tasksHolder.getTaskRoot().setOnClickListener {
                    dispatchTask(activity, taskModel)
                }
            }
        }

        /**
         * The task's type picks the action: record, tiny video, tip dialog, web page, video play,
         * tiny-video play, example music, template or same-frame. Types outside 1 to 9 do nothing,
         * and most types first require their id or path to be non-empty.
         */
        private fun dispatchTask(activity: Activity, model: ExpertTaskModel.Task) {
            if (model.type == 1) {
                // 发起视频
                RxBus.getBusLazy().post(StopMusicEvent());
                // From API level 18 the recorder screen is opened with type "xiuwu"; older devices
                // get the camera screen instead.
                if (Build.VERSION.SDK_INT >= 18) {
                    val map = HashMap<String, Any>()
                    map.put("type", "xiuwu")
                    IntentUtils.openVideoRecord(activity, map)
                } else {
                    IntentUtils.openVideoCamera(this.activity)
                }
            } else if (model.type == 2) {
                // 发起小视频
                val mp3 = TinyMp3ItemModel()
                mp3.setFromType("11")

                // The mp3url is turned into text with a template, and "0" is sent as an empty
                // mp3id.
                var mp3Id = "${model.mp3url}"
                if (TextUtils.equals("0", mp3Id)) {
                    mp3Id = ""
                }
                val map = HashMap<String, Any>()
                map.put("mp3id", mp3Id)
                map.put("type", "tinyvideo")
                IntentUtils.openVideoRecord(activity, map)
            } else if (model.type == 3) {
                // Type 3 only shows the task's describe text in a tip dialog.
                DialogHelper.createTipDialog(this.activity, model.describe).show()
            } else if (model.type == 4) {
                if (!TextUtils.isEmpty(model.path)) {
                    IntentUtils.openWebViewWithTitle(activity, "", model.path, "")
                }
            } else if (model.type == 5) {
                if (!TextUtils.isEmpty(model.vid)) {
                    val videoModel = TDVideoModel()
                    videoModel.setVid(model.vid)
                    // Shared tasks open the player with ui_type 1; otherwise the model keeps its
                    // default ui_type.
                    if (model.is_share == 1) {
                        videoModel.ui_type = 1
                    }
                    IntentUtils.playVideo(activity, videoModel)
                }
            } else if (model.type == 6) {
                if (!TextUtils.isEmpty(model.vid)) {
                    val videoModel = TDVideoModel()
                    videoModel.setVid(model.vid)
                    if (model.is_share == 1) {
                        videoModel.ui_type = 1
                    }
                    IntentUtils.openTinyVideoPlay(activity, videoModel)
                }
            } else if (model.type == 7) {
                // Type 7 opens the example tiny-video screen for the mp3url, with fixed from-type
                // and show-type values and two source labels.
                val tinyMp3ItemModel = TinyMp3ItemModel()
                tinyMp3ItemModel.setId("${model.mp3url}")
                tinyMp3ItemModel.setFromType("FROM_TYPE_MESSAGE_FEATURED_MP3")
                tinyMp3ItemModel.setShowType("2")
                IntentUtils.openExampleTinyVideo(activity, tinyMp3ItemModel, "达人页", "任务")
            } else if (model.type == 8) {
                if (!TextUtils.isEmpty(model.pid)) {
                    // Type 8 starts ActiveTemplateActivity with the pid as the "template_pid"
                    // extra.
                    val intent = Intent(activity, ActiveTemplateActivity::class.java)
                    intent.putExtra("template_pid", model.pid)
                    activity.startActivity(intent)
                }
            } else if (model.type == 9) {
                if (!TextUtils.isEmpty(model.vid)) {
                    // Type 9 opens the same-frame screen for the vid with the fixed arguments "2"
                    // and false.
                    IntentUtils.openSameFrameInfo(activity, model.vid, "2", false)
                }
            }
        }

        override fun getItemCount(): Int {
            val task = tasks ?: return 1
            return 1 + task.size
        }

        /**
         * Looks up every row view once when the holder is created, so binds only set content.
         */
        class TaskHolder constructor(root: View) : RecyclerView.ViewHolder(root) {
            private val taskRoot: View = itemView.findViewById(R.id.rl_task)
            private val avatarView: CircleImageView = itemView.findViewById(com.ixdatia.fitness.R.id.avatar)
            private val titleView: TextView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_title)
            private val bottomLine: View = itemView.findViewById(com.ixdatia.fitness.R.id.line_bottom)
            private val actionView: TextView = itemView.findViewById(R.id.tv_text_action)
            private val subNameView: TextView = itemView.findViewById(R.id.tv_sub_name)
            private val nameView: TextView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_name)
            private val descView: TextView = itemView.findViewById(R.id.tv_task_des)
            private val progressBar: ProgressBar = itemView.findViewById(com.ixdatia.fitness.R.id.progress_bar)

            fun getTaskRoot() = taskRoot

            fun getAvatarView() = avatarView

            fun getTitleView() = titleView

            fun getBottomLine() = bottomLine

            fun getActionView() = actionView

            fun getSubNameView() = subNameView

            fun getNameView() = nameView

            fun getDescView() = descView

            fun getProgressBar() = progressBar
        }

        /**
         * Builds the header row. Its init block runs after the property initializers above it, so
         * headerRecycler is already found when init configures it.
         */
        class HeaderHolder constructor(root: View, activity: Activity) : RecyclerView.ViewHolder(root) {
            private val nameView: TextView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_name)
            private val starsLayout: LinearLayout = itemView.findViewById(R.id.ll_stars)
            private val forceView: TextView = itemView.findViewById(R.id.tv_num_force)
            private val fansView: TextView = itemView.findViewById(R.id.tv_num_funs)
            private val videoView: TextView = itemView.findViewById(com.ixdatia.fitness.R.id.tv_num_video)
            private val noGradeView: TextView = itemView.findViewById(R.id.tv_no_grade)
            private val upgradeDesView: TextView = itemView.findViewById(R.id.tv_upgrade_des)
            private val avatarView: CircleImageView = itemView.findViewById(R.id.iv_face)
            private val levelView: ImageView = itemView.findViewById(R.id.iv_profile_level)

            private val headerRecycler: RecyclerView = itemView.findViewById(R.id.recycler_header_view)

            fun getNameView() = nameView

            fun getStarsLayout() = starsLayout

            fun getForceView() = forceView

            fun getFansView() = fansView

            fun getVideoView() = videoView

            fun getNoGradeView() = noGradeView

            fun getUpgradeDesView() = upgradeDesView

            fun getAvatarView() = avatarView

            fun getLevelView() = levelView

            fun getHeaderRecycler() = headerRecycler

            init {
                // The strip scrolls horizontally, uses 30 dp (in pixels) as its decoration spacing
                // and starts with an empty ExpertHeaderAdapter that binds fill later.
                headerRecycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                headerRecycler.addItemDecoration(HorizontalItemDecoration(CommonUtils.dpToPx(root.context, 30f)))
                headerRecycler.adapter = ExpertHeaderAdapter(activity, arrayListOf())
            }
        }
    }
}
