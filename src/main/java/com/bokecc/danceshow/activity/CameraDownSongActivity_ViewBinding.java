/*
 * Connects CameraDownSongActivity's view fields to views under a root view and routes taps on six
 * views to the activity's handler methods using ButterKnife. Three lookups are optional and may
 * leave their fields null; the rest are required and fail at bind time if their id is missing.
 * unbind clears the activity's fields and detaches each stored listener, and it may run only once.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.ixdatia.fitness.R;

public class CameraDownSongActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private CameraDownSongActivity target;

  private View editView;

  private View bottomView;

  private View topView;

  private View allSelectView;

  private View deleteView;

  private View backView;

  /**
   * Runs on the UI thread; the optional search box, cancel text and title may be absent from the
   * layout without an error.
   */
  @UiThread
  public CameraDownSongActivity_ViewBinding(final CameraDownSongActivity target, View source) {
    this.target = target;

    // Optional lookups return null when the id is not in the layout, so the activity must
    // null-check edtSearch, tvCancel and tv_title before using them.
    target.edtSearch = Utils.findOptionalViewAsType(source, R.id.edt_search, "field 'edtSearch'", ClearableSearchSongEditText.class);
    target.tvCancel = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvCancel, "field 'tvCancel'", TextView.class);
    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    View view;
    // The description string mentions only the handler, but the view is also cast into the tv_edit
    // field and kept in editView for unbinding.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_edit, "method 'onEditClick'");
    target.tv_edit = Utils.castView(view, com.bokecc.dance.R.id.tv_edit, "field 'tv_edit'", TextView.class);
    editView = view;
    // The listener captures the final target parameter, so it stays active until unbind removes it
    // from the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_bottom, "method 'on_ll_bottom_Click'");
    target.ll_bottom = Utils.castView(view, com.bokecc.dance.R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    bottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on_ll_bottom_Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_top, "method 'on_ll_top_Click'");
    target.ll_top = Utils.castView(view, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    topView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on_ll_top_Click();
      }
    });
    // Required lookups with no listener; v_delete is bound as an untyped View.
    target.ll_delete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'll_delete'", LinearLayout.class);
    target.v_delete = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_delete, "field 'v_delete'");
    view = Utils.findRequiredView(source, R.id.tv_all_select, "method 'onAll_select_Click'");
    target.tv_all_select = Utils.castView(view, R.id.tv_all_select, "field 'tv_all_select'", TextView.class);
    allSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAll_select_Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    target.tv_delete = Utils.castView(view, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    // The back button is only a click target: no activity field is set, and backView is its only
    // reference.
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
   * A subclass overriding this must call it, or the stored listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    CameraDownSongActivity target = this.target;
    // Clearing the target first makes any second call fail here before it touches the listener
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Includes the optional fields, which may already be null.
    target.edtSearch = null;
    target.tvCancel = null;
    target.tv_title = null;
    target.tv_edit = null;
    target.ll_bottom = null;
    target.ll_top = null;
    target.ll_delete = null;
    target.v_delete = null;
    target.tv_all_select = null;
    target.tv_delete = null;

    // Each stored view has its listener removed and then its reference dropped, which breaks the
    // view-to-activity reference the listeners hold.
    editView.setOnClickListener(null);
    editView = null;
    bottomView.setOnClickListener(null);
    bottomView = null;
    topView.setOnClickListener(null);
    topView = null;
    allSelectView.setOnClickListener(null);
    allSelectView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
