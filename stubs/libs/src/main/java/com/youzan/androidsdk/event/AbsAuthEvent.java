// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk.event;

import android.content.Context;

/** The page needs the user's shop session; forceLogin: the user has to sign in first. */
public abstract class AbsAuthEvent extends Event {
    public abstract void call(Context context, boolean forceLogin);

    @Override public String subscribe() { return "auth"; }
}
