/*
 * Shows a bottom-anchored sheet of text options with dividers between them and a cancel button.
 * Each option is built as a TextView from a key-to-label map. buildItemViews runs only once, from
 * onCreate, and reads the keys, labels and color map at that moment. So setItems, setColorMap and
 * setOnSelectListener must be called before the dialog is first shown. Tapping an option passes
 * its key to the listener and dismisses the sheet; a dismiss can also hide the keyboard when the
 * constructor flag is set.
 */
package com.bokecc.basic.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R

class OptionListDialog @JvmOverloads constructor(
  private val context: Context,
  private val hideKeyboardOnDismiss: Boolean = false
) : Dialog(context, R.style.NewDialog) {

  private lateinit var cancelButton: TextView
  private lateinit var container: LinearLayout
  private var listener: OnSelectListener? = null
  /**
   * Maps item keys to color resource ids; a key missing from it falls back to R.color.ff7800 in
   * buildItemViews.
   */
  private var colorMap = LinkedHashMap<String, Int>()

  private var items: Map<String, String> = LinkedHashMap()

  /**
   * keys and labels are parallel lists filled from the same map in its iteration order, so index i
   * of each refers to one entry; for a LinkedHashMap that is insertion order.
   */
  private val keys: ArrayList<String> = arrayListOf()
  private val labels: ArrayList<String> = arrayListOf()

  interface OnSelectListener {
    fun onSelect(item: String)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_list)
    val window = window!!
    val lp = window.attributes
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.dimAmount = 0.7f
    window.setGravity(Gravity.BOTTOM)
    window.attributes = lp
    window.setWindowAnimations(R.style.senddialogstyle) // 添加动画
    setCancelable(true)
    setCanceledOnTouchOutside(true)
    buildItemViews()
  }

  private fun buildItemViews() {
    cancelButton = findViewById(R.id.btnCancel)
    cancelButton.setOnClickListener { dismiss() }
    container = findViewById(R.id.container)
    if (labels.size > 0) {
      for (i in 0 until labels.size) {
        // item views use the dialog's themed context
        val label = TextView(getContext())
        label.text = labels[i]
        label.setTextColor(getContext().resources.getColor(getColor2(keys[i]) ?: R.color.ff7800))
        label.textSize = 16f


        label.gravity = Gravity.CENTER
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        // Margins here and on the dividers are raw pixels, not dp: 30px on every side of an item,
        // and 2px-tall lines with 20px side margins.
        lp.setMargins(30, 30, 30, 30)
        label.layoutParams = lp

        container.addView(label)
        label.setOnClickListener {
          // The closure captures this iteration's i, so each row reports its own key.
          listener?.onSelect(keys[i])
          dismiss()
        }
        // A divider follows every item except the last, so n items give n-1 lines; for 3 items the
        // order is item, line, item, line, item.
        if(i != labels.size -1){
          val line = View(getContext())
          val lp2 = LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT, 2)
          lp2.leftMargin = 20
          lp2.rightMargin = 20
          line.layoutParams = lp2
          line.setBackgroundColor(getContext().resources.getColor(R.color.color_line))
          container.addView(line)
        }
      }
    }
  }

  /**
   * Replaces both lists but does not rebuild views, so a call after onCreate has already run
   * changes nothing on screen.
   */
  fun setItems(e: Map<String, String>) {
    items = e

    keys.clear()
    keys.addAll(items.keys)

    labels.clear()
    labels.addAll(items.values)
  }

  fun setColorMap(map:LinkedHashMap<String, Int>){
    this.colorMap = map
  }

  fun getColor2(s: String):Int?{
    return colorMap[s]
  }

  // 设置代理
  fun setOnSelectListener(l: OnSelectListener) {
    listener = l
  }

  override fun dismiss() {
    super.dismiss()
    if (hideKeyboardOnDismiss) {
      // The cast throws if the dialog was built with a non-Activity context while
      // hideKeyboardOnDismiss is true.
      ScreenUtils.hideKeyboard(context as Activity)
    }
  }

  override fun onBackPressed() {
    // With the dialog cancelable, super cancels it, which already goes through this class's
    // dismiss, so dismiss and its keyboard hide run twice on a back press.
    super.onBackPressed()
    dismiss()
  }

}
