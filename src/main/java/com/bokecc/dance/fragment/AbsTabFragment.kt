/*
 * Base for tab fragments that must supply a title and can look up views through a per-id cache.
 * The cache is emptied in onDestroyView, so cached views do not outlive the fragment's view.
 */
package com.bokecc.dance.fragment

import android.util.SparseArray
import android.view.View

abstract class AbsTabFragment : BaseFragment() {

    /**
     * ResId的缓存对象
     */
    private var viewCache: SparseArray<View>? = null

    /**
     * 获取Tab标题
     */
    abstract fun getTabTitle(): String

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = getView()?.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
