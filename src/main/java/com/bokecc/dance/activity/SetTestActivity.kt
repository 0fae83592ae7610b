/*
 * A test-settings screen that lists experiment entries parsed from ABParamManager's experiment
 * string, together with experiment groups loaded from assets. It also has a switch for the
 * need-get-test preference. initView sets up the vertical RecyclerView, gives the adapter the
 * groups before attaching it, and appends the parsed TestModel items afterwards. The switch shows
 * AppPrefs.isNeedGetTest when the screen opens and writes every change back.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.experiment.ExperimentGroup
import com.bokecc.basic.utils.experiment.ExperimentList
import com.bokecc.dance.R
import com.bokecc.dance.adapter.SetTestAdapter
import com.bokecc.dance.app.BaseActivity2
import com.bokecc.dance.models.TestModel

class SetTestActivity : BaseActivity2() {
    /**
     * These stay null until initView runs from onCreate.
     */
    var mSetTestAdapter: SetTestAdapter? = null
    var mTestModels: ArrayList<TestModel>? = null
    var mExperimentValues: List<ExperimentGroup>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_test)
        header.setTitle("")
        header.setBackViewOnClickListener(View.OnClickListener { finish() })
        tag = "SetTestActivity"
        initView()
    }

    fun initView() {
        mExperimentValues = loadExperiments()
        mTestModels = ArrayList()
        // Entries are comma separated, each one is "name-value"
        val split =
            ABParamManager.getExperimentData().split(",")
        var i = 0
        val length = split.size
        while (i < length) {
            val model = TestModel()
            try {
                if (split.isNotEmpty()) {
                    model.testName = split[i].split("-")[0]
                }
                // With only one entry, such as "a-1", split.size is 1, so only the name is set. An
                // entry with no "-" throws at index 1, and the empty catch keeps the model with
                // just its name.
                if (split.size >= 2) {
                    model.testValue = split[i].split("-")[1]
                }
            } catch (e: Exception) {
            }
            mTestModels!!.add(model)
            i++
        }
        val linearLayoutManager = LinearLayoutManager(currentActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_test_view).layoutManager =
            linearLayoutManager
        mSetTestAdapter = SetTestAdapter(currentActivity)
        // This unchecked cast succeeds only when the loaded list is an ArrayList or null.
        mSetTestAdapter?.setExperimentGroups(mExperimentValues as ArrayList<ExperimentGroup>?)
        findViewById<RecyclerView>(R.id.recycler_test_view).adapter = mSetTestAdapter
        // Items are appended after the adapter is attached, so they are added to a list the view
        // is already showing.
        mSetTestAdapter?.appendItems(mTestModels)
        findViewById<Switch>(R.id.switch_test)
            .isChecked = AppPrefs.isNeedGetTest(currentActivity)
        findViewById<Switch>(R.id.switch_test)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    AppPrefs.setNeedGetTest(currentActivity, true)
                } else {
                    AppPrefs.setNeedGetTest(currentActivity, false)
                }
            }
    }

    private fun loadExperiments(): List<ExperimentGroup>? =
        ExperimentList.loadFromAssets()

}
