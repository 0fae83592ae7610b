/*
 * Gson type token for the list type that AdKeywordsFilter parses its keywords with.
 */
package com.bokecc.dance.ads.manager2

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<List<String?>?>()
