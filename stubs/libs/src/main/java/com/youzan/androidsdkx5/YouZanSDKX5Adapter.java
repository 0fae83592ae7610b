// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdkx5;

/** Tells YouzanSDK to use the X5 web view (here the system WebView). */
public class YouZanSDKX5Adapter {
}
