// Stand-in for the Getui "sdk.plus" app-wakeup SDK, which no registry serves: nothing ever wakes the app.
package com.sdk.plus;

import android.app.Activity;
import android.os.Bundle;

/** The invisible activity another app starts to wake this one: it closes at once. */
public class EnhActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
