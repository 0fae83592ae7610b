/*
 * Pairs a page number, -1 by default, with an optional tag.
 */
package com.bokecc.arch.adapter

class PageInfo(val page: Int = -1, val tag: String? = null)
