/*
 * Gives every subclass the application context when it is constructed.
 */
package com.bokecc.dance.app.components

import android.content.Context
import com.bokecc.dance.app.GlobalApplication

abstract class BaseComponent {

    protected val context: Context = GlobalApplication.getAppContext()

}
