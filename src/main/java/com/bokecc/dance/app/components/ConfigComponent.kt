/*
 * Keeps a list of url-to-scheme pairs parsed from a JSON array. The singleton loads it from
 * AppPrefs when built, and saveConfigs replaces it. Parse errors are swallowed, so configs keeps
 * its previous list.
 */
package com.bokecc.dance.app.components

import com.bokecc.basic.utils.AppPrefs
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import java.lang.reflect.Type

class ConfigComponent : BaseComponent() {
    companion object {
        val instance: ConfigComponent = ConfigComponent()
    }

    var configs: List<ConfigData> = emptyList()
        private set

    /**
     * This is a captured generic type, so Gson builds List<ConfigData> rather than losing the
     * element type to erasure.
     */
    private val listType: Type = object : TypeToken<List<ConfigData>>() {}.type

    data class ConfigData(
        @SerializedName("url") val url: String? = "", @SerializedName("scheme") val scheme: String? = ""
    )

    init {
        val h5s = AppPrefs.getConfigH5ToScheme(context)
        if (!h5s.isNullOrBlank()) {
            try {
                configs = JsonHelper.getGson().fromJson<List<ConfigData>>(h5s, listType)
            } catch (ignore: Throwable) {
            }
        }
    }

    fun saveConfigs(source: String) {
        // 删除当前数据
        if (source.isBlank()) {
            // A blank source is stored as is and clears the list, without reaching Gson.
            AppPrefs.setConfigH5ToScheme(context, source)
            configs = emptyList()
            return
        }
        try {
            // The raw string is stored before parsing, so a string Gson rejects is still persisted
            // while configs stays unchanged.
            AppPrefs.setConfigH5ToScheme(context, source)
            configs = JsonHelper.getGson().fromJson<List<ConfigData>>(source, listType)
        } catch (ignore: Throwable) {
        }
    }
}
