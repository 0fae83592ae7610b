// Stand-in for Android-PickerView (contrarywind), which no registry serves: a working date/time picker over the
// framework NumberPicker.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
