/*
 * Runs a bottom-sheet dialog fragment that opens fully expanded with a transparent style and
 * closes when swiped hidden. onCreateDialog builds the sheet dialog. onStart then configures the
 * dialog's built-in behavior and adds a callback that dismisses on the hidden state. If the
 * fragment comes up with no dialog, onActivityCreated instead finishes the hosting
 * FragmentActivity.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    private static final String TAG = BottomSheetFragment.class.getSimpleName();

    /**
     * Set in onStart from the sheet view's layout params; stays null when no dialog or sheet view
     * exists.
     */
    private BottomSheetBehavior mBehavior;

    private int mBottomSheetState = 0;

    public BottomSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // BottomSheetFragment 设置为非 dialog，回收后直接销毁父类 activity
        if (getDialog() == null) {
            // Switched off before super.onActivityCreated so the base class handles the fragment
            // as a plain one rather than looking for a dialog to attach its view to.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null) {
            Context activityContext = getContext();
            // Unwraps ContextWrapper layers until a FragmentActivity is reached or the chain ends;
            // a null context fails the instanceof tests and goes straight to the else branch.
            while (activityContext instanceof ContextWrapper) {
                if (activityContext instanceof FragmentActivity) {
                    break;
                }
                // 调用 getBaseContext 去获取最根的 Activity
                activityContext = ((ContextWrapper) activityContext).getBaseContext();
            }
            // Finishing the host activity closes the whole screen instead of leaving a dialog-less
            // fragment in it.
            if (activityContext instanceof FragmentActivity) {
                ((FragmentActivity) activityContext).finish();
            } else {
                // Reached only when no FragmentActivity sits in the chain, so the fragment stays
                // as a non-dialog fragment.
                setShowsDialog(false);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context, the themed sheet is not built and the base class's dialog is returned
        // instead.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new BottomSheetDialog(getContext(), R.style.TransparentBottomSheetStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure in this setup, such as a dialog that is not a BottomSheetDialog or a sheet
        // without a behavior, is caught and only printed, leaving the sheet as the dialog created
        // it.
        try {
            if (getDialog() == null) {
                return;
            }
            // Keeps the soft keyboard hidden when the sheet opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            // design_bottom_sheet is the sheet container inside the Material dialog; its
            // CoordinatorLayout params carry the BottomSheetBehavior.
            final FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                mBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).getBehavior();
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // A peek height of 0 together with skipCollapsed means a downward swipe from
                // expanded goes straight to hidden instead of stopping at a collapsed strip.
                mBehavior.setPeekHeight(0);
                mBehavior.setSkipCollapsed(true);
                mBehavior.setHideable(true);
                mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        AppLogger.info(TAG, "onStateChanged newState:" + newState);
                        // Dismissing on STATE_HIDDEN ties the swipe-away gesture to closing the
                        // dialog and the fragment.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
