/*
 * Shows a non-cancelable single-choice list of ActiveModel.Active items, where each item's
 * seletetype field (1 means chosen, 0 not) is the selection state shared by the dialog and its
 * adapter. The constructor takes the flagged item as the original choice. Row taps and checkbox
 * taps both rewrite the flags on the shared list and redraw it. Confirm reports the current
 * choice. Cancel restores the original flags before reporting. A position of -1 means nothing is
 * chosen.
 */
package com.bokecc.basic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ActiveModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CheckBoxDialog extends AlertDialog {
    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;
    @BindView(R.id.btnCancel)
    TextView mBtnCancel;
    @BindView(R.id.btnConfirm)
    TextView mBtnConfirm;
    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    @BindView(R.id.listview)
    ListView mListview;

    /**
     * Both listeners are optional, and each is only called after the dialog has been dismissed.
     */
    private PositionListener mCancelListener;
    private PositionListener mConfirmListener;

    /**
     * Holds the caller's list as given and passes the same object to the adapter, so flag changes
     * made here are visible to the caller.
     */
    private ArrayList<ActiveModel.Active> mList;

    private Context mContext;
    /**
     * Current choice, updated on every tap: -1 when nothing is chosen, otherwise the index of the
     * only item flagged 1.
     */
    private int mCurrPosition = -1;
    /**
     * Original choice from construction, used by cancel to restore the list.
     */
    private int mOldPosition = -1;
    private MyAdapter mAdapter;

    public CheckBoxDialog(@NonNull Context context, ArrayList<ActiveModel.Active> list) {
        super(context, R.style.NewDialog);

        this.mContext = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.mList = list;

        // Scans the whole list, so if several items are flagged the last one wins: flags [1,0,1]
        // give mOldPosition 2. With no flagged item it stays -1.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).seletetype == 1) {
                mOldPosition = i;
            }
        }
        mCurrPosition = mOldPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and bound before initViews, because initViews dereferences the
        // bound buttons and list.
        setContentView(R.layout.checkbox_dialog);
        ButterKnife.bind(this);
        initViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    private void initViews() {
        // Confirm passes mCurrPosition as it stands, which may be -1 if the user cleared the
        // choice.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                dismiss();
                if (mConfirmListener != null)
                    mConfirmListener.onPositionSelected(mCurrPosition);

            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                dismiss();
                // The rollback always runs, whether or not a cancel listener is set.
                // Clears every flag and then re-flags only the original item, so the list
                // shows a single choice again.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).seletetype = 0;
                }

                if (mOldPosition != -1) {
                    mList.get(mOldPosition).seletetype = 1;
                }
                // Resetting the current choice keeps a later confirm on this same dialog
                // consistent with the restored flags.
                mCurrPosition = mOldPosition;

                if (mCancelListener != null) {
                    mCancelListener.onPositionSelected(mOldPosition);
                }
            }
        });


        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                AppLogger.d("Xlong", "onItemClick: ----- " + position);

                // Clears every flag first, so at most one item stays chosen. Tapping the chosen
                // row unchosen it: with current 2, tapping 2 gives -1. Tapping another row moves
                // the choice: tapping 3 flags item 3 and sets current to 3.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).seletetype = 0;
                }

                if (mCurrPosition == position) {
                    mList.get(position).seletetype = 0;
                    mCurrPosition = -1;
                } else {
                    mList.get(position).seletetype = 1;
                    mCurrPosition = position;
                }

                // Flags are plain fields, so the list only shows the change after this redraw.
                mAdapter.notifyDataSetChanged();

            }
        });
        // The adapter is built over the same mList, so getView reads the flags that the click
        // handlers just wrote.
        mAdapter = new MyAdapter(mContext, mList);
        mListview.setAdapter(mAdapter);
    }

    public void setCancelListener(PositionListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    public void setConfirmListener(PositionListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    public interface PositionListener {
        void onPositionSelected(int position);
    }

    /**
     * Puts the given view inside mContentLayout instead of replacing the whole dialog; a null view
     * is ignored. mContentLayout is only set once onCreate has bound the views, so calling this
     * earlier dereferences null.
     */
    @Override
    public void setContentView(View view) {
        if (view != null) {
            mContentLayout.removeAllViews();
            mContentLayout.addView(view);
        }
    }

    /**
     * mTvTitle is bound in onCreate, so this only works once the dialog has been created.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Inner class, so it reads and writes the dialog's mCurrPosition and uses its layout inflater
     * and context.
     */
    class MyAdapter extends BaseAdapter {
        ArrayList<ActiveModel.Active> mList;
        Context mContext;

        public MyAdapter(Context context, ArrayList<ActiveModel.Active> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return getActive(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        public ActiveModel.Active getActive(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row's holder from its tag and only inflates and binds when no row
            // is given.
            ViewHolder vh;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_active, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            ActiveModel.Active active = getActive(position);

            // Both branches set all four of checkbox, background, colour and bold, because a
            // recycled row keeps whatever styling its last item had.
            if (active.seletetype == 1) {
                vh.mCheckbox.setChecked(true);

                vh.mLlActiveItem.setBackgroundColor(CheckBoxDialog.this.mContext.getResources().getColor(R.color.c_1aff9800));
                vh.mItemName.setTextColor(CheckBoxDialog.this.mContext.getResources().getColor(R.color.c_ff9800));
                vh.mItemName.getPaint().setFakeBoldText(true);
            } else {
                vh.mLlActiveItem.setBackgroundColor(CheckBoxDialog.this.mContext.getResources().getColor(R.color.transparent));
                vh.mItemName.setTextColor(CheckBoxDialog.this.mContext.getResources().getColor(R.color.c_333333));
                vh.mItemName.getPaint().setFakeBoldText(false);
                vh.mCheckbox.setChecked(false);
            }

            // A null or empty name writes an empty string, so a recycled row never shows the
            // previous item's name.
            if (!TextUtils.isEmpty(active.name)) {
                vh.mItemName.setText(active.name);
            } else {
                vh.mItemName.setText("");
            }

            // A fresh listener is set on every bind so it captures this row's position. It applies
            // the same toggle as the row click, writing the dialog's mCurrPosition.
            vh.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    AppLogger.d("Xlong", "mCheckbox   --  onClick: " + position);
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).seletetype = 0;
                    }

                    if (mCurrPosition == position) {
                        mList.get(position).seletetype = 0;
                        mCurrPosition = -1;
                    } else {
                        mList.get(position).seletetype = 1;
                        mCurrPosition = position;
                    }

                    // Redraws every row so the previously chosen row loses its checked styling.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Holds the three views of one row; binding happens in its constructor from the inflated
         * row view.
         */
        class ViewHolder {
            @BindView(R.id.item_name)
            TextView mItemName;
            @BindView(R.id.checkbox)
            CheckBox mCheckbox;
            @BindView(R.id.ll_active_item)
            LinearLayout mLlActiveItem;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }
}
