/*
 * Subclass of EnhProvider with no added members; PushInitializer registers it with EnhManager.
 */
package com.bokecc.getui.provider

import com.sdk.plus.EnhProvider

class MyProvider : EnhProvider()
