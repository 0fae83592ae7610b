/*
 * Reads experiments.txt from the app assets and parses it as JSON into a list of experiment
 * groups. The setter is private, so the list is only filled by parsing. loadFromAssets returns
 * null when the JSON has no experiments field.
 */
package com.bokecc.basic.utils.experiment

import com.bokecc.basic.utils.FileUtils2
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper

class ExperimentList {
    var experiments: MutableList<ExperimentGroup>? = null
        private set

    companion object {
        fun loadFromAssets(): MutableList<ExperimentGroup>? {
            val string = FileUtils2.readAssetFile("experiments.txt")
            return parseList(string).experiments
        }

        private fun parseList(text: String): ExperimentList {
            return JsonHelper.getInstance().fromJson(text, ExperimentList::class.java)
        }
    }
}
