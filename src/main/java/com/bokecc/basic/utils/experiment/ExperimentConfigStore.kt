/*
 * Keeps one experiment configuration both in memory and in the "ab_config_profile" shared
 * preferences. getConfig returns the cached model, or parses the stored JSON and caches the
 * result. saveConfig updates the cache and writes the model back as JSON.
 */
package com.bokecc.basic.utils.experiment

import android.content.Context.MODE_PRIVATE
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.ExperimentConfigModel

object ExperimentConfigStore {
    private var cachedConfig: ExperimentConfigModel? = null

    @JvmStatic
    fun getConfig(): ExperimentConfigModel? = cachedConfig ?: JsonHelper.getInstance().fromJson(loadRawConfig(), ExperimentConfigModel::class.java).also { cachedConfig = it }

    @JvmStatic
    fun saveConfig(config: ExperimentConfigModel?) {
        // A null config is ignored, so neither the cache nor the stored JSON changes.
        config?.let {
            cachedConfig = it
            val json = JsonHelper.getInstance().toJson(it)
            val editor = GlobalApplication.getAppContext()
                .getSharedPreferences("ab_config_profile", MODE_PRIVATE)
                .edit()
            editor.putString("key_experiment_config", json)
            editor.apply()
        }
    }

    @JvmStatic
    fun loadRawConfig(): String? {
        return GlobalApplication.getAppContext()
            .getSharedPreferences("ab_config_profile", MODE_PRIVATE)
            .getString("key_experiment_config", "")
    }
}
