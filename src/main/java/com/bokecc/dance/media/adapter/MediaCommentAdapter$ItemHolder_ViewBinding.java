/*
 * Binds each child view of a comment row to the matching ItemHolder field, and clears those fields
 * again. The constructor looks up every view in the inflated row by resource id and stores it in
 * the holder. unbind then sets every one of those fields back to null. The constructor must run
 * once per holder before unbind, and unbind may run only once.
 */
package com.bokecc.dance.media.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.dance.R;

public class MediaCommentAdapter$ItemHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields were filled; unbind sets it to null, and that null is how a repeated
     * unbind is detected.
     */
    private MediaCommentAdapter.ItemHolder holder;

    /**
     * Must run on the UI thread with source being the row root; a missing id or a view of the
     * wrong class makes the lookup throw instead of leaving a field null.
     */
    @UiThread
    public MediaCommentAdapter$ItemHolder_ViewBinding(MediaCommentAdapter.ItemHolder holder, View source) {
        this.holder = holder;

        // The quoted description only feeds the error message that names the holder field when the
        // lookup fails.
        holder.ivItemAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_avatar,
                "field 'ivItemAvatar'", ImageView.class);
        holder.ivItemAvatarMask = Utils.findRequiredViewAsType(source, R.id.iv_item_avatar_mask,
                "field 'ivItemAvatarMask'", ImageView.class);
        holder.tvItemName = Utils.findRequiredViewAsType(source, R.id.tv_item_name,
                "field 'tvItemName'", TextView.class);
        holder.rlLevelSmall = Utils.findRequiredViewAsType(source, R.id.rl_level_small,
                "field 'rlLevelSmall'", RelativeLayout.class);
        holder.ivItemUserMedal = Utils.findRequiredViewAsType(source, R.id.iv_item_user_medal,
                "field 'ivItemUserMedal'", ImageView.class);
        holder.ivItemGoodMedal = Utils.findRequiredViewAsType(source, R.id.iv_item_good_medal,
                "field 'ivItemGoodMedal'", ImageView.class);
        holder.tlItemLayoutname = Utils.findRequiredViewAsType(source, R.id.tl_item_layoutname,
                "field 'tlItemLayoutname'", TableLayout.class);
        holder.lotvItemZan = Utils.findRequiredViewAsType(source, R.id.lotv_item_zan,
                "field 'lotvItemZan'", LottieAnimationView.class);
        holder.tvItemZan = Utils.findRequiredViewAsType(source, R.id.tv_item_zan, "field 'tvItemZan'",
                TextView.class);
        holder.llItemZan = Utils.findRequiredViewAsType(source, R.id.ll_item_zan, "field 'llItemZan'",
                LinearLayout.class);
        holder.tvItemDesc = Utils.findRequiredViewAsType(source, R.id.tv_item_desc, "field 'tvItemDesc'",
                TextView.class);
        holder.tvItemRedesc = Utils.findRequiredViewAsType(source, R.id.tv_item_redesc, "field 'tvItemRedesc'",
                TextView.class);
        holder.tvItemTime = Utils.findRequiredViewAsType(source, R.id.tv_item_time, "field 'tvItemTime'",
                TextView.class);
        holder.ivItemJinghua = Utils.findRequiredViewAsType(source, R.id.iv_item_jinghua,
                "field 'ivItemJinghua'", ImageView.class);
        holder.rlItemJinghua = Utils.findRequiredViewAsType(source, R.id.rl_item_jinghua,
                "field 'rlItemJinghua'", RelativeLayout.class);
        // vItemLine is declared as a plain View, so it uses findRequiredView with no type check or
        // cast.
        holder.vItemLine = Utils.findRequiredView(source, R.id.v_item_line, "field 'vItemLine'");
        holder.rlComment = Utils.findRequiredViewAsType(source, R.id.rl_comment, "field 'rlComment'",
                RelativeLayout.class);
        holder.rlCommentRoot = Utils.findRequiredViewAsType(source, R.id.rlCommentRoot, "field " +
                "'rlCommentRoot'", RelativeLayout.class);
        holder.llNocomment = Utils.findRequiredViewAsType(source, R.id.ll_nocomment,
                "field 'llNocomment'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MediaCommentAdapter.ItemHolder holder = this.holder;
        // A second unbind finds the holder already cleared and fails fast rather than doing
        // nothing silently.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the holder reference before the fields means any later call hits the guard
        // above.
        this.holder = null;

        // Nulling every field drops the holder's references to the row's views; the list matches
        // the constructor one for one.
        holder.ivItemAvatar = null;
        holder.ivItemAvatarMask = null;
        holder.tvItemName = null;
        holder.rlLevelSmall = null;
        holder.ivItemUserMedal = null;
        holder.ivItemGoodMedal = null;
        holder.tlItemLayoutname = null;
        holder.lotvItemZan = null;
        holder.tvItemZan = null;
        holder.llItemZan = null;
        holder.tvItemDesc = null;
        holder.tvItemRedesc = null;
        holder.tvItemTime = null;
        holder.ivItemJinghua = null;
        holder.rlItemJinghua = null;
        holder.vItemLine = null;
        holder.rlComment = null;
        holder.rlCommentRoot = null;
        holder.llNocomment = null;
    }
}
