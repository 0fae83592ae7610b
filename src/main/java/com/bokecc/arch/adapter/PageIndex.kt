/*
 * Holds a single page number, which is -1 when none is given.
 */
package com.bokecc.arch.adapter

class PageIndex(val page: Int = -1)
