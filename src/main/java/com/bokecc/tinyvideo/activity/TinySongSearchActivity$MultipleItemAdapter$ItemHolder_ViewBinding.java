/*
 * Fills the eleven view fields of the song-list row holder from the row's root view and clears
 * them again. The constructor looks up each id under the given source view. ButterKnife's
 * required-view lookup fails with an exception naming the field when an id is missing or its view
 * has a different type. unbind() nulls every field so a recycled or detached row no longer keeps
 * references to its views.
 */
package com.bokecc.tinyvideo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TinySongSearchActivity$MultipleItemAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; set to null by unbind() so a second call can be detected.
   */
  private TinySongSearchActivity.MultipleItemAdapter.ItemHolder target;

  @UiThread
  public TinySongSearchActivity$MultipleItemAdapter$ItemHolder_ViewBinding(
      TinySongSearchActivity.MultipleItemAdapter.ItemHolder target, View source) {
    this.target = target;

    target.tv_song_title = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tv_song_title'", TextView.class);
    target.tv_bottom_view = Utils.findRequiredViewAsType(source, R.id.tv_bottom_view, "field 'tv_bottom_view'", TextView.class);
    target.tv_song_des = Utils.findRequiredViewAsType(source, R.id.tv_song_des, "field 'tv_song_des'", TextView.class);
    target.tv_paishe = Utils.findRequiredViewAsType(source, R.id.tv_paishe, "field 'tv_paishe'", TextView.class);
    // tv_ok, iv_play and rl_item take their ids from com.ixdatia.fitness.R while the rest use
    // com.bokecc.dance.R; each id has to stay equal to the one in the matching @BindView of
    // ItemHolder.
    target.tv_ok = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_ok, "field 'tv_ok'", TextView.class);
    target.tv_video_example = Utils.findRequiredViewAsType(source, R.id.tv_video_example, "field 'tv_video_example'", TextView.class);
    target.v_middle = Utils.findRequiredView(source, R.id.v_middle, "field 'v_middle'");
    target.iv_prepare = Utils.findRequiredViewAsType(source, R.id.iv_prepare, "field 'iv_prepare'", ImageView.class);
    target.iv_play = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.rl_item = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
    target.iv_song_select = Utils.findRequiredViewAsType(source, R.id.iv_song_select, "field 'iv_song_select'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TinySongSearchActivity.MultipleItemAdapter.ItemHolder target = this.target;
    // A second unbind() finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_song_title = null;
    target.tv_bottom_view = null;
    target.tv_song_des = null;
    target.tv_paishe = null;
    target.tv_ok = null;
    target.tv_video_example = null;
    target.v_middle = null;
    target.iv_prepare = null;
    target.iv_play = null;
    target.rl_item = null;
    target.iv_song_select = null;
  }
}
