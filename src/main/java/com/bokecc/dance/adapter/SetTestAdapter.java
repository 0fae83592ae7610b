/*
 * Shows one row per A/B test with its name and the experiment key it currently uses, and lets the
 * user pick another experiment for that test. The experiment groups come in through
 * setExperimentGroups and are shared by every holder. Each bind matches the row's test name to a
 * group and its current value to one of that group's keys. Tapping the row lists the group's
 * experiments in a dialog. A choice is written into the pending parameter model, applied under a
 * per-test key and stored back as the pending model, so choices across rows build up in one model.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.experiment.ExperimentGroup;
import com.bokecc.basic.utils.experiment.ExperimentItem;
import com.bokecc.basic.utils.experiment.ExperimentSync;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TestModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ABParamModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class SetTestAdapter extends BaseAdapterRV<TestModel> {

    /**
     * Starts empty so that binding before setExperimentGroups shows blank spinners rather than
     * failing. The setter replaces the reference and does not copy the list.
     */
    private ArrayList<ExperimentGroup> experimentGroups = new ArrayList<>();
    private BaseActivity activity;

    /**
     * The context must be a BaseActivity or the cast throws. That activity bounds the
     * auto-disposed streams and hosts the option dialog.
     */
    public SetTestAdapter(Context context) {
        super(context);
        activity = (BaseActivity) context;
    }

    public void setExperimentGroups(ArrayList<ExperimentGroup> experimentGroups) {
        this.experimentGroups = experimentGroups;
    }

    @Override
    public BaseHolderRV<TestModel> createItemHolder(Context context, ViewGroup parent, int viewType) {
        return new TestHolder(context, parent,SetTestAdapter.this, viewType, R.layout.item_set_test);
    }

    private class TestHolder extends BaseHolderRV<TestModel> {

        private TextView nameView, valueView, buttonView, spinnerView;
        private LinearLayout spinnerLayout;

        public TestHolder(Context context, ViewGroup parent, BaseAdapterRV<TestModel> adapter, int viewType, int layoutId) {
            super(context, parent, adapter, viewType, layoutId);
        }

        @Override
        public void initViews(View view) {
            nameView = (TextView) view.findViewById(R.id.tvTestName);
            valueView = (TextView) view.findViewById(R.id.tvTestValue);
            buttonView = (TextView) view.findViewById(R.id.tvTestButton);
            spinnerView = (TextView) view.findViewById(R.id.spinnerTest);
            spinnerLayout = (LinearLayout) view.findViewById(R.id.ll_spinnerTest);
        }

        @Override
        protected void bindData(TestModel model, int position) {
            // Remembers the group matching this test so the click handler can list its options
            ExperimentGroup[] expGroup = {new ExperimentGroup()};
            // Clears text left over from the row this recycled holder showed before.
            spinnerView.setText("");
            // Keeps only groups whose name equals the test name, flattens their experiments and
            // passes on those whose key equals the model's value. For example, with value "b" and
            // keys "a" and "b", only "b" reaches the subscriber. The search runs on the io
            // scheduler, results come back on the main thread, and the stream is disposed when the
            // activity is destroyed.
            Observable.fromIterable(experimentGroups)
                    .filter(experimentGroup -> {
                        if (experimentGroup.getName().equals(model.getTestName())) {
                            expGroup[0] = experimentGroup;
                            return true;
                        } else {
                            return false;
                        }
                    }).flatMap(experimentGroup -> Observable.just(experimentGroup.getExperiments()))
                    .flatMap(experimentItems -> Observable.fromIterable(experimentItems)
                            .filter(experimentItem -> experimentItem.getKey().equals(model.getTestValue())))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDisposeUtils
                            .<ExperimentItem>autoDisposeOnDestroy(activity))
                    .subscribe(item -> {
                        // This runs only when the model's current value equals one of the group's
                        // keys. Otherwise the spinner stays empty, as cleared at the start of the
                        // bind.
                        spinnerView.setText(item.getKey());
                    });
            // The listener is given the array and not the group, so it reads whichever group the
            // filter stored, even one stored after this line runs.
            spinnerLayout.setOnClickListener(v -> showOptionDialog(expGroup, model,v));
            nameView.setText(model.getTestName());
            // valueView stays hidden but still holds the selected value, which saveValue reads
            // back.
            valueView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
        }

        @SensorsDataInstrumented
        private void showOptionDialog(ExperimentGroup[] expGroup, TestModel model,View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // Keys are experiment keys and labels read "value:key". For example, key "b" with
            // value "v2" gives "v2:b". A repeated key overwrites the earlier entry, and HashMap
            // keeps no order.
            HashMap<String, String> options = new HashMap<>();
            // No scheduler is set, so every option is put into the map before setItems runs.
            Observable.just(expGroup[0].getExperiments())
                    .flatMap(experimentItems -> Observable.fromIterable(experimentItems))
                    .as(AutoDisposeUtils
                            .<ExperimentItem>autoDisposeOnDestroy(activity))
                    .subscribe(experimentItem -> options.put(experimentItem.getKey(), experimentItem.getValue() + ":" + experimentItem.getKey()));
            OptionListDialog mDialog = new OptionListDialog(activity);
            mDialog.setItems(options);
            mDialog.show();
            // The selection goes into valueView before saveValue, because saveValue takes the
            // value from that view's text.
            mDialog.setOnSelectListener(value -> {
                spinnerView.setText(value);
                valueView.setText(value);
                saveValue(model);
            });
        }

        private void saveValue(TestModel model) {
            ABParamModel paramModel = new ABParamModel();
            // Reusing the pending model keeps choices made on other rows. A fresh model is used
            // only when nothing is pending.
            if (ExperimentSync.Companion.getPendingModel() != null) {
                paramModel = ExperimentSync.Companion.getPendingModel();
            }
            // Finds the first field pair whose name equals the test name and sets it to
            // "name-value". For example, test "feed" and selection "b" give "feed-b". If no field
            // matches, the model is applied unchanged.
            for (Pair p : TextFormatUtils.getFieldPairs(paramModel)) {
                if (p.first != null && model.getTestName().equals(p.first.toString())) {
                    TextFormatUtils.invokeStringSetter(paramModel, p.first.toString(), p.first.toString() + "-" + valueView.getText().toString());
                    break;
                }
            }
            // The key is "KEY_" plus the upper-cased test name, for example "feed" becomes
            // "KEY_FEED". The upper-casing follows the default locale.
            ABParamManager.applyExperimentForKey("KEY_" + model.getTestName().toUpperCase(), paramModel);
            ExperimentSync.Companion.setPendingModel(paramModel);
        }
    }
}
