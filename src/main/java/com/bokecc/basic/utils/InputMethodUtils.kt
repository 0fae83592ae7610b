package com.bokecc.basic.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard of an Activity (or of one of its views).
 */
class InputMethodUtils {

    /** Hides the keyboard, taking the window token from the given view or the focused one. */
    object KeyboardHelper {
        @JvmStatic
        fun hideKeyboard(activity: Activity?) {
            hideKeyboard(activity, null)
        }

        @JvmStatic
        fun hideKeyboard(activity: Activity?, view: View?) {
            if (activity == null) return
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
            val token = (view ?: activity.currentFocus ?: activity.window?.decorView)?.windowToken ?: return
            imm.hideSoftInputFromWindow(token, 0)
        }

        @JvmStatic
        fun hide(activity: Activity?) {
            hideKeyboard(activity, null)
        }
    }

    companion object {
        @JvmField
        val keyboardHelper: KeyboardHelper = KeyboardHelper

        @JvmStatic
        fun getKeyboardHelper(): KeyboardHelper = KeyboardHelper

        @JvmStatic
        fun hideKeyboard(activity: Activity?, view: View?) = KeyboardHelper.hideKeyboard(activity, view)

        @JvmStatic
        fun hideSoftInput(activity: Activity?) = KeyboardHelper.hideKeyboard(activity, null)

        @JvmStatic
        fun hide(activity: Activity?) = KeyboardHelper.hideKeyboard(activity, null)

        /** Shows the keyboard for the focused view. */
        @JvmStatic
        fun showSoftInput(activity: Activity?) {
            if (activity == null) return
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
            val view = activity.currentFocus ?: activity.window?.decorView ?: return
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

        @JvmStatic
        fun showKeyboard(activity: Activity?) = showSoftInput(activity)
    }
}
