/*
 * Feeds the live-room chat list: incoming LiveReceiveMessage items are appended to an in-memory
 * list, and each row is rendered as HTML whose layout depends on the message type t_p. addMessages
 * appends messages, reports each type "3" message to the OnHeartListener, and on the main live
 * screen trims the list to the newest 50. Binding picks a branch per type, HTML-encodes every
 * server field through htmlText, and pads the sender name with buildFamilySpacing so it clears the
 * level and family views. Tapping a name or level opens LiveFollowDialog using the roomId, follow
 * flag and dialogLevel that the adapter holds at tap time. Neither addMessages nor clearMessages
 * notifies the RecyclerView, so the owner has to do that.
 */
package com.bokecc.live.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.SmallLevelHelper
import com.bokecc.live.controller.GiftController
import com.bokecc.live.dialog.LiveFollowDialog
import com.bokecc.live.model.message.LiveReceiveMessage
import com.ixdatia.datasdk.model.LiveFamily

/**
 * roomId and the heart listener are given once at construction and passed on unchanged: roomId to
 * every follow dialog, the listener to addMessages.
 */
class LiveMessageAdapter(private val context: Context, private var roomId: String?, private var heartListener: OnHeartListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when a follow dialog opens, so a change applies to rows that are already bound.
     */
    private var followEnabled = false
    private var dialogLevel = 0
    private val messages: MutableList<LiveReceiveMessage> = mutableListOf()
    /**
     * Cap used only when addMessages is called with isLivePlayMain = true; otherwise the list
     * grows without limit.
     */
    private val maxMessages = 50
    /**
     * Worked out once when the adapter is created; a login or group change afterwards is not seen
     * until a new adapter is built.
     */
    private val vipEnabled = AccountUtils.isLoggedIn() && "8" == AccountUtils.getGroupId()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.let { bindItem(it as MyViewHolder, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun setDialogLevel(dialogLevel: Int) {
        this.dialogLevel = dialogLevel
    }

    /**
     * Synchronized on the adapter, so two batches cannot interleave their appends and trims. The
     * heart callback fires once per type "3" message, in arrival order, before any trimming. If an
     * exception is thrown partway through, the messages already appended stay in the list.
     */
    @Synchronized
    fun addMessages(chatMsgs: List<LiveReceiveMessage>, isLivePlayMain: Boolean) {
        try {
            chatMsgs.forEach { msg ->
                messages.add(msg)
                when (msg.t_p) {
                    "3" -> {
                        // 点赞消息
                        heartListener?.onHeartMessage()
                    }
                }
            }
            // 移除多余消息
            if (isLivePlayMain && messages.size > maxMessages) {
                // Oldest entries sit at index 0, so trimming drops from the front. Example: 48
                // stored plus a batch of 5 gives 53, so removeCount is 3 and the three oldest go.
                val removeCount = messages.size - maxMessages
                repeat(removeCount) {
                    messages.removeAt(0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearMessages() {
        messages.clear()
    }

    fun setFollowEnabled(followEnabled: Boolean) {
        this.followEnabled = followEnabled
    }

    /**
     * Holders are recycled between messages, so bind must reset every view and listener it may
     * have changed for an earlier message.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvContent = itemView.findViewById<TextView>(R.id.tv_msg_content)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.iv_gift)
        private val llFamClubName = itemView.findViewById<LinearLayout>(R.id.ll_fam)
        private val tvFamClubNum = itemView.findViewById<TextView>(R.id.tv_fam_num)
        private val tvFamClubMark = itemView.findViewById<TextView>(R.id.tv_fam_mark)
        private val rlBigLevelVG = itemView.findViewById<View>(R.id.layout_big_level)
        private val smallLevelHelper = SmallLevelHelper(itemView.context, rlBigLevelVG)

        /**
         * A level that does not parse as an integer falls back to 1. An empty level leaves the
         * helper untouched, so it keeps whatever was set by the previous bind.
         */
        fun bind(liveMsg: LiveReceiveMessage) {
            try {
                if (!TextUtils.isEmpty(liveMsg.l)) {
                    smallLevelHelper.setLevel(liveMsg.l!!.toInt())
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                smallLevelHelper.setLevel(1)
            }

            // Reset before the type branches: only types "3" and "4" (when the gift is found) make
            // the icon visible again.
            ivIcon.visibility = View.GONE

            // Undoes the single-line mode that type "4" turns on, since the same holder may show a
            // longer message next.
            tvContent.setSingleLine(false)

            // With a null type, only the level and the two resets above are applied.
            if (liveMsg.t_p != null) {
                val family: LiveFamily? = liveMsg.fam
                if (liveMsg.fam != null) {
                    llFamClubName.visibility = View.VISIBLE
                    tvFamClubMark.text = liveMsg.fam?.mark
                    tvFamClubNum.text = liveMsg.fam?.num
                } else {
                    llFamClubName.visibility = View.GONE
                }
                var text: String? = null
                // Listeners are cleared first so that types "2" and "8", and the level view in
                // type "3", do not keep a follow listener from a previously bound message.
                rlBigLevelVG.setOnClickListener(null)
                tvContent.setOnClickListener(null)
                when (liveMsg.t_p) {
                    "1" -> {
                            // A plain chat line: the sender name in one colour after the family
                            // padding, then the content in another; both fields are HTML-encoded
                            // so markup in user text is shown literally.
                            text = "<font color='#ffc96d'>" +
                                    buildFamilySpacing(family) + htmlText(liveMsg.n) +
                                    ":</font>" +
                                    "<font color='#ffffff'>  " + htmlText(liveMsg.c) +
                                    "</font>"
                            ivIcon.visibility = View.GONE
                            tvContent.text = Html.fromHtml(text)
                            rlBigLevelVG.visibility = View.VISIBLE
                            rlBigLevelVG.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                            tvContent.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                        }
                    "2" -> {
                            // Without a sender name, a fixed label takes its place and no padding
                            // is added; with a name, the padding is always the five-entity base,
                            // even when a family is present. The level view is hidden for this
                            // type.
                            text = if (TextUtils.isEmpty(liveMsg.n)) {
                                "<font color='#ffc96d'>" + "直播消息" + ":</font>" + "<font color='#ffffff'>  " + htmlText(liveMsg.c) + "</font>"
                            } else {
                                "<font color='#ffc96d'>" +
                                        "&#8194;&#8194;&#8194;&#8194;&#8194;" + htmlText(liveMsg.n) +
                                        ":</font>" +
                                        "<font color='#ffffff'>  " + htmlText(liveMsg.c) +
                                        "</font>"
                            }
                            tvContent.text = Html.fromHtml(text)
                            ivIcon.visibility = View.GONE
                            rlBigLevelVG.visibility = View.GONE
                        }
                    "3" -> {
                            text = "<font color='#ffc96d'>" +
                                    buildFamilySpacing(family) + htmlText(liveMsg.n) +
                                    ":</font>" + "<font color='#ffffff'>  " +
                                    htmlText(liveMsg.c) + "</font>"
                            tvContent.text = Html.fromHtml(text)
                            ivIcon.visibility = View.VISIBLE
                            ivIcon.setImageResource(R.drawable.live_live_heart)
                            rlBigLevelVG.visibility = View.VISIBLE
                            // Only the text gets a listener here. The level view has none.
                            tvContent.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                        }
                    "4" -> {
                            // 礼物消息
                            val g = GiftController.findGiftById(liveMsg.gid ?: "")
                            // An unknown or missing gift id (null becomes "") leaves the icon
                            // hidden by the earlier reset; the gift's png is loaded at 50x50.
                            if (g != null) {
                                ivIcon.visibility = View.VISIBLE
                                ImageLoader.loadUrlFromContext(ivIcon.context, g.png).resize(50, 50).into(ivIcon)
                            }
                            text = "<font color='#5edaff'>" +
                                    buildFamilySpacing(family) + htmlText(liveMsg.n) +
                                    ":</font>" + "<font color='#96FFD5'>  " + htmlText(liveMsg.c) +
                                    "</font>"
                            // Gift lines are limited to one line; the reset near the top of bind
                            // undoes this for the next message.
                            tvContent.setSingleLine(true)
                            tvContent.text = Html.fromHtml(text)
                            rlBigLevelVG.visibility = View.VISIBLE
                            rlBigLevelVG.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                            tvContent.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                        }
                    "12" -> {
                            // Both colours come from the message's n_color and c_color fields and
                            // are HTML-encoded before being placed in the color attribute.
                            text = "<font color='" + htmlText(liveMsg.n_color) + "'>" +
                                    buildFamilySpacing(family) + htmlText(liveMsg.n) +
                                    ":</font>" + "<font color='" + htmlText(liveMsg.c_color) + "'>  " + htmlText(liveMsg.c) +
                                    "</font>"
                            ivIcon.visibility = View.GONE
                            tvContent.text = Html.fromHtml(text)
                            rlBigLevelVG.visibility = View.VISIBLE
                            rlBigLevelVG.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                            tvContent.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                        }
                    "10" -> {
                            // The sender's name is shown in front, so it is stripped from the content
                            text = "<font color='#5edaff'>" +
                                    buildFamilySpacing(family) + htmlText(liveMsg.n) +
                                    ":</font>" + "<font color='#96FFD5'>  " + htmlText(liveMsg.c?.replace(liveMsg.n?:"", "")) +
                                    "</font>"
                            ivIcon.visibility = View.GONE
                            tvContent.text = Html.fromHtml(text)
                            rlBigLevelVG.visibility = View.VISIBLE
                            rlBigLevelVG.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                            tvContent.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    showFollowDialog(v, liveMsg)
                                }
                            })
                        }
                    "8" -> {
                            // Content only, with no sender name and no click listeners.
                            text = "<font color='#ffc96d'>" +
                                    buildFamilySpacing(family) + htmlText(liveMsg.c) + "</font>"
                            ivIcon.visibility = View.GONE
                            tvContent.text = Html.fromHtml(text)
                            rlBigLevelVG.visibility = View.VISIBLE
                        }
                }
            }
        }
    }

    /**
     * Any value is turned into text and then HTML-escaped; because Kotlin's toString on a null
     * receiver gives "null", a missing field appears as that word.
     */
    private fun htmlText(value: Any?): String {
        return TextUtils.htmlEncode(value.toString())
    }

    /**
     * The tapped view is passed to disableForDelay with 600 first. The dialog gets the sender uid
     * together with the adapter's current followEnabled, vipEnabled and roomId. dialogLevel is
     * applied through setMuteOptions after show().
     */
    private fun showFollowDialog(v: View, liveReceiveMsg: LiveReceiveMessage) {
        CommonUtils2.disableForDelay(v, 600)
        LiveFollowDialog(context, liveReceiveMsg.uid, null, followEnabled, vipEnabled, roomId).apply {
            show()
            setMuteOptions(dialogLevel)
        }
    }

    /**
     * Returns leading HTML spacing for the name: a base of five spacing entities, and when a
     * family is present, another two plus one &nbsp;, one more entity per character of mark and
     * one &nbsp; per character of num. Example: mark "ab" and num "123" give 9 entities and 4
     * &nbsp;.
     */
    fun buildFamilySpacing(family: LiveFamily?): String {
        var s = "&#8194;&#8194;&#8194;&#8194;&#8194;"
        if (family != null) {
            // Extra leading space grows with the family mark and number shown in front of the text
            val stringBuffer = StringBuffer("&#8194;&#8194;&#8194;&#8194;&#8194;")

            stringBuffer.append("&#8194;&#8194;&nbsp;")
            // An empty mark or num gives an empty range (1..0), so it adds nothing.
            for (i in 1..family.mark.length) {
                stringBuffer.append("&#8194;")
            }
            for (i in 1..family.num.length) {
                stringBuffer.append("&nbsp;")
            }
            s = stringBuffer.toString()
        }
        return s
    }

    override fun getItemCount(): Int = messages.size

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The item layout is inflated without a parent, so layout attributes on its root element
        // are not applied against the RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_message, null)
        return MyViewHolder(view)
    }

    fun bindItem(viewHolder: MyViewHolder, position: Int) {
        viewHolder.bind(messages[position])
    }

    /**
     * Called from addMessages once for each type "3" message.
     */
    interface OnHeartListener {
        fun onHeartMessage()
    }

}
