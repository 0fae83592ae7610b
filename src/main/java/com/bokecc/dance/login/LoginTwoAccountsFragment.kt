/*
 * Shows a chooser with two account slots and reports the user's choice through a callback.
 * newInstance stores the account list and callback on the fragment. onViewCreated then wires the
 * click listeners and fills the slots from the first two entries. The callback receives 0 or 1 for
 * the chosen slot, or -1 when the close icon is tapped. The name and day labels forward their taps
 * to their slot's avatar, so every tap in a slot reports the same index.
 */
package com.bokecc.dance.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.datasdk.model.Account

class LoginTwoAccountsFragment : BaseFragment() {

    /**
     * Only indices 0 and 1 are read; when this is null or empty, both slots keep their layout
     * contents.
     */
    var accounts:List<Account>?=null
    /**
     * The default ignores every value, so taps before newInstance assigns a callback report
     * nothing.
     */
    var onAccountSelected:(Int)->Unit = {}

    override fun lazyLoad() {

    }

    companion object {
        /**
         * Both arguments go straight onto the new instance and are read later, when the view is
         * created.
         */
        fun newInstance(launchAccounts : List<Account>?,launchOnSelected: (Int) -> Unit): LoginTwoAccountsFragment {
            return LoginTwoAccountsFragment().apply {
                accounts = launchAccounts
                onAccountSelected = launchOnSelected
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_two_accouts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both steps call requireView, which only works once onCreateView has returned the
        // inflated layout.
        bindClickListeners()
        bindAccounts()
    }

    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // -1 is outside the slot range, so a callback can tell closing apart from a selection.
            onAccountSelected(-1)
        }
        requireView().findViewById<CircleImageView>(R.id.iv_avatar1).setOnClickListener {
            onAccountSelected(0)
            // The callback has already run before the clicked view is passed to
            // disableViewTemporarily with 800.
            MiscUtils.disableViewTemporarily(it,800)
        }
        requireView().findViewById<BoldTextView>(R.id.tv_name1).setOnClickListener {
            // callOnClick runs the avatar's listener, so this label reports index 0 and passes the
            // avatar to disableViewTemporarily, and then passes itself too.
            requireView().findViewById<CircleImageView>(R.id.iv_avatar1).callOnClick()
            MiscUtils.disableViewTemporarily(it,800)

        }
        requireView().findViewById<TextView>(R.id.tv_days1).setOnClickListener {
            requireView().findViewById<CircleImageView>(R.id.iv_avatar1).callOnClick()
            MiscUtils.disableViewTemporarily(it,800)

        }
        requireView().findViewById<CircleImageView>(R.id.iv_avatar2).setOnClickListener {
            onAccountSelected(1)
            MiscUtils.disableViewTemporarily(it,800)
        }
        requireView().findViewById<BoldTextView>(R.id.tv_name2).setOnClickListener {
            requireView().findViewById<CircleImageView>(R.id.iv_avatar2).callOnClick()
            MiscUtils.disableViewTemporarily(it,800)

        }
        requireView().findViewById<TextView>(R.id.tv_days2).setOnClickListener {
            requireView().findViewById<CircleImageView>(R.id.iv_avatar2).callOnClick()
            MiscUtils.disableViewTemporarily(it,800)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun bindAccounts() {
        // A local copy lets the nullable var property be smart-cast inside the checks.
        val acs = accounts
        if(acs!=null){
            // With one account, only slot one is filled; an empty list changes nothing.
            if(acs.isNotEmpty()){
                val account = acs[0]
                // When the avatar is null, no load starts and the view keeps the image from its
                // layout.
                if(account.avatar!=null){
                    ImageLoader
                        .loadUrl(null, TextFormatUtils.addApiHost(account.avatar))
                        .circleCrop()
                        .placeholder(R.drawable.default_round_head)
                        .error(R.drawable.default_round_head)
                        .into(requireView().findViewById<CircleImageView>(R.id.iv_avatar1))
                }
                requireView().findViewById<BoldTextView>(R.id.tv_name1).text = account.name
                // The sign value is passed as the format argument of online_time_day.
                requireView().findViewById<TextView>(R.id.tv_days1).text = getString(R.string.online_time_day,account.sign)
            }
            // A list of size 2 or more fills slot two; any entries past index 1 are never shown.
            if(acs.size>1){
                val account = acs[1]
                if(account.avatar!=null){
                    ImageLoader
                        .loadUrl(null, TextFormatUtils.addApiHost(account.avatar))
                        .circleCrop()
                        .placeholder(R.drawable.default_round_head)
                        .error(R.drawable.default_round_head)
                        .into(requireView().findViewById<CircleImageView>(R.id.iv_avatar2))
                }
                requireView().findViewById<BoldTextView>(R.id.tv_name2).text = account.name
                requireView().findViewById<TextView>(R.id.tv_days2).text = getString(R.string.online_time_day,account.sign)
            }
        }
    }

}
