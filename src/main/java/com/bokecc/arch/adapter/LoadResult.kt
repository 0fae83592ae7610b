/*
 * Describes one step of a paged load as a type code, along with a page number and a payload. The
 * codes are 0 uninitialized, 1 loading, 2 success, 3 error, 4 empty and 5 no more. fromAction
 * builds it from an ActionAsync. If the action's value is a Wrapper, it reads page, expected
 * position and cached flag from it, and it sorts successes by the number of items.
 */
package com.bokecc.arch.adapter

import com.ixdatia.android.arch.action.ActionAsync
import com.ixdatia.android.arch.action.Fail
import com.ixdatia.android.arch.action.Loading
import com.ixdatia.android.arch.action.Success
import com.ixdatia.android.arch.action.Uninitialized

class LoadResult(
        private val type: Int = 0,
        val page: Int = 1,
        val data: Any? = null,
        private val error: Throwable? = null,
        var loadMore: Boolean = false
) {

    // 是否是刷新，或者是第一次加载
    val isFirstPage: Boolean get() = page <= 1

    val isLoading: Boolean get() = type == 1

    val isSuccess: Boolean get() = type == 2

    val isError: Boolean get() = type == 3

    val isEmpty: Boolean get() = type == 4

    val isNoMore: Boolean get() = type == 5

    // 既不在加载中，也不是加载失败
    val isSettled: Boolean get() = type != 1 && type != 3

    companion object {

        fun fromAction(action: ActionAsync<*>, items: Any? = null, data: Any? = null): LoadResult {
            val wrapper = action.invoke() as? Wrapper<*>
            val page = wrapper?.id ?: 1
            val pos = wrapper?.position ?: -1
            val loadMore = wrapper?.cached ?: false
            val result = when (action) {
                is Uninitialized -> LoadResult(0, page, data)
                is Loading -> LoadResult(1, page, data)
                is Success -> {
                    // Anything that is not a collection or map counts as one item, and null counts
                    // as zero.
                    val size = when (items) {
                        is Collection<*> -> items.size
                        is Map<*, *> -> items.size
                        else -> items?.let { 1 } ?: 0
                    }
                    // With pos 20: 7 items on page 3 gives 5, 20 items gives 2, and 0 items gives
                    // 5 on page 2 but 4 on page 1. With pos -1 the range is empty, so only a zero
                    // count can give 5.
                    if (size in 1 until pos || (size == 0 && page > 1)) {
                        LoadResult(5, page, data)
                    } else if (size == 0 && page == 1) {
                        LoadResult(4, page, data)
                    } else {
                        LoadResult(2, page, data)
                    }
                }
                is Fail -> LoadResult(3, page, data, action.error)
            }
            result.loadMore = loadMore
            return result
        }

        /**
         * The type code is passed through without being checked.
         */
        fun fromCode(type: Int, page: Int, data: String? = null): LoadResult {
            return LoadResult(type, page, data)
        }

    }

}
