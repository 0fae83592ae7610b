// Stand-in for Android-PickerView (contrarywind), which no registry serves: a working date/time picker over the
// framework NumberPicker.
package com.bigkoo.pickerview.listener;

import android.view.View;
import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
