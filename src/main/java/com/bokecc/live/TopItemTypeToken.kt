package com.bokecc.live

import com.google.gson.reflect.TypeToken
import com.ixdatia.datasdk.model.TopItemModel

/**
 * TopItemModel 的 Gson 类型标识
 */
class TopItemTypeToken : TypeToken<TopItemModel>()
