/*
 * Butter Knife view binding for TinySongActivity. Optional views are looked up with
 * findOptionalViewAsType and stay null when the layout lacks the id, while required views fail the
 * lookup when their id is missing. Three views, back, record and search-song, are both assigned to
 * fields and given debouncing click listeners that call the activity's handlers. Those three views
 * are kept in fields here so that unbind can remove their listeners after nulling the activity's
 * fields. A second call to unbind throws.
 */
package com.bokecc.tinyvideo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TinySongActivity_ViewBinding implements Unbinder {
  private TinySongActivity target;

  /**
   * Kept only so that unbind can detach the listener; the same holds for the two fields below.
   */
  private View tvBackView;

  private View tvPaisheView;

  private View llSearchSongView;

  @UiThread
  public TinySongActivity_ViewBinding(final TinySongActivity target, View source) {
    this.target = target;

    View view;
    // Optional lookup: iv_play1 is null when the layout lacks R.id.iv_play, so code in the
    // activity that reads it has to allow for null.
    target.iv_play1 = Utils.findOptionalViewAsType(source, R.id.iv_play, "field 'iv_play1'", ImageView.class);
    target.tv_done = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tv_done, "field 'tv_done'", TextView.class);
    // The view is looked up once and used both for the cast into the field and for the listener,
    // so the field and the click target are the same view.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onbackClick'");
    target.tv_back = Utils.castView(view, R.id.tv_back, "field 'tv_back'", TextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbackClick();
      }
    });
    // The three mic views and rl_mic are optional as well and may be null.
    target.iv_mic = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.iv_mic, "field 'iv_mic'", ImageView.class);
    target.tv_mic = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tv_mic, "field 'tv_mic'", TextView.class);
    target.tv_mic_desc = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tv_mic_desc, "field 'tv_mic_desc'", TextView.class);
    // Required: tv_paishe must exist, since it is both a field and the record click target.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_paishe, "field 'tv_paishe' and method 'onRecordMic'");
    target.tv_paishe = Utils.castView(view, com.bokecc.dance.R.id.tv_paishe, "field 'tv_paishe'", TextView.class);
    tvPaisheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordMic();
      }
    });
    target.rl_mic = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rl_mic, "field 'rl_mic'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_search_song, "method 'onSearchClick'");
    target.mSearchSong = Utils.castView(view, com.bokecc.dance.R.id.ll_search_song, "field 'mSearchSong'", LinearLayout.class);
    llSearchSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick();
      }
    });
    // These last two lookups are required, and a missing id makes binding fail.
    target.mIvGenre = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_genre, "field 'mIvGenre'", ImageView.class);
    target.mLayoutTinySong = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_tiny_song, "field 'mLayoutTinySong'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TinySongActivity target = this.target;
    // Calling unbind twice throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_play1 = null;
    target.tv_done = null;
    target.tv_back = null;
    target.iv_mic = null;
    target.tv_mic = null;
    target.tv_mic_desc = null;
    target.tv_paishe = null;
    target.rl_mic = null;
    target.mSearchSong = null;
    target.mIvGenre = null;
    target.mLayoutTinySong = null;

    // Each listener is removed and the kept view dropped, so the views no longer point back to the
    // activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvPaisheView.setOnClickListener(null);
    tvPaisheView = null;
    llSearchSongView.setOnClickListener(null);
    llSearchSongView = null;
  }
}
