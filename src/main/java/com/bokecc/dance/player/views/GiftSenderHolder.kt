/*
 * Bundles a gift sender row's root view, its GiftSenderView and its LinearLayout container.
 */
package com.bokecc.dance.player.views

import android.view.View
import android.widget.LinearLayout
import com.bokecc.features.gift.views.GiftSenderView

class GiftSenderHolder(val view: View, val giftSenderView: GiftSenderView, val container: LinearLayout)
