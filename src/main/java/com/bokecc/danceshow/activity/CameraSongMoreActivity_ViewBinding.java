/*
 * Binds CameraSongMoreActivity's views and routes six clickable views to its handlers through
 * ButterKnife's debouncing listeners, which drop repeated clicks in quick succession. edtSearch,
 * tvCancel and tv_title are optional and may remain null. Every other view is required, and a
 * missing id throws while this constructor runs. Each clickable view is also kept in its own field
 * so unbind can detach its listener, and unbind may run only once.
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

public class CameraSongMoreActivity_ViewBinding implements Unbinder {
  private CameraSongMoreActivity target;

  private View tvEditView;

  private View llBottomView;

  private View llTopView;

  private View tvAllSelectView;

  private View tvDeleteView;

  private View tvBackView;

  @UiThread
  public CameraSongMoreActivity_ViewBinding(final CameraSongMoreActivity target, View source) {
    this.target = target;

    View view;
    target.edtSearch = Utils.findOptionalViewAsType(source, R.id.edt_search, "field 'edtSearch'", ClearableSearchSongEditText.class);
    target.tvCancel = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvCancel, "field 'tvCancel'", TextView.class);
    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // A clickable view is found once as a plain View and then cast to its field's type; if the
    // layout uses a different widget, the cast fails with a message that names the field.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_edit, "method 'onEditClick'");
    target.tv_edit = Utils.castView(view, com.bokecc.dance.R.id.tv_edit, "field 'tv_edit'", TextView.class);
    tvEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditClick();
      }
    });
    // ll_bottom and ll_top are containers stored as fields and made clickable, so a tap anywhere
    // inside them reaches their handlers.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_bottom, "method 'on_ll_bottom_Click'");
    target.ll_bottom = Utils.castView(view, com.bokecc.dance.R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    llBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on_ll_bottom_Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_top, "method 'on_ll_top_Click'");
    target.ll_top = Utils.castView(view, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    llTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on_ll_top_Click();
      }
    });
    // ll_delete and v_delete are required but get no click listener.
    target.ll_delete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'll_delete'", LinearLayout.class);
    target.v_delete = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_delete, "field 'v_delete'");
    view = Utils.findRequiredView(source, R.id.tv_all_select, "method 'onAll_select_Click'");
    target.tv_all_select = Utils.castView(view, R.id.tv_all_select, "field 'tv_all_select'", TextView.class);
    tvAllSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAll_select_Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    target.tv_delete = Utils.castView(view, R.id.tv_delete, "field 'tv_delete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    // tv_back only triggers onbackClick and has no field on the activity.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onbackClick'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraSongMoreActivity target = this.target;
    // A cleared target marks a second unbind, which is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields lets the activity drop its view references; tv_back has no activity
    // field, so only its listener is cleared below.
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

    // Each listener is removed so the views no longer hold the anonymous listeners, which capture
    // the activity.
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    llBottomView.setOnClickListener(null);
    llBottomView = null;
    llTopView.setOnClickListener(null);
    llTopView = null;
    tvAllSelectView.setOnClickListener(null);
    tvAllSelectView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
  }
}
