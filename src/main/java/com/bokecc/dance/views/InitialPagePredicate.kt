/*
 * Passes only load results whose page is 1 or lower, so page 0 and negative pages count as initial
 * too.
 */
package com.bokecc.dance.views

import com.bokecc.arch.adapter.LoadResult
import io.reactivex.functions.Predicate

/**
 * 初始页的数据谓词, [LoadResult]的item页非首页则为false，反之为真
 *
 * @see isInitialPage [LoadResult]的Page页是否为首页
 */
internal object InitialPagePredicate : Predicate<LoadResult> {
    override fun test(state: LoadResult): Boolean = state.isInitialPage()

    /**
     * 判断是否为初始页面
     *
     * @return Page<=1为首页(true)
     */
    private fun LoadResult.isInitialPage(): Boolean = page <= 1
}
