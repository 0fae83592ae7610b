/*
 * Lets the user edit a name and an author in a dialog-style screen and returns both to the caller.
 * The incoming values arrive as the "name" and "team" intent extras and are prefilled into the two
 * text fields. OK sends the current field text back as the "name" and "author" extras with
 * RESULT_OK. Cancel and back finish the screen without setting a result.
 */
package com.bokecc.danceshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

public class ChangeinfoDialogActivity extends BaseActivity {

    @Nullable
    @BindView(R.id.edt_name)
    EditText edt_name;
    @Nullable
    @BindView(R.id.edt_author)
    EditText edt_author;
    @Nullable
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @Nullable
    @BindView(R.id.btn_cancle)
    Button btn_cancle;

    private String initialName, initialAuthor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info_dialog);
        ButterKnife.bind(this);
        
        // Must run after ButterKnife.bind, because it writes into the bound fields.
        prefillFields();

        /**显示键盘*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 150 ms delay runs this after onCreate returns. new Handler() with no looper
                // argument uses the creating thread's looper, so this runs on the main thread.
                CommonUtils.toggleKeyboard(ChangeinfoDialogActivity.this);
            }
        }, 150L);
    }

    private void prefillFields() {
        initialName = getIntent().getStringExtra("name");
        // The author arrives under "team" but is returned under "author" in OnOkOnClick, so
        // callers must read and write different keys.
        initialAuthor = getIntent().getStringExtra("team");
        
        // TextUtils.isEmpty treats null and "" alike, so an absent extra leaves the field as the
        // layout defines it.
        if (!TextUtils.isEmpty(initialName)) {
            edt_name.setText(initialName);
        }
        if (!TextUtils.isEmpty(initialAuthor)) {
            edt_author.setText(initialAuthor);
        }
    }

    @OnClick(R.id.btn_cancle)
    public void OnCancleOnClick() {
        CommonUtils.hideKeyboard(this);
        finish();
    }

    @OnClick(R.id.btn_ok)
    public void OnOkOnClick() {
        Intent intent = new Intent();
        // The text is returned as typed, with no check, so an empty string is a possible result.
        intent.putExtra("name", edt_name.getText().toString());
        intent.putExtra("author", edt_author.getText().toString());
        // The result is set before finish so it is delivered to the caller.
        setResult(RESULT_OK, intent);
        CommonUtils.hideKeyboard(this);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.hideKeyboard(this);
        closePage();
    }
    
    @Override
    public void onBackPressed() {
        closePage();
        super.onBackPressed();
    }
    
    private void closePage() {
        finish();
    }
}
