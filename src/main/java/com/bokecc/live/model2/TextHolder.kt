/*
 * Wraps a single read-only String in its text property.
 */
package com.bokecc.live.model2

class TextHolder(val text: String)
