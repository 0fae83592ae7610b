// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/** The page wants a file picked: start intent for a result with requestCode. */
public abstract class AbsChooserEvent extends Event {
    public abstract void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException;

    @Override public String subscribe() { return "chooser"; }
}
