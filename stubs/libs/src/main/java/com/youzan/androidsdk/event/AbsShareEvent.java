// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk.event;

import android.content.Context;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

/** The page wants to share a product. */
public abstract class AbsShareEvent extends Event {
    public abstract void call(Context context, GoodsShareModel data);

    @Override public String subscribe() { return "share"; }
}
