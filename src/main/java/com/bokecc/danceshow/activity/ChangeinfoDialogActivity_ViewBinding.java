/*
 * Connects ChangeinfoDialogActivity's fields and click handlers to its layout views. The
 * constructor binds everything, and unbind releases it again. The two text fields are optional,
 * while both buttons are required and get click listeners. Those listeners forward to
 * OnCancleOnClick and OnOkOnClick. The button views are kept so unbind can detach their listeners.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class ChangeinfoDialogActivity_ViewBinding implements Unbinder {
  private ChangeinfoDialogActivity target;

  private View cancelView;

  private View okView;

  @UiThread
  public ChangeinfoDialogActivity_ViewBinding(final ChangeinfoDialogActivity target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType leaves the field null instead of throwing when the id is absent from
    // source.
    target.edt_name = Utils.findOptionalViewAsType(source, R.id.edt_name, "field 'edt_name'", EditText.class);
    target.edt_author = Utils.findOptionalViewAsType(source, R.id.edt_author, "field 'edt_author'", EditText.class);
    // A required lookup throws when the id is missing, and the message names the handler method
    // that needs the view.
    view = Utils.findRequiredView(source, R.id.btn_cancle, "method 'OnCancleOnClick'");
    target.btn_cancle = Utils.castView(view, R.id.btn_cancle, "field 'btn_cancle'", Button.class);
    cancelView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not
    // run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnCancleOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'OnOkOnClick'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnOkOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeinfoDialogActivity target = this.target;
    // unbind may be called once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_name = null;
    target.edt_author = null;
    target.btn_cancle = null;
    target.btn_ok = null;

    // Removing the listeners releases the anonymous classes' hold on target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
