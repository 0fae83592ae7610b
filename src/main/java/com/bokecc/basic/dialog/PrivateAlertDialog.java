/*
 * Privacy consent dialog that must be answered with one of two buttons, because back presses and
 * outside taps are disabled. onCreate stretches the window, then setupContent builds the notice
 * text with two clickable spans and wires the buttons. The spans open the service agreement and
 * privacy policy pages through IntentUtils. Each button dismisses first, then reports agree or
 * disagree through the listener given to setCallback.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;

import java.util.HashMap;

public class PrivateAlertDialog extends Dialog {
    private TextView knowButton;
    private TextView denyButton;
    private TextView descText;
    private PrivacyClickListener callback;
    /**
     * Passed to IntentUtils.startWebViewWithParams when either link is tapped.
     */
    private Activity activity;

    public PrivateAlertDialog(Activity context) {
        super(context, R.style.NewDialog);
        // With both cancel paths off, the two buttons are the only controls in this class that
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_private_alert);

        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.7f;

        dialogWindow.setAttributes(lp);
        setupContent();
    }

    private void setupContent(){
        // The four parts are appended in order, and the span offsets below depend on the exact
        // lengths of the first three.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String introString = "请充分阅读并理解\n";
        String protocolString = "《用户服务协议》和";
        String privateString = "《隐私政策》";
        String permissionString = "\n1.在仅浏览时,我们可能会申请系统设备权限收集设备信息、日志信息,用于信息推送和安全风控,并申请存储权限,用于下载及缓存相关文件。\n2.我们可能会申请位置权限,用于帮助您推荐舞队以及丰富信息推荐维度。\n3.摄像头、麦克风、相册、GPS等敏感权限均不会默认开启，只有经过明示授权才会在实现功能或服务时使用，不会在功能或服务不需要时通过您授权的权限收集信息；\n4.未经您同意，我们不会将上述信息共享给第三方或用于您未授权的其他用途。";
        spannableString.append(introString);
        spannableString.append(protocolString);
        spannableString.append(privateString);
        spannableString.append(permissionString);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each link passes EXTRA_WEBVIEW_NO_COMMON_PARAM = true; the double-brace HashMap
                // is an anonymous subclass holding that single entry.
                IntentUtils.startWebViewWithParams(activity, "https://share.dance-app.example/about/1.html?is_system=1", new HashMap<String, Object>() {
                    {
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                    }
                });
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Colours the link and turns off the underline that ClickableSpan draws by
                // default.
                ds.setColor(getContext().getResources().getColor(R.color.c_004ba0));
                ds.setUnderlineText(false);
            }
        };
        // Offsets are char indices into the concatenated text. introString is 9 chars (8 plus the
        // newline), so protocolString starts at 9, and end 17 stops just before its trailing 和.
        // Editing introString or protocolString shifts both spans.
        spannableString.setSpan(span, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                IntentUtils.startWebViewWithParams(activity, "https://share.dance-app.example/about/2.html?is_system=1", new HashMap<String, Object>() {
                    {
                        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                    }
                });
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.c_004ba0));
                ds.setUnderlineText(false);
            }
        };
        // protocolString is 9 chars, so privateString starts at 9 + 9 = 18. Its 6 chars end at 24,
        // where permissionString begins; that part has no span.
        spannableString.setSpan(span2, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        knowButton = findViewById(R.id.tv_private_know);
        denyButton = findViewById(R.id.tv_private_deny);
        descText = findViewById(R.id.tv_private_des);
        // Without LinkMovementMethod the TextView does not send taps to ClickableSpans, so neither
        // link would open.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        descText.setText(spannableString, TextView.BufferType.SPANNABLE);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. With no callback set, the tap
                // only dismisses.
                dismiss();
                if (callback != null) {
                    callback.onDisagree();
                }
            }
        });
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });
    }

    public interface PrivacyClickListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * Read at click time, so it may be set before or after show().
     */
    public void setCallback(PrivacyClickListener callback) {
        this.callback = callback;
    }

}
