/*
 * Holds one run of text with its color string, black by default.
 */
package com.bokecc.live.model.message

class ColorText(val text: String? = "", val color: String? = "#000000")
