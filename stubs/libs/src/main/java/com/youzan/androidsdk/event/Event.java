// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk.event;

/** Something a shop page asks the app for; the browser passes it to the subscribed handler of its kind. */
public abstract class Event {
    /** The kind of request this handler answers. */
    public abstract String subscribe();
}
