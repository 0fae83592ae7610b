/*
 * Connects an ItemHolder, the song row built by the music list adapter, to its nine child views.
 * The constructor finds each view by id inside the row and assigns it to the holder field of the
 * same name. unbind gives the holder up by nulling all nine fields, and it can run only once.
 */
package com.bokecc.record.fragment;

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

public class VideoMusicListFragment$MultipleItemAdapter$ItemHolder_ViewBinding implements Unbinder {
  private VideoMusicListFragment.MultipleItemAdapter.ItemHolder target;

  @UiThread
  public VideoMusicListFragment$MultipleItemAdapter$ItemHolder_ViewBinding(VideoMusicListFragment.MultipleItemAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Lookups are optional and leave a field null when the row layout lacks the id. The adapter
    // calls methods on tv_title, tv_team, tv_flag, tv_play, iv_play, tv_xiuwu and rl_item without
    // null checks, so the song row layout needs those ids.
    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_team = Utils.findOptionalViewAsType(source, R.id.tv_team, "field 'tv_team'", TextView.class);
    target.tv_flag = Utils.findOptionalViewAsType(source, R.id.tv_flag, "field 'tv_flag'", TextView.class);
    target.tv_play = Utils.findOptionalViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.iv_play = Utils.findOptionalViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_xiuwu = Utils.findOptionalViewAsType(source, R.id.tv_xiuwu, "", TextView.class);
    target.ll_xiuwu = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.ll_xiuwu, "", LinearLayout.class);
    target.rl_item = Utils.findOptionalViewAsType(source, R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
    target.ll_tiny_video = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.ll_tiny_video, "field 'll_tiny_video'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMusicListFragment.MultipleItemAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target cleared, a repeated unbind is rejected by the check above.
    this.target = null;

    target.tv_title = null;
    target.tv_team = null;
    target.tv_flag = null;
    target.tv_play = null;
    target.iv_play = null;
    target.tv_xiuwu = null;
    target.ll_xiuwu = null;
    target.rl_item = null;
    target.ll_tiny_video = null;
  }
}
