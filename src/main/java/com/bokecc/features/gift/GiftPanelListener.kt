/*
 * Callbacks signalling that the gift panel was shown or hidden.
 */
package com.bokecc.features.gift

interface GiftPanelListener {
    fun onPanelShow()
    fun onPanelHide()
}
