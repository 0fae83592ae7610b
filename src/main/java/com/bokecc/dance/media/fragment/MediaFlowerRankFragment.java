/*
 * Shows the paged flower ranking of one video and an empty-state view when the first page has no
 * entries. onCreateView reads vid and videoType from the arguments, sets up the recycler and
 * requests the first page. lazyLoad counts a stat event for videoType 1 and calls reload, which
 * resets paging and loads page one again. Scrolling to the bottom requests the next page. rankList
 * is shared with the adapter: page one clears it, and each page appends to it before the adapter
 * is notified.
 */
package com.bokecc.dance.media.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FlowerRankAdapter;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.FlowerRankModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MediaFlowerRankFragment extends BaseFragment {
    /**
     * Points to the FlowerRankAdapter built in setupRecycler over rankList, so changes to rankList
     * show after notifyDataSetChanged.
     */
    private RecyclerView.Adapter adapter;
    private ArrayList<FlowerRankModel> rankList = new ArrayList<>();

    @BindView(R.id.recPraiseRank)
    TDRecyclerView mRecyclerView;

    @BindView(R.id.ll_media_no_flower)
    LinearLayout llMediaNoFlower;

    private String vid;
    private int videoType;

    public static MediaFlowerRankFragment newInstance(int videoType, String vid) {
        MediaFlowerRankFragment fragment = new MediaFlowerRankFragment();
        Bundle args = new Bundle();
        args.putString("vid", vid);
        args.putInt("videoType", videoType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void lazyLoad() {
        // The stat event is counted only for videoType 1; after that the list restarts from page
        // one through reload.
        if (isAdded()) {
            if (videoType == 1){
                StatUtils.countEvent(getContext(), "sv_playpage_flowerlist_show");
            }
            reload();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_flower_rank, null);
        ButterKnife.bind(this, rootView);

        // The arguments are read here, so vid and videoType stay unset until the view is created.
        vid = getArguments().getString("vid");
        videoType = getArguments().getInt("videoType");

        setupRecycler();
        // The first load starts here. lazyLoad later calls reload.
        loadFlowers();

        return rootView;
    }

    private void setupRecycler() {
        FlowerRankAdapter adapter = new FlowerRankAdapter(getHostActivity(), rankList);
        final LinearLayoutManager manager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(manager);
        this.adapter = adapter;
        mRecyclerView.setAdapter(this.adapter);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Skips the call when paging has ended or a request is running, which avoids
                // loading the same page twice.
                if (!mRecyclerView.hasMore()) {
                    return;
                }
                if (mRecyclerView.isLoading()) {
                    return;
                }
                loadFlowers();
            }
        });
    }

    private void loadFlowers() {
        // Set before the request and cleared in both callbacks. The page number comes from the
        // recycler's paging state.
        mRecyclerView.setLoading(true);
        Observable<BaseModel<List<FlowerRankModel>>> observable = ApiRequestHelper.getBasicService2().sendFlowerListByVid(vid, mRecyclerView.getPage());
        ApiRequestHelper.getInstance().requestWithCallback(this, observable, new SimpleResponseCallback<List<FlowerRankModel>>() {
            @Override
            public void onSuccess(List<FlowerRankModel> model, ResponseCallback.ResponseInfo info) throws Exception {

                // Responses that arrive after the host activity is no longer usable are dropped
                // before any view is touched.
                if (isActivityInvalid(getHostActivity())) {
                    return;
                }
                mRecyclerView.setLoading(false);
                // Only the first page chooses between the list and the no-flower view; for
                // example, an empty page 1 hides the recycler and shows llMediaNoFlower.
                if (mRecyclerView.getPage() == 1) {
                    rankList.clear();
                    if (model.size() == 0) {
                        llMediaNoFlower.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        llMediaNoFlower.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }


                rankList.addAll(model);
                adapter.notifyDataSetChanged();
                // The page advances only when items came back, so the next onBottom asks for the
                // page after the last non-empty one.
                if (model != null && model.size() > 0) {
                    mRecyclerView.nextPage();
                }
                if (model != null) {
                    mRecyclerView.setHasMore(true);
                } else {
                    mRecyclerView.setHasMore(false);
                }
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                if (isActivityInvalid(getHostActivity())) {
                    return;
                }
                // A failure only clears the loading flag. The list, page and hasMore stay as they
                // were, so a later onBottom asks for the same page again.
                mRecyclerView.setLoading(false);
            }
        });
    }

    /**
     * Resets the recycler's paging state before loading, so the request asks for page one and the
     * success path clears rankList.
     */
    public void reload() {
        mRecyclerView.reset();
        loadFlowers();
    }

}
