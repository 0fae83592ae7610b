/*
 * Fills the view fields of one song row's holder by looking each id up in the inflated row, and
 * clears them again on unbind. The constructor must run first. After that unbind may be called
 * once, because a second call finds the holder already cleared and throws.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class CameraSongMoreActivity$CameraSongMoreAdapter$Holder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled. Set to null by unbind so that a repeated unbind can be
   * detected.
   */
  private CameraSongMoreActivity.CameraSongMoreAdapter.Holder holder;

  @UiThread
  public CameraSongMoreActivity$CameraSongMoreAdapter$Holder_ViewBinding(CameraSongMoreActivity.CameraSongMoreAdapter.Holder holder, View view) {
    this.holder = holder;
    // Optional lookups leave the field null when the row layout lacks the id. Required lookups,
    // such as iv_song_select, v_top_line and rl_item, throw instead, so those three views must
    // exist in every row layout.
    holder.tv_title = Utils.findOptionalViewAsType(view, R.id.tv_title, "field 'tv_title'", TextView.class);
    holder.tv_team = Utils.findOptionalViewAsType(view, R.id.tv_team, "field 'tv_team'", TextView.class);
    holder.tv_flag = Utils.findOptionalViewAsType(view, R.id.tv_flag, "field 'tv_flag'", TextView.class);
    holder.tv_play = Utils.findOptionalViewAsType(view, R.id.tv_play, "field 'tv_play'", TextView.class);
    holder.iv_play = Utils.findOptionalViewAsType(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    holder.iv_song_select = Utils.findRequiredViewAsType(view, com.bokecc.dance.R.id.iv_song_select, "field 'iv_song_select'", ImageView.class);
    holder.tv_xiuwu = Utils.findOptionalViewAsType(view, R.id.tv_xiuwu, "", TextView.class);
    holder.v_top_line = Utils.findRequiredView(view, com.bokecc.dance.R.id.v_top_line, "field 'v_top_line'");
    holder.rl_item = Utils.findRequiredViewAsType(view, R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
    holder.ll_tiny_video = Utils.findOptionalViewAsType(view, com.bokecc.dance.R.id.ll_tiny_video, "field 'll_tiny_video'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraSongMoreActivity.CameraSongMoreAdapter.Holder holder = this.holder;
    if (holder == null)
      throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the holder is marked unbound even while its views are
    // being released.
    this.holder = null;
    holder.tv_title = null;
    holder.tv_team = null;
    holder.tv_flag = null;
    holder.tv_play = null;
    holder.iv_play = null;
    holder.iv_song_select = null;
    holder.tv_xiuwu = null;
    holder.v_top_line = null;
    holder.rl_item = null;
    holder.ll_tiny_video = null;
  }
}
