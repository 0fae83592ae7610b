package com.bokecc.active.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.active.fragment.ExampleDanceVideoFragment;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

/**
 * Hosts ExampleDanceVideoFragment. Song and activity come from intent extras; without a song extra
 * they come from a scheme URI.
 */
public class ExampleDanceVideoActivity extends BaseActivity {
    private boolean fromScheme = false;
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
        mTinyMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("tinymp3");
        mActive = (ActiveModel.Active) getIntent().getSerializableExtra("active");
        source = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");
        // Fragment fields are set before the commit so they are in place when it attaches.
        ExampleDanceVideoFragment fragment = ExampleDanceVideoFragment.newInstance();
        // Extras path uses an empty pageSource. The scheme path uses keyword.
        if (mTinyMp3ItemModel != null){
            fragment.refererType = source;
            fragment.refererId = clientModule;
            fragment.pageSource = "";
        } else {
            parseSchemeIntent(fragment);
        }
        // Set after parseSchemeIntent, which may have built a song from mp3id. Stays null when
        // neither extras nor URI supply one.
        fragment.mp3Item = mTinyMp3ItemModel;
        fragment.active = mActive;
        // Allows the commit even after state was saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, fragment).commitAllowingStateLoss();
    }

    /**
     * Only the app's own scheme is read. The song gets just the id and the FROM_TYPE_H5 marker,
     * and exceptions are printed and swallowed.
     */
    protected void parseSchemeIntent(ExampleDanceVideoFragment fragment) {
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
                fragment.refererType = source;
                fragment.refererId = clientModule;
                fragment.pageSource = keyword;
                fromScheme = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Only scheme launches with type "0" go to the main screen. This screen has no splash
        // check.
        if ((fromScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0"))) {
            IntentUtils.openMainWithScheme(this, fromScheme);
        }
        finish();
    }
}
