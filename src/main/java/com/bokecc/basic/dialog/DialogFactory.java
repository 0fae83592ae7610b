/*
 * Static helpers that build, and usually show, the app's dialogs. They cover GeneralDialog,
 * ConfirmDialog, General2Dialog and General3Dialog prompts with texts and click listeners, and
 * SingleChooseDialog pickers that send a tapped index to camera, gallery, editor or caller
 * callbacks. Resource-id overloads turn ids into strings, with 0 meaning an empty string, and then
 * call the string versions. Each show attempt requires a live, non-finishing Activity, and any
 * exception from show() is printed and swallowed. So a create method can return a dialog that is
 * not on screen, and a show method returns true without showing anything.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.ActionCallback;
import com.bokecc.dance.interfacepack.ErrorCallback;
import com.bokecc.dance.models.Image;

import java.io.File;
import java.util.ArrayList;

public class DialogFactory {

    private static boolean sPendingDialog = false;

    private static String[] permissions = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    private static boolean sPermissionChecked = false;

    /**
     * Maps each id to text, passing "" for 0 instead of calling getString(0), which would throw
     * Resources.NotFoundException. For example, a real title id with cancelText 0 gives that title
     * and an empty cancel label. createGeneralDialogFull then skips setCancelText, so the dialog
     * keeps its own cancel text.
     */
    public static GeneralDialog createGeneralDialogFromRes(Context context,
                                                           DialogInterface.OnClickListener confirmListener,
                                                           DialogInterface.OnClickListener cancelListener,
                                                           int title, int content,
                                                           int confirmText, int cancelText) {
        return createGeneralDialog(context, confirmListener, cancelListener,
                title == 0 ? "" : context.getString(title),
                content == 0 ? "" : context.getString(content),
                confirmText == 0 ? "" : context.getString(confirmText),
                cancelText == 0 ? "" : context.getString(cancelText));
    }

    /**
     * Always attempts to show at once and sets no content list; the strings reach the dialog
     * unchanged, nulls included.
     */
    public static GeneralDialog createGeneralDialog(Context context,
                                                    DialogInterface.OnClickListener confirmListener,
                                                    DialogInterface.OnClickListener cancelListener,
                                                    String title, String content,
                                                    String confirmText, String cancelText) {
        return createGeneralDialogFull(context, confirmListener, cancelListener,
                title, content, confirmText, cancelText, true, null);
    }

    /**
     * Fills the dialog in a fixed order: texts, listeners, the optional show, then the content
     * list. Passing false for showImmediately lets the caller adjust the dialog and call show()
     * itself, as showTipDialog does.
     */
    public static GeneralDialog createGeneralDialogFull(Context context,
                                                        DialogInterface.OnClickListener confirmListener,
                                                        DialogInterface.OnClickListener cancelListener,
                                                        String title, String content,
                                                        String confirmText, String cancelText,
                                                        boolean showImmediately,
                                                        ArrayList<String> contentList) {

            GeneralDialog dialog = new GeneralDialog(context);

            dialog.setTitle(title);
            dialog.setContent(content);

            dialog.setConfirmText(confirmText);

            // A null or empty cancel label skips setCancelText, so the dialog is not given a blank
            // cancel label. confirmText has no such check and is set even when empty or null.
            if (!TextUtils.isEmpty(cancelText)) {
                dialog.setCancelText(cancelText);
            }

            dialog.setConfirmListener(confirmListener);
            dialog.setCancelListener(cancelListener);

            if (showImmediately) {
                try {
                    // An application or service context fails the instanceof test, and a finishing
                    // Activity fails the last check; in both cases the dialog is returned unshown.
                    // Exceptions thrown by show() are printed and not rethrown.
                    if (context instanceof Activity && context != null &&
                            !((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The list is applied after the show step, so with showImmediately true it reaches a
            // dialog that is already showing. A null or empty list makes no setContentList call.
            if (contentList != null && contentList.size() >0) {
                dialog.setContentList(contentList);
            }

            return dialog;

    }

    /**
     * Same steps as createGeneralDialogFull but for a ConfirmDialog: content goes to setMessage,
     * and a non-empty list goes to setMessageItems after the optional show.
     */
    public static ConfirmDialog createListDialog(Context context,
            DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener,
            String title, String content,
            String confirmText, String cancelText,
            boolean showImmediately, ArrayList<String> list) {
        ConfirmDialog dialog = new ConfirmDialog(context);

        dialog.setTitle(title);
        dialog.setMessage(content);

        dialog.setConfirmText(confirmText);

        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setCancelText(cancelText);
        }

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        if (showImmediately) {
            try {
                if (context instanceof Activity && context != null &&
                        !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (list != null && list.size() >0) {
            dialog.setMessageItems(list);
        }

        return dialog;
    }

    /**
     * Two items: camera at index 0, which passes photoFile to IntentUtils.openCamera, and gallery
     * at index 1, which opens the album picker. Returns true whether or not the dialog could be
     * shown.
     */
    public static boolean showPhotoSourceDialog(Activity context, File photoFile,
                                                int setResult) {
            int[] at = new int[]{0, 0};
            String[] st = new String[]{context.getString(R.string.camera),
                    context.getString(R.string.gallery)};
            Boolean[] ab = new Boolean[2];
            SingleChooseDialog dialog = new SingleChooseDialog(context, at, st, ab);

            dialog.setSingleChooseListener(new SingleChooseListener() {
                @Override
                public void onChoose(Dialog dialog, int index) {
                    // Set on every tap before the index is examined, so it becomes true even for
                    // an index outside 0 and 1.
                    GlobalApplication.isOtherLoginOrShare = true;
                    switch (index) {
                        case 0:
                            IntentUtils.openCamera(context, photoFile);
                            break;
                        case 1:
                            IntentUtils.openAlbumPick(context);
                            break;
                        default:
                            break;
                    }
                }
            });

            // A finishing Activity leaves the dialog built but unshown, and exceptions from show()
            // are only printed.
            if (context != null) {
                try {
                    if (!context.isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return true;
    }

    /**
     * Single-item picker whose item at index 0 parses the account level as an integer. A level of
     * "5" or more opens the space background editor with photoFile. A level of "4" shows a toast
     * saying only users at level 5 and above may change the space cover.
     */
    public static boolean showCoverUpdateDialog(Activity context, File photoFile,
                                                int setResult) {

        int[] at = new int[]{0};
        String[] st = new String[]{context.getString(R.string.updatebg)};
        Boolean[] ab = new Boolean[1];
        SingleChooseDialog dialog = new SingleChooseDialog(context, at, st, ab);

        dialog.setSingleChooseListener(new SingleChooseListener() {
            @Override
            public void onChoose(Dialog dialog, int index) {
                switch (index) {
                    case 0:
                        if (Integer.parseInt(AccountUtils.getLevel()) >= 5){
                            IntentUtils.openSpaceBgEditor(context, photoFile);
                        }else {
                            ToastUtil.getInstance().showToastSafe(context, "5级以上的用户才可以更换空间封面哦");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Builds one item per string and reports the tapped position and its label through
     * callback.onError. For example, tapping the second of ("A", "B") calls onError(1, "B"). A
     * null array returns false before anything is built. An empty array still builds a dialog with
     * no items and returns true.
     */
    public static boolean showSingleChooseDialog(Activity context, ErrorCallback callback, String... content) {
        if (content == null) return false;
        int[] at = new int[content.length];
        Boolean[] ab = new Boolean[content.length];
        // Repeats the 0 that Java already puts in each slot of a new int array.
        for (int index = 0; index < content.length; index++) at[index] = 0;

        SingleChooseDialog dialog = new SingleChooseDialog(context, at, content, ab);

        dialog.setSingleChooseListener(new SingleChooseListener() {
            @Override
            public void onChoose(Dialog dialog, int ii) {
                // With a null callback, the tap has no effect here.
                if (callback != null) callback.onError(ii, content[ii]);
            }
        });

        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Lists the first count strings of content. content must hold at least count entries, or the
     * copy loop throws ArrayIndexOutOfBoundsException, and a negative count throws
     * NegativeArraySizeException. Index 0 calls callback.onCancel, index 1 calls
     * callback.onConfirm, and any later index does nothing.
     */
    public static boolean showCountedChooseDialog(Activity context, int count, ActionCallback callback, String... content) {

        int[] at = new int[count];
        String[] st = new String[count];
        Boolean[] ab = new Boolean[count];

        for (int index = 0; index < count; index++) {
            at[index] = 0;
            st[index] = content[index];
        }

        SingleChooseDialog dialog = new SingleChooseDialog(context, at, st, ab);

        dialog.setSingleChooseListener(new SingleChooseListener() {
            @Override
            public void onChoose(Dialog dialog, int index) {
                switch (index) {
                    case 0:
                        if (callback != null) callback.onCancel();
                        break;
                    case 1:
                        if (callback != null) callback.onConfirm();
                        break;
                    default:
                        break;
                }
            }
        });

        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * With count 1, the delete label is the only item and sits at index 0, so tapping it reaches
     * callback.onCancel rather than onConfirm.
     */
    public static boolean showDeleteDialog(Activity context, ActionCallback callback) {
        return showCountedChooseDialog(context, 1, callback,
                context.getString(R.string.delete));
    }

    /**
     * One report item; tapping it (index 0) calls callback.onCancel when a callback is given.
     */
    public static boolean showVideoReportDialog(Activity context, ActionCallback callback) {

        // new int[1] already holds 0, the same value the other pickers fill in explicitly.
        int[] at = new int[1];
        String[] st = new String[]{context.getString(R.string.video_report)};
        Boolean[] ab = new Boolean[1];
        SingleChooseDialog dialog = new SingleChooseDialog(context, at, st, ab);
        dialog.setSingleChooseListener(new SingleChooseListener() {
            @Override
            public void onChoose(Dialog dialog, int index) {
                switch (index) {
                    case 0:
                        if (callback != null) callback.onCancel();
                        break;
                    default:
                        break;
                }
            }
        });

        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Same camera and gallery pair as showPhotoSourceDialog, but the gallery choice passes the
     * images list to IntentUtils.openPhotoSelector instead of opening the album picker.
     */
    public static boolean showPhotoSourceWithImagesDialog(Activity context, File photoFile,
                                                          ArrayList<Image> images) {

        int[] at = new int[]{0, 0};
        String[] st = new String[]{context.getString(R.string.camera),
                context.getString(R.string.gallery)};
        Boolean[] ab = new Boolean[2];
        SingleChooseDialog dialog = new SingleChooseDialog(context, at, st, ab);

        dialog.setSingleChooseListener(new SingleChooseListener() {
            @Override
            public void onChoose(Dialog dialog, int index) {
                GlobalApplication.isOtherLoginOrShare = true;
                switch (index) {
                    case 0:
                        IntentUtils.openCamera(context, photoFile);
                        break;
                    case 1:
                        IntentUtils.openPhotoSelector(context, images);
                        break;
                    default:
                        break;
                }
            }
        });

        if (context != null) {
            try {
                if (!context.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Receives the dialog and the zero-based position of the tapped item in the label array given
     * to SingleChooseDialog. Each picker in this class switches on that position.
     */
    public interface SingleChooseListener {
        void onChoose(Dialog dialog, int index);
    }

    /**
     * Resource-id form with no sub content: the sub-content id is fixed at 0, which becomes "",
     * and the show is always attempted.
     */
    public static General2Dialog createGeneral2DialogFromRes(Context context,
                                                             DialogInterface.OnClickListener confirmListener,
                                                             DialogInterface.OnClickListener cancelListener,
                                                             int title, int content,
                                                             int confirmText, int cancelText,
                                                             boolean isConfirmRed) {
        return createGeneral2DialogFromResFull(context, confirmListener, cancelListener,
                title, content, 0, confirmText, cancelText, isConfirmRed);
    }

    /**
     * Turns each id into a string, or "" for 0, and always passes true as the show flag of
     * createGeneral2DialogFull.
     */
    private static General2Dialog createGeneral2DialogFromResFull(Context context,
                                                                  DialogInterface.OnClickListener confirmListener,
                                                                  DialogInterface.OnClickListener cancelListener,
                                                                  int title, int content, int subContent,
                                                                  int confirmText, int cancelText,
                                                                  boolean isConfirmRed) {
        return createGeneral2DialogFull(context, confirmListener, cancelListener,
                title == 0 ? "" : context.getString(title),
                content == 0 ? "" : context.getString(content),
                subContent == 0 ? "" : context.getString(subContent),
                confirmText == 0 ? "" : context.getString(confirmText),
                cancelText == 0 ? "" : context.getString(cancelText),
                true, isConfirmRed);
    }

    /**
     * No sub content, show attempted now, and false for the confirm highlight.
     */
    public static General2Dialog createGeneral2Dialog(Context context,
                                                      DialogInterface.OnClickListener confirmListener,
                                                      DialogInterface.OnClickListener cancelListener,
                                                      String title, String content,
                                                      String confirmText, String cancelText) {
        return createGeneral2DialogFull(context, confirmListener, cancelListener,
                title, content, "", confirmText, cancelText, true, false);
    }

    /**
     * Like createGeneral2Dialog but with a sub content line.
     */
    public static General2Dialog createGeneral2DialogWithTwoButtons(Context context,
                                                                    DialogInterface.OnClickListener confirmListener,
                                                                    DialogInterface.OnClickListener cancelListener,
                                                                    String title, String content, String subcontent,
                                                                    String confirmText, String cancelText) {
        return createGeneral2DialogFull(context, confirmListener, cancelListener,
                title, content, subcontent, confirmText, cancelText, true, false);
    }

    /**
     * cancelable only decides whether show() is tried now; it is never passed to setCancelable.
     * The dialog is returned either way, so a caller passing false can show it later.
     */
    public static General2Dialog createGeneral2DialogFull(Context context,
                                                          DialogInterface.OnClickListener confirmListener,
                                                          DialogInterface.OnClickListener cancelListener,
                                                          String title, String content, String subcontent,
                                                          String confirmText, String cancelText,
                                                          boolean cancelable, boolean isConfirmRed) {

        General2Dialog dialog = new General2Dialog(context);

        dialog.setContent(content);
        dialog.setSubContent(subcontent);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setConfirmHighlight(isConfirmRed);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        if (cancelable) {
            try {
                if (context instanceof Activity && context != null &&
                        !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dialog;
    }


    /**
     * Same setup as createGeneral2DialogFull plus a colour for setTextColor and a
     * General2Dialog.Orientation. Both are applied before the show step.
     */
    public static General2Dialog createOrientedGeneral2Dialog(Context context,
                                                              DialogInterface.OnClickListener confirmListener,
                                                              DialogInterface.OnClickListener cancelListener,
                                                              String title, String content, String subcontent,
                                                              String confirmText, String cancelText,
                                                              boolean cancelable, boolean isConfirmRed,
                                                              int subTextColor,
                                                              General2Dialog.Orientation orientation) {

        General2Dialog dialog = new General2Dialog(context);

        dialog.setContent(content);
        dialog.setSubContent(subcontent);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setConfirmHighlight(isConfirmRed);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);
        dialog.setTextColor(subTextColor);
        dialog.setOrientation(orientation);
        if (cancelable) {
            try {
                if (context instanceof Activity && context != null &&
                        !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dialog;
    }

    /**
     * Delegates to createStyledGeneral2Dialog, passing index as the style for the General2Dialog
     * constructor and always highlighting the sub content.
     */
    public static General2Dialog createIndexedGeneral2Dialog(Context context,
                                                             DialogInterface.OnClickListener confirmListener,
                                                             DialogInterface.OnClickListener cancelListener,
                                                             String content, String subcontent,
                                                             String confirmText, String cancelText,
                                                             boolean cancelable, int index, boolean isConfirmRed) {

        return createStyledGeneral2Dialog(context, confirmListener, cancelListener,
                content, subcontent, confirmText, cancelText, cancelable, index, isConfirmRed, true);

    }

    /**
     * style goes to the two-argument General2Dialog constructor, and every other option is applied
     * through setters afterwards. The show step uses the same Activity guard as the other
     * builders.
     */
    public static General2Dialog createStyledGeneral2Dialog(Context context,
                                                            DialogInterface.OnClickListener confirmListener,
                                                            DialogInterface.OnClickListener cancelListener,
                                                            String content, String subcontent,
                                                            String confirmText, String cancelText,
                                                            boolean cancelable, int style,
                                                            boolean isConfirmRed, boolean subContentRed) {
        General2Dialog dialog = new General2Dialog(context, style);

        dialog.setContent(content);
        dialog.setSubContent(subcontent);
        dialog.setConfirmText(confirmText);
        dialog.setConfirmHighlight(isConfirmRed);

        dialog.setSubContentHighlight(subContentRed);

        dialog.setCancelText(cancelText);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        if (cancelable) {
            try {
                if (context instanceof Activity && context != null &&
                        !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dialog;
    }

    /**
     * Default-style General2Dialog whose sub-content highlight comes from subContentRed; as
     * elsewhere, cancelable only controls the immediate show.
     */
    public static General2Dialog createGeneral2DialogWithCheck(Context context,
                                                               DialogInterface.OnClickListener confirmListener,
                                                               DialogInterface.OnClickListener cancelListener,
                                                               String content, String subcontent, boolean subContentRed,
                                                               String confirmText, String cancelText,
                                                               boolean cancelable, boolean isConfirmRed) {

        General2Dialog dialog = new General2Dialog(context);

        dialog.setContent(content);
        dialog.setSubContent(subcontent);
        dialog.setSubContentHighlight(subContentRed);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setConfirmHighlight(isConfirmRed);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        if (cancelable) {
            try {
                if (context instanceof Activity && context != null &&
                        !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dialog;
    }

    /**
     * One-action dialog: only content, sub content, confirm text and confirm listener are set. No
     * cancel text or listener is set, and cancelable again controls only whether show() is tried
     * now.
     */
    public static General3Dialog createGeneral3Dialog(Context context,
                                                      DialogInterface.OnClickListener confirmListener,
                                                      String content, String subcontent,
                                                      String confirmText, boolean cancelable) {

        General3Dialog dialog = new General3Dialog(context);
        dialog.setContent(content);
        dialog.setSubContent(subcontent);
        dialog.setConfirmText(confirmText);

        dialog.setConfirmListener(confirmListener);

        if (cancelable) {
            try {
                if (context instanceof Activity && context != null &&
                        !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dialog;
    }




    /** A one-button tip, shown at once. */
    public static GeneralDialog showTipDialog(Context context, DialogInterface.OnClickListener confirmListener,
                                              String title, String content, String confirmText,
                                              boolean cancelable) {
        // showImmediately false lets setCancelable run before the dialog is shown. The null cancel
        // text skips setCancelText, and no cancel listener is attached.
        GeneralDialog dialog = createGeneralDialogFull(context, confirmListener, null, title, content,
                confirmText, null, false, null);
        dialog.setCancelable(cancelable);
        try {
            // instanceof is false for a null context, so a null context is never shown here.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
