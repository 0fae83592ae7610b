/*
 * Generic page wrapper holding a list of T items; the list may be null.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class PageModel<T> {
    public List<T> list;
}
