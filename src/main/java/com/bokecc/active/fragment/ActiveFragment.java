package com.bokecc.active.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.active.adapter.ActiveTinyVideoAdapter;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.VideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * The short videos of one theme activity (active.pid), two columns, paged, with a button that
 * records a short video for it. The host sets the public fields before the view is created.
 */
public class ActiveFragment extends BaseFragment {

    public static ActiveFragment newInstance() {
        return new ActiveFragment();
    }

    public ActiveModel.Active active;
    public TinyMp3ItemModel tinyMp3Model;
    public String fromPage;
    public String fromId;
    public String referer;

    private static final String THEME_VIDEO_API = "choice_theme";

    private ActiveTinyVideoAdapter<TDVideoModel> adapter;
    private LinearLayout emptyView;
    private final List<TDVideoModel> videos = new ArrayList<>();
    private boolean loading;
    private boolean noMoreData;
    private int page = 1;
    private String endId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_example, container, false);
        TextView title = view.findViewById(R.id.title);
        TextView back = view.findViewById(R.id.tv_back);
        view.findViewById(R.id.ivback).setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        title.setVisibility(View.VISIBLE);
        if (active != null && !TextUtils.isEmpty(active.name)) {
            title.setText(active.name);
        }
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.ll_empty_view);
        emptyView.setOnClickListener(v -> record());
        View recordButton = view.findViewById(R.id.tv_paishe);
        recordButton.setOnClickListener(v -> {
            record();
            ScreenUtils2.disableViewTemporarily(v);
        });

        RecyclerView recyclerView = view.findViewById(R.id.rcv_attention);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ActiveTinyVideoAdapter<>(getActivity());
        adapter.setActivityId(active == null ? null : active.pid);
        adapter.setSource(fromPage, fromId);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (!loading && !noMoreData) {
                    requestVideos(false);
                }
            }
        });
        requestVideos(true);
        return view;
    }

    @Override
    protected void lazyLoad() {
    }

    /** Opens the short-video recorder for this activity. */
    private void record() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!AppUtils2.isTinyVideoSupported()) {
            ToastUtil.getInstance().showToastSafe(activity, "当前设备不支持拍小视频");
            return;
        }
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("type", "tinyvideo");
        if (active != null) {
            requestMap.put("activeid", active.pid);
        }
        if (tinyMp3Model != null && !TextUtils.isEmpty(tinyMp3Model.getId())) {
            requestMap.put("mp3id", tinyMp3Model.getId());
        }
        IntentUtils.openVideoRecord(activity, requestMap);
    }

    private void requestVideos(final boolean refresh) {
        if (refresh) {
            page = 1;
            endId = "";
            noMoreData = false;
        }
        loading = true;
        String pid = active == null ? "" : active.pid;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .getMp3LiteVideo(THEME_VIDEO_API, "", pid, page, "3", endId)
                .enqueue(new CommonCallBack<List<VideoModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> model) {
                        loading = false;
                        if (refresh) {
                            videos.clear();
                        }
                        List<VideoModel> list = model == null ? null : model.getDatas();
                        if (list != null && !list.isEmpty()) {
                            for (VideoModel video : list) {
                                videos.add(TDVideoModel.convertFromNet(video));
                            }
                            noMoreData = list.size() < model.getPagesize();
                            page++;
                            endId = model.getEndid();
                        } else {
                            noMoreData = true;
                        }
                        emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setItems(videos);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        loading = false;
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable t) {
                        loading = false;
                        if (isAdded()) {
                            ToastUtil.getInstance().showToastSafe(getActivity(), getString(R.string.load_fail));
                        }
                    }
                });
    }
}
