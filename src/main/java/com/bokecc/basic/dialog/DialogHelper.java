package com.bokecc.basic.dialog;

import android.content.Context;

/**
 * Small ready-made dialogs.
 */
public class DialogHelper {

    /** A one-button tip with the given text; the caller shows it. */
    public static GeneralDialog createTipDialog(Context context, String content) {
        return DialogFactory.createGeneralDialogFull(context, null, null, "", content, "知道了", null, false, null);
    }
}
