/*
 * Subclasses EnhService without adding or overriding any members.
 */
package com.bokecc.getui.services

import com.sdk.plus.EnhService

class MyWakedService : EnhService()
