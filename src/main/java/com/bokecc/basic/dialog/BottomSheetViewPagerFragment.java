/*
 * Runs the same bottom-sheet dialog fragment flow as BottomSheetFragment, except that onStart
 * swaps the sheet's behavior for a ViewPagerBottomSheetBehavior before configuring it. The dialog
 * is built in onCreateDialog and configured in onStart once it exists. It is dismissed when the
 * sheet reaches the hidden state. Without a dialog, onActivityCreated finishes the host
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

import com.bokecc.basic.dialog.viewpagerbootomsheet.ViewPagerBottomSheetBehavior;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * @description 配合 ViewPager 使用的 BottomSheetFragment
 */
public class BottomSheetViewPagerFragment extends BottomSheetDialogFragment {

    private static final String TAG = BottomSheetViewPagerFragment.class.getSimpleName();

    private int mBottomSheetState = 0;

    /**
     * Holds the replacement behavior installed in onStart; null until then, or if the sheet view
     * is absent.
     */
    private ViewPagerBottomSheetBehavior<FrameLayout> mBehavior;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // BottomSheetViewPagerFragment 设置为非 dialog，回收后直接销毁父类 activity
        if (getDialog() == null) {
            // Switched off before super.onActivityCreated so the base class treats the fragment as
            // a plain one when no dialog exists.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null) {
            Context activityContext = getContext();
            // Walks base contexts until a FragmentActivity or a non-wrapper ends the chain; a null
            // context skips the loop and lands in the else branch.
            while (activityContext instanceof ContextWrapper) {
                if (activityContext instanceof FragmentActivity) {
                    break;
                }
                // 调用 getBaseContext 去获取最根的 Activity
                activityContext = ((ContextWrapper) activityContext).getBaseContext();
            }
            // Closes the host screen rather than showing this fragment without its dialog.
            if (activityContext instanceof FragmentActivity) {
                ((FragmentActivity) activityContext).finish();
            } else {
                setShowsDialog(false);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no context, the base dialog is returned instead of the transparent-styled sheet.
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
        // Failures such as a dialog that is not a BottomSheetDialog, or a failed cast when the
        // behavior is read back, are printed and swallowed, leaving the sheet as the dialog set it
        // up.
        try {
            if (getDialog() == null) {
                return;
            }
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            final FrameLayout bottomSheet = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                // Setting a new behavior on the sheet's layout params replaces the one the dialog
                // attached, so the settings and callback below apply only to the new behavior.
                params.setBehavior(new ViewPagerBottomSheetBehavior<>());
                // Read back from the params rather than kept from the constructor call; the
                // unchecked cast matches the instance just set.
                mBehavior = (ViewPagerBottomSheetBehavior<FrameLayout>) params.getBehavior();
                // 3: expanded
                mBehavior.setState(3);
                // With peek height 0, hideable and skipCollapsed, a downward swipe from expanded
                // ends in the hidden state, which the callback turns into a dismiss.
                mBehavior.setPeekHeight(0);
                mBehavior.setHideable(true);
                mBehavior.setSkipCollapsed(true);
                mBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        AppLogger.info(TAG, "onStateChanged newState:" + newState);
                        // 5: hidden
                        if (newState == 5) {
                            // Dismisses the dialog once the replacement behavior reports hidden,
                            // for example after a downward swipe.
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
