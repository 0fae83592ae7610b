/*
 * Wires the views of one song row into a CameraSongMoreAdapter.Holder and clears them again. The
 * five optional lookups leave a field null when the row layout lacks that id. The three required
 * ones (v_top_line, rl_item, v_bottom_line) throw during construction if the id is missing. unbind
 * may run only once per binding.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class CameraLocalSongActivity$CameraSongMoreAdapter$Holder_ViewBinding implements Unbinder {
  private CameraLocalSongActivity.CameraSongMoreAdapter.Holder target;

  @UiThread
  public CameraLocalSongActivity$CameraSongMoreAdapter$Holder_ViewBinding(CameraLocalSongActivity.CameraSongMoreAdapter.Holder target, View source) {
    this.target = target;

    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_team = Utils.findOptionalViewAsType(source, R.id.tv_team, "field 'tv_team'", TextView.class);
    target.tv_play = Utils.findOptionalViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.iv_play = Utils.findOptionalViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_xiuwu = Utils.findOptionalViewAsType(source, R.id.tv_xiuwu, "field 'tv_xiuwu'", TextView.class);
    // The divider views come from the other R class and are bound as plain Views, with no widget
    // cast.
    target.v_top_line = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_top_line, "field 'v_top_line'");
    target.rl_item = Utils.findRequiredViewAsType(source, R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
    target.v_bottom_line = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_bottom_line, "field 'v_bottom_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraLocalSongActivity.CameraSongMoreAdapter.Holder target = this.target;
    // A null target means the bindings were already cleared, so a second unbind fails here instead
    // of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_team = null;
    target.tv_play = null;
    target.iv_play = null;
    target.tv_xiuwu = null;
    target.v_top_line = null;
    target.rl_item = null;
    target.v_bottom_line = null;
  }
}
