/*
 * An abstract base activity that registers currentActivity with the default EventBus in onCreate
 * and unregisters it in onDestroy. When a FitnessQuitEvent arrives on the main thread, it stores
 * the event's count, text and flag. After 500 ms it requests share data and, on success, shows a
 * FitShareDialog.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.os.Handler;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.fitness.dialog.FitShareDialog;
import com.bokecc.fitness.models.FitnessQuitEvent;
import com.ixdatia.datasdk.model.FitShareModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class  DownloadActivity extends BaseActivity {

    /**
     * Passed to the request after integer division by 60, e.g. 125 becomes 2; the dialog receives
     * the undivided value.
     */
    private int duration;
    private String fitShareId = "";
    private Boolean isPublic = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(currentActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus drops this activity once it is destroyed.
        EventBus.getDefault().unregister(currentActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFitnessQuit(FitnessQuitEvent event) {
        duration = event.count;
        fitShareId = event.text;
        isPublic = event.flag;
        Integer status = event.code;
        // ThreadMode.MAIN means this Handler is bound to the main looper. The fields are read when
        // the Runnable runs, so two events within 500 ms both load using the later event's values.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFitShare();
            }
        }, 500);
    }

    private void loadFitShare() {
        // A failure is ignored, so no dialog appears and nothing is retried.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getFitShare(duration / 60, fitShareId), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object data, ResponseCallback.ResponseInfo rinfo) throws Exception {
                showFitShareDialog((FitShareModel) data, rinfo);
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
            }

            public void showFitShareDialog(FitShareModel fitShareModel, ResponseCallback.ResponseInfo rinfo) throws Exception {
                // onClose does nothing, so closing the dialog only dismisses it.
                new FitShareDialog(currentActivity, duration, new FitShareDialog.ShareListener() {
                    @Override
                    public void onClose() {
                    }
                }, fitShareModel, "5").show();
            }
        });

    }
}
