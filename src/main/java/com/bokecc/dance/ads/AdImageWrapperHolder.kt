/*
 * Declares an empty RecyclerView view holder with a protected constructor.
 */
package com.bokecc.dance.ads

import androidx.recyclerview.widget.RecyclerView

class AdImageWrapperHolder protected constructor() : RecyclerView.ViewHolder(null!!) {

}
