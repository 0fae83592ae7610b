/*
 * Horizontal strip of online users in a live room, backed by a RecyclerView and an OnlineAdapter
 * created in onFinishInflate. When there are more users than fit, updateOnlineList resizes the
 * list to whole items plus two thirds of one more, then hands the users to the adapter.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.live.adapter.OnlineAdapter;
import com.ixdatia.datasdk.model.OnlineUser;

import java.util.List;

public class OnlineView extends RelativeLayout {

    /**
     * Read only when the adapter is built; later changes reach the adapter through setAnchor.
     */
    private boolean isAnchor = false;

    private RecyclerView mRecyclerView;
    private OnlineAdapter mOnlineAdapter;

    private Context mContext;

    public OnlineView(Context context) {
        super(context);
        mContext = context;
        initUI();
        // Views built in code call onFinishInflate themselves to create the list and its adapter.
        onFinishInflate();
    }

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public OnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initUI();
    }

    private void initUI() {
        inflate(mContext, R.layout.live_layout_online_pannel, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_online);
        //设置滑动方向
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置适配器
        mOnlineAdapter = new OnlineAdapter(mContext, isAnchor);
        mRecyclerView.setAdapter(mOnlineAdapter);
    }


    public void updateOnlineList(List<OnlineUser> list) {
        // A null list leaves the current users and width unchanged.
        if (list == null) {
            return;
        }
        //判断是否需要加宽recyclerview
        LayoutParams params = (LayoutParams) mRecyclerView.getLayoutParams();
        // Each item is taken as 38 dp wide; the sums below use getWidth(), so they assume the view
        // has already been measured.
        int itemSize = CommonUtils.dpToPx(getContext(), 38);
        double realWidth = getWidth() * 1.0d / itemSize;
        int countWidth = getWidth() / itemSize;
        // Fraction of an item left over when the full width is filled with whole items.
        double portion = realWidth - countWidth;
        int showColumn = getWidth() / itemSize;
        // With width 400 px and 114 px items, 3.51 items fit and portion is 0.51, below 0.6, so
        // with more than 3 users the width becomes 2 × 114 + 76 = 304 px. A portion above 0.90
        // keeps 3 whole items plus 76 px; from 0.6 to 0.90 the width is left as it was.
        if (list.size() > showColumn) {
            if (portion < 0.6) {
                showColumn = showColumn - 1;
                params.width = showColumn * itemSize + itemSize / 3 * 2;
            } else if (portion > 0.90) {
                params.width = showColumn * itemSize + itemSize / 3 * 2;
            }
            mRecyclerView.setLayoutParams(params);
        }
        mOnlineAdapter.setUsers(list);
    }

    public void clearOnlineList() {
        mOnlineAdapter.clearUsers();
    }

    /**
     * The adapter is null before onFinishInflate; in that case only the flag is stored, and it is
     * read when the adapter is built.
     */
    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
        if (mOnlineAdapter != null) {
            mOnlineAdapter.setFollowEnabled(isAnchor);
        }
    }

}
