package com.bokecc.record.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.AppHost;
import com.bokecc.tinyvideo.model.BeautyValueModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recorder's beauty panel. */
@RunWith(RobolectricTestRunner.class)
public class BeautyDialogTest {

    @Before
    public void start() throws Exception {
        AppHost.start();
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void showsAndSavesTheValuesOnDismiss() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        BeautyValueModel values = new BeautyValueModel();
        BeautyDialog dialog = new BeautyDialog(a, null, values);
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertEquals(BeautyValueModel.toJson(values), AppPrefs.getBeautyValueMore(a));
    }
}
