package com.bokecc.basic.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bokecc.dance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The consent dialog tells its caller which button was pressed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateAlertDialogTest {

    @Test
    public void acceptReportsAgreeAndDenyReportsDisagree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder told = new StringBuilder();
        PrivateAlertDialog.PrivacyClickListener callback = new PrivateAlertDialog.PrivacyClickListener() {
            @Override public void onAgree() { told.append("agree "); }
            @Override public void onDisagree() { told.append("disagree "); }
        };
        PrivateAlertDialog accept = new PrivateAlertDialog(activity);
        accept.setCallback(callback);
        accept.show();
        accept.findViewById(R.id.tv_private_know).performClick();
        PrivateAlertDialog deny = new PrivateAlertDialog(activity);
        deny.setCallback(callback);
        deny.show();
        deny.findViewById(R.id.tv_private_deny).performClick();

        assertEquals("agree disagree ", told.toString());
    }
}
