/*
 * Fills the five view fields of a CameraSongMoreAdapter.Holder from a row view, and clears them in
 * unbind. Every lookup is optional: an id that is absent from the layout leaves its field null
 * instead of throwing, which is why each field is marked @Nullable. A view that exists but has the
 * wrong type still throws when it is cast.
 */
package com.bokecc.danceshow.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class CameraSongMoreAdapter$Holder_ViewBinding implements Unbinder {
  private CameraSongMoreAdapter.Holder target;

  @UiThread
  public CameraSongMoreAdapter$Holder_ViewBinding(CameraSongMoreAdapter.Holder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_team = Utils.findOptionalViewAsType(source, R.id.tv_team, "field 'tv_team'", TextView.class);
    target.tv_play = Utils.findOptionalViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.iv_play = Utils.findOptionalViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_xiuwu = Utils.findOptionalViewAsType(source, R.id.tv_xiuwu, "field 'tv_xiuwu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraSongMoreAdapter.Holder target = this.target;
    // target is nulled right after this check, so a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_team = null;
    target.tv_play = null;
    target.iv_play = null;
    target.tv_xiuwu = null;
  }
}
