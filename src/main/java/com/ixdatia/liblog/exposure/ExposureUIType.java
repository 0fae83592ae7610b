/*
 * Chooses which reporter send method ExposureManager uses for a layout.
 */
package com.ixdatia.liblog.exposure;

public enum ExposureUIType {
	FEED_PAGE,
	MULTIPLE_COLUMNS_PAGE,
	MULTIPLE_COLUMNS_SINGLE_PAGE
}
