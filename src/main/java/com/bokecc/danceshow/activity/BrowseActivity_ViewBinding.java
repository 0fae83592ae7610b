/*
 * Connects BrowseActivity's view fields to views under a root view and routes taps on eight views
 * to the activity's handler methods using ButterKnife. The constructor looks up each view by
 * resource id, assigns it to the activity field, and for click targets keeps the view in a private
 * field and attaches a debouncing listener. unbind reverses this: it clears the activity's view
 * fields and detaches and drops every listener. Create the binding on the UI thread after the
 * layout exists, and call unbind at most once, because a second call throws.
 */
package com.bokecc.danceshow.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class BrowseActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings are cleared, which makes a second unbind throw.
   */
  private BrowseActivity target;

  /**
   * Click-target views are kept in their own fields so unbind can remove their listeners without
   * going through the activity.
   */
  private View pic1View;

  private View pic2View;

  private View pic3View;

  private View pic4View;

  private View pic5View;

  private View finishView;

  private View reStartView;

  private View backView;

  /**
   * Must run on the UI thread, and source must already contain every required id; a missing
   * required view makes ButterKnife throw at this point.
   */
  @UiThread
  public BrowseActivity_ViewBinding(final BrowseActivity target, View source) {
    this.target = target;

    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    View view;
    // Views that are both a field and a click target are looked up once as a plain View, cast into
    // the activity field, kept locally and given a listener; the same four steps repeat for
    // pictures 2 to 5, finish and restart.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_pic_1, "field 'iv_pic_1' and method 'onPic1Click'");
    target.iv_pic_1 = Utils.castView(view, com.bokecc.dance.R.id.iv_pic_1, "field 'iv_pic_1'", ImageView.class);
    pic1View = view;
    // The listener captures the constructor's final target parameter rather than this.target, so
    // it keeps calling the activity until unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic1Click();
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_pic_2, "field 'iv_pic_2' and method 'onPic2Click'");
    target.iv_pic_2 = Utils.castView(view, com.bokecc.dance.R.id.iv_pic_2, "field 'iv_pic_2'", ImageView.class);
    pic2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic2Click();
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_pic_3, "field 'iv_pic_3' and method 'onPic3Click'");
    target.iv_pic_3 = Utils.castView(view, com.bokecc.dance.R.id.iv_pic_3, "field 'iv_pic_3'", ImageView.class);
    pic3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic3Click();
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_pic_4, "field 'iv_pic_4' and method 'onPic4Click'");
    target.iv_pic_4 = Utils.castView(view, com.bokecc.dance.R.id.iv_pic_4, "field 'iv_pic_4'", ImageView.class);
    pic4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic4Click();
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_pic_5, "field 'iv_pic_5' and method 'onPic5Click'");
    target.iv_pic_5 = Utils.castView(view, com.bokecc.dance.R.id.iv_pic_5, "field 'iv_pic_5'", ImageView.class);
    pic5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic5Click();
      }
    });
    // These views are bound to fields only; no listener is attached, so the activity handles any
    // interaction with them itself.
    target.iv_reStart = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_reStart, "field 'iv_reStart'", ImageView.class);
    target.tv_song_title = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_song_title, "field 'tv_song_title'", TextView.class);
    target.edt_author = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_author, "field 'edt_author'", EditText.class);
    target.tv_author = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_author, "field 'tv_author'", TextView.class);
    target.edt_name = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_name, "field 'edt_name'", EditText.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_finish, "field 'tv_finish' and method 'onFinishClick'");
    target.tv_finish = Utils.castView(view, com.bokecc.dance.R.id.tv_finish, "field 'tv_finish'", TextView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClick();
      }
    });
    target.ll_set_team = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_set_team, "field 'll_set_team'", LinearLayout.class);
    target.ll_set_name = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_set_name, "field 'll_set_name'", LinearLayout.class);
    target.ll_author = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_author, "field 'll_author'", LinearLayout.class);
    target.ll_name = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_name, "field 'll_name'", LinearLayout.class);
    target.edt_set_name = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_set_name, "field 'edt_set_name'", EditText.class);
    target.edt_set_team = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_set_team, "field 'edt_set_team'", EditText.class);
    target.rl_title_info = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_title_info, "field 'rl_title_info'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_reStart, "field 'll_reStart' and method 'onReStartClick'");
    target.ll_reStart = Utils.castView(view, com.bokecc.dance.R.id.ll_reStart, "field 'll_reStart'", LinearLayout.class);
    reStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReStartClick();
      }
    });
    // Bound as an untyped View because no cast type is given for it.
    target.include_0 = Utils.findRequiredView(source, com.bokecc.dance.R.id.include_0, "field 'include_0'");
    target.rl_root = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rl_root'", RelativeLayout.class);
    target.llayout = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.llayout, "field 'llayout'", LinearLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.surfaceview, "field 'surfaceView'", SurfaceView.class);
    target.executeVideoProgressBar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.executeVideoProgressBar, "field 'executeVideoProgressBar'", ProgressBar.class);
    target.tv_executeVideoProgress = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_executeVideoProgress, "field 'tv_executeVideoProgress'", TextView.class);
    // tv_back is only a click target, so no activity field is set and backView is the only
    // reference kept.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onbackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onbackClick();
      }
    });
  }

  /**
   * Marked CallSuper, so a subclass that overrides unbind must call this version so the listeners
   * are still removed.
   */
  @Override
  @CallSuper
  public void unbind() {
    BrowseActivity target = this.target;
    // Checked and cleared before any other work, so a repeated call fails at once instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor assigned, so the activity no longer holds the views after
    // unbinding.
    target.iv_pic = null;
    target.iv_pic_1 = null;
    target.iv_pic_2 = null;
    target.iv_pic_3 = null;
    target.iv_pic_4 = null;
    target.iv_pic_5 = null;
    target.iv_reStart = null;
    target.tv_song_title = null;
    target.edt_author = null;
    target.tv_author = null;
    target.edt_name = null;
    target.tv_name = null;
    target.tv_finish = null;
    target.ll_set_team = null;
    target.ll_set_name = null;
    target.ll_author = null;
    target.ll_name = null;
    target.edt_set_name = null;
    target.edt_set_team = null;
    target.rl_title_info = null;
    target.ll_reStart = null;
    target.include_0 = null;
    target.rl_root = null;
    target.llayout = null;
    target.surfaceView = null;
    target.executeVideoProgressBar = null;
    target.tv_executeVideoProgress = null;

    // Listeners must be removed as well as the fields nulled, because each listener holds the
    // activity through the captured parameter and the view holds the listener.
    pic1View.setOnClickListener(null);
    pic1View = null;
    pic2View.setOnClickListener(null);
    pic2View = null;
    pic3View.setOnClickListener(null);
    pic3View = null;
    pic4View.setOnClickListener(null);
    pic4View = null;
    pic5View.setOnClickListener(null);
    pic5View = null;
    finishView.setOnClickListener(null);
    finishView = null;
    reStartView.setOnClickListener(null);
    reStartView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
