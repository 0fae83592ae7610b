/*
 * Fills MediaCommentHolder's three view fields from a root view by id and sets them back to null
 * on unbind.
 */
package com.bokecc.dance.media.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class MediaCommentHolder_ViewBinding implements Unbinder {
  private MediaCommentHolder target;

  @UiThread
  public MediaCommentHolder_ViewBinding(MediaCommentHolder target, View source) {
    this.target = target;

    target.ivMediaAt = Utils.findRequiredViewAsType(source, R.id.iv_media_at, "field 'ivMediaAt'", ImageView.class);
    target.tvMediaComment = Utils.findRequiredViewAsType(source, R.id.tv_media_comment, "field 'tvMediaComment'", TextView.class);
    // Looked up as optional, unlike the other two, so it stays null when the layout lacks that id.
    target.tvMediaSend = Utils.findOptionalViewAsType(source, R.id.tv_media_send, "field 'tvMediaSend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaCommentHolder target = this.target;
    // Unbinding works once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMediaAt = null;
    target.tvMediaComment = null;
    target.tvMediaSend = null;
  }
}
