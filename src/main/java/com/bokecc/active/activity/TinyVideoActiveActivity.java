/*
 * Reads the launch intent, builds an ActiveFragment, fills in its models and source fields, and
 * places it in layout_more. There are three entry routes: a TinyMp3ItemModel passed as an extra, a
 * deep link whose scheme matches the app's scheme string (handled by handleScheme), and a
 * notification flag. The notification route is checked last, so it can override the other two. The
 * flags set while creating the screen (fromScheme, type, fromSplash, fromNotification) later
 * decide in onBackPressed whether the main page is opened before the activity finishes.
 */
package com.bokecc.active.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.active.fragment.ActiveFragment;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

public class TinyVideoActiveActivity extends BaseActivity {
    private ActiveFragment fragment;
    public TinyMp3ItemModel mTinyMp3ItemModel;
    public ActiveModel.Active mActive;
    private boolean fromNotification;
    private boolean fromScheme = false;

    private String keyword;
    private String source;
    private String clientModule;
    // "0" means the main page is opened on back press
    private String type = "0";

    private String pid;

    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_video);
        fromNotification = getIntent().getBooleanExtra("notification", false);
        fromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        mTinyMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("tinymp3");
        mActive = (ActiveModel.Active) getIntent().getSerializableExtra("active");

        pid = getIntent().getStringExtra("pid");
        source = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");

        fragment = ActiveFragment.newInstance();

        // A model passed in the extras supplies the fragment's source fields from the "source" and
        // "client_module" extras, with an empty referer. If no Active was passed, one is created
        // that uses the model's id as its pid.
        if(mTinyMp3ItemModel != null) {
            fragment.fromPage = source;
            fragment.fromId = clientModule;
            fragment.referer = "";

            if (mActive == null) {
                mActive = new ActiveModel.Active();
                mActive.pid = mTinyMp3ItemModel.getId();
            }

        } else {
            // If the scheme does not match, or the URI is missing, both mTinyMp3ItemModel and
            // mActive stay as read from the intent, which may be null.
            handleScheme(fragment);
        }

        if (fromNotification) { // 通知栏转发过来
            // This replaces any model set above with one marked as a push. A pid from the "pid"
            // extra is used only when no Active exists yet.
            mTinyMp3ItemModel = new TinyMp3ItemModel();
            mTinyMp3ItemModel.setFromType("FROM_TYPE_PUSH");

            if (mActive == null) {
                mActive = new ActiveModel.Active();
                mActive.pid = pid;
            }

        }

        // This must run after every branch above, so the fragment receives the final models rather
        // than the raw extras.
        fragment.tinyMp3Model = mTinyMp3ItemModel;
        fragment.active = mActive;


        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, fragment).commitAllowingStateLoss();
    }

    protected void handleScheme(ActiveFragment contrastEntryFragment) {
        try {
            String scheme = getIntent().getScheme();
            String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
            // Any exception is caught and printed, so a failure part way through leaves whatever
            // fields were already assigned.
            if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatiaScheme)) {
                Uri uri = getIntent().getData();
                if (uri == null) {
                    return;
                }
                // This overwrites the default "0". If the query has no "type", the value becomes
                // null, and onBackPressed then does not treat it as "0".
                type = uri.getQueryParameter("type");

                mTinyMp3ItemModel = new TinyMp3ItemModel();
                mTinyMp3ItemModel.setFromType("FROM_TYPE_H5");
                keyword = uri.getQueryParameter("keyword");
                source = uri.getQueryParameter("source");
                clientModule = uri.getQueryParameter("client_module");
                if(mActive == null) {
                    mActive = new ActiveModel.Active();
                }
                // The pid from the URI replaces any pid on an Active that was passed in the
                // extras.
                mActive.pid = uri.getQueryParameter("pid");
                fragment.active = mActive;

                contrastEntryFragment.fromPage = source;
                contrastEntryFragment.fromId = clientModule;
                contrastEntryFragment.referer = keyword;

                // This is set only when the scheme matched and the URI was present.
                fromScheme = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A deep link with type "0", or a launch from splash, opens the main page first. A
        // notification launch opens it with false. Every other case simply finishes.
        if ((fromScheme && !TextUtils.isEmpty(type) && type.equals("0")) || fromSplash) {
            IntentUtils.openMainWithScheme(TinyVideoActiveActivity.this, fromScheme);
        } else if (fromNotification) {
            IntentUtils.openMainWithScheme(currentActivity, false);
        }
        finish();
    }
}
