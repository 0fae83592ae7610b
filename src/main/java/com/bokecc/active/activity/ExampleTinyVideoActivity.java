package com.bokecc.active.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.active.fragment.ExampleFragment;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

/**
 * Hosts ExampleFragment. Song and activity come from intent extras; without a song extra they come
 * from a scheme URI.
 */
public class ExampleTinyVideoActivity extends BaseActivity {
    private boolean fromScheme = false;
    private boolean fromSplash = false;
    private String schemeType = "0";
    private String mp3Id = "0";
    public TinyMp3ItemModel mTinyMp3ItemModel;
    public ActiveModel.Active mActive;
    private String keyword;
    private String source;
    private String clientModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchNotchScreen();
        setContentView(R.layout.activity_example_video);

        // A splash launch makes back open the main screen.
        fromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        mTinyMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("tinymp3");
        mActive = (ActiveModel.Active) getIntent().getSerializableExtra("active");
        source = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");
        // Fragment fields are set before the commit so they are in place when it attaches.
        ExampleFragment fragment = ExampleFragment.newInstance();
        // Extras path uses an empty channel. The scheme path uses keyword.
        if (mTinyMp3ItemModel != null){
            fragment.fromPage = source;
            fragment.fromSubPage = clientModule;
            fragment.channel = "";
        } else {
            parseSchemeIntent(fragment);
        }
        // Set after parseSchemeIntent, which may have built a song from mp3id. Stays null when
        // neither source supplies one.
        fragment.mp3Item = mTinyMp3ItemModel;
        fragment.active = mActive;
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, fragment).commitAllowingStateLoss();
    }

    /**
     * Only the app's own scheme is read. The song gets just the id and the FROM_TYPE_H5 marker,
     * and exceptions are printed and swallowed.
     */
    protected void parseSchemeIntent(ExampleFragment fragment) {
        try {
            String schemeName = getIntent().getScheme();
            String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
            if (TextUtils.isEmpty(schemeName) || !schemeName.equals(ixdatiaScheme)) {
                return;
            }
            Uri uri = getIntent().getData();
            if (uri != null) {
                schemeType = uri.getQueryParameter("type");
                mp3Id = uri.getQueryParameter("mp3id");
                mTinyMp3ItemModel = new TinyMp3ItemModel();
                mTinyMp3ItemModel.setId(mp3Id);
                mTinyMp3ItemModel.setFromType("FROM_TYPE_H5");
                keyword = uri.getQueryParameter("keyword");
                source = uri.getQueryParameter("source");
                clientModule = uri.getQueryParameter("client_module");
                fragment.fromPage = source;
                fragment.fromSubPage = clientModule;
                fragment.channel = keyword;
                fromScheme = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Scheme launches with type "0", or splash launches, return to the main screen. A null or
        // empty type does not. The activity always finishes.
        if ((fromScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) || fromSplash) {
            IntentUtils.openMainWithScheme(this, fromScheme);
        }
        finish();
    }
}
