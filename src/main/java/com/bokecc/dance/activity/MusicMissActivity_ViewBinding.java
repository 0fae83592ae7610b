/*
 * Wires MusicMissActivity's annotated fields to the views inside a given root view, and clears
 * them again. The constructor looks up each field's view by id and assigns it directly to the
 * package-visible field. unbind nulls every one of those fields and can succeed only once per
 * binding. Ids come from com.ixdatia.fitness.R, com.bokecc.dance.R and butterknife.R, and each
 * must match the id in the activity's @BindView annotation.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class MusicMissActivity_ViewBinding implements Unbinder {
  private MusicMissActivity target;

  @UiThread
  public MusicMissActivity_ViewBinding(MusicMissActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails if the id is missing from source or the view has the
    // wrong type; the quoted field name is used in that failure message.
    target.mIvback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvback'", ImageView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mTvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvfinish'", TextView.class);
    target.mIvfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvfinish'", ImageView.class);
    target.mHeaderPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'mHeaderPublic'", LinearLayout.class);
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", RelativeLayout.class);
    target.mTvMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_music_name, "field 'mTvMusicName'", TextView.class);
    target.mEdtMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edtMusicName, "field 'mEdtMusicName'", EditText.class);
    target.mLlMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_name, "field 'mLlMusicName'", LinearLayout.class);
    // mLine is a plain View, so it is looked up without a type check.
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mEdtMusicAuthor = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edtMusicAuthor, "field 'mEdtMusicAuthor'", EditText.class);
    target.mLlMusicAuthor = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_author, "field 'mLlMusicAuthor'", LinearLayout.class);
    target.mTvSubmit = Utils.findRequiredViewAsType(source, R.id.tvSubmit, "field 'mTvSubmit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicMissActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing the activity's fields.
    this.target = null;

    // Nulling the fields releases the activity's references to the views.
    target.mIvback = null;
    target.mTvBack = null;
    target.mTitle = null;
    target.mTvfinish = null;
    target.mIvfinish = null;
    target.mHeaderPublic = null;
    target.mHeader = null;
    target.mTvMusicName = null;
    target.mEdtMusicName = null;
    target.mLlMusicName = null;
    target.mLine = null;
    target.mEdtMusicAuthor = null;
    target.mLlMusicAuthor = null;
    target.mTvSubmit = null;
  }
}
