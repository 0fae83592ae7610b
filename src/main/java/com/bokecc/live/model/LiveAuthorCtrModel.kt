/*
 * Holds a type, a mutable name and an Int pic defaulting to 0.
 */
package com.bokecc.live.model

data class LiveAuthorCtrModel (val type: String? = null,
  var name: String? = null,
  val pic: Int = 0
)
