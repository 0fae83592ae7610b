package com.bokecc.basic.dialog;

import android.content.Context;

/**
 * A LoadingDialog made through factory methods: create builds it, show builds and shows it.
 */
public class LoadingDialog2 extends LoadingDialog {

    private LoadingDialog2(Context context) {
        super(context, true);
    }

    public static LoadingDialog2 create(Context context) {
        return new LoadingDialog2(context);
    }

    public static LoadingDialog2 show(Context context) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.show();
        return dialog;
    }
}
