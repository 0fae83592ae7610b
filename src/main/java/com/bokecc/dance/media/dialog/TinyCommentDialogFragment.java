/*
 * Shows a bottom sheet listing a video's comments with paging, a comment input handled by a
 * MediaCommentHolder, and a header with the comment count. onViewCreated reads the video from the
 * arguments, wires the holder to the page's VideoPageView, builds the list adapter and requests
 * the first page. Adding or removing a comment adjusts the video's comment_total string and pushes
 * the new count to the holder placeholder, the page view and the header. Paging state (page, end
 * id, loading, has-more) lives on the recycler and is advanced by each response.
 */
package com.bokecc.dance.media.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.dialog.BottomSheetFragment;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.media.adapter.MediaCommentAdapter;
import com.bokecc.dance.media.interfaces.CommentCallbacks;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.media.holders.MediaCommentHolder;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.BoldTextView;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.CommentModel;

import java.util.ArrayList;

public class TinyCommentDialogFragment extends BottomSheetFragment {
    private TDVideoModel video;
    private MediaCommentAdapter commentAdapter;
    @BindView(R.id.recycler_tiny_comment)
    TDRecyclerView recyclerMediaComment;
    @BindView(R.id.v_comment_topline)
    View vCommentTopline;
    /**
     * Set only through the setter, not the arguments bundle. When it is null, setupHolder logs and
     * dismisses the dialog.
     */
    private VideoPageView playerView;
    private MediaCommentHolder commentHolder;
    @BindView(R.id.tv_tiny_comment_num)
    BoldTextView tvTinyCommentNum;
    @BindView(R.id.iv_tiny_comment_close)
    ImageView ivTinyCommentClose;

    public void setPlayerView(VideoPageView playerView) {
        this.playerView = playerView;
    }

    private Unbinder unbinder;
    private static final String TAG = "TinyCommentDialogFragment";

    /**
     * The video goes into the arguments under "videoinfo" and is read back in onViewCreated; the
     * page view is set directly on the instance.
     */
    public static TinyCommentDialogFragment newInstance(TDVideoModel tdVideoModel, VideoPageView videoPageView) {
        TinyCommentDialogFragment pushDialogFragment = new TinyCommentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoinfo", tdVideoModel);
        pushDialogFragment.setArguments(bundle);
        pushDialogFragment.setPlayerView(videoPageView);
        return pushDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.view_tiny_comment,container,false);
        unbinder = ButterKnife.bind(this, view);
        // Forces the sheet to full width and a fixed height of 445dp.
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtils2.dpToPx(445.0f));
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        video = (TDVideoModel) getArguments().getSerializable("videoinfo");
        // setupHolder runs before setupRecycler, but its listeners touch commentAdapter only when
        // fired, after setupRecycler has created it.
        setupHolder(view);
        setupRecycler();
        loadComments();
    }
    private void setupHolder(View view) {
        if (playerView == null) {
            AppLogger.debug(TAG, "mMediaCommon is null");
            dismiss();
            return;
        }
        commentHolder = new MediaCommentHolder(playerView, view);
        // The comment type is the video's uid parsed with parseIntSafe.
        commentHolder.setCommentType(TextFormatUtils.parseIntSafe(video.getUid()));
        commentHolder.setVideo(video);
        commentHolder.setLogInfo(playerView.getLogNewParam());
        commentHolder.setCommentListener(new CommentCallbacks.OnCommentAddListener() {
            @Override
            public void onCommentAdded(Comment comment, boolean auto) {
                hideEmptyState();
                // Both paths put the new comment first; an automatic add also scrolls to the top
                // to show it.
                if (auto) {
                    commentAdapter.prependItem(comment);
                    recyclerMediaComment.scrollToPosition(0);
                } else {
                    commentAdapter.prependItem(comment);
                }
                commentAdapter.notifyDataSetChanged();
                // The count is kept as a string. For example, "12" is parsed to 12 and stored as
                // "13", then sent to the page view, the placeholder and the header as "13条评论".
                video.setComment_total((TextFormatUtils.parseIntSafe(video.getComment_total()) + 1) + "");
                playerView.setCommentNum(TextFormatUtils.parseIntSafe(video.getComment_total()));
                commentHolder.setPlaceholder(video.getComment_total());
                tvTinyCommentNum.setText(video.getComment_total()+"条评论");
            }
        });
        commentHolder.setPraiseListener(new CommentCallbacks.OnPositionListener() {
            @Override
            public void onPosition(int adapterPosition) {
                // Redraws only the praised row.
                commentAdapter.refreshItem(adapterPosition);
            }
        });
        commentHolder.setClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                recyclerMediaComment.scrollToPosition(0);
            }
        });
        // Sets the initial placeholder and header from the count delivered with the video.
        commentHolder.setPlaceholder(video.getComment_total());
        tvTinyCommentNum.setText(video.getComment_total()+"条评论");
    }
    /**
     * 评论列表
     */
    private void setupRecycler() {
        vCommentTopline.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerMediaComment.setLayoutManager(linearLayoutManager);
        // With the item animator removed, prepends and refreshes redraw without animation.
        recyclerMediaComment.setItemAnimator(null);
        commentAdapter = new MediaCommentAdapter(getActivity(), video);
        commentAdapter.setListener(new MediaCommentAdapter.CommentActionListener() {
            @Override
            public void onZanClick(Comment comment, int position, LottieAnimationView lottieAnimationView) {
                // The like is counted for statistics and handed to the holder only once the holder
                // exists.
                if (commentHolder != null) {
                    StatUtils.countEvent(getContext(), "sv_playpage_comment_like_click");
                    commentHolder.praiseComment(comment, position, lottieAnimationView);
                }
            }

            @Override
            public void onRefresh() {
                // Decrements the count on removal but never below zero. "1" becomes "0" and shows
                // the empty state, while "0" stays "0".
                if (TextFormatUtils.parseIntSafe(video.getComment_total())>0)video.setComment_total((TextFormatUtils.parseIntSafe(video.getComment_total()) -1)+"");
                commentHolder.setPlaceholder(video.getComment_total());
                playerView.setCommentNum(TextFormatUtils.parseIntSafe(video.getComment_total()));
                if (TextFormatUtils.parseIntSafe(video.getComment_total()) == 0) {
                    showEmptyState();
                }
                tvTinyCommentNum.setText(video.getComment_total()+"条评论");
                if (TextFormatUtils.parseIntSafe(video.getComment_total()) == 0) {
                    showEmptyState();
                }
            }

            @Override
            public void onReport(Comment comment) {
                if (commentHolder != null) {
                    commentHolder.showReplyTo(comment);
                }
            }
        });
        recyclerMediaComment.setAdapter(commentAdapter);

        recyclerMediaComment.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Reaching the bottom loads the next page only when no request is in flight and
                // the last response did not end paging.
                if (recyclerMediaComment.isLoading())
                    return;
                if (recyclerMediaComment.hasMore()) {
                    loadComments();
                }
            }
        });
        ivTinyCommentClose.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
            }
        });
    }
    /**
     * 获取评论列表
     */
    private void loadComments() {
        // Loading is marked first, so further bottom scrolls are ignored until a callback clears
        // the flag.
        recyclerMediaComment.setLoading(true);
        // Asks for the recycler's current page and end id for this video and its teach value; no
        // DisposableManager is passed.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().getComments(Integer.toString(recyclerMediaComment.getPage()), video.getVid(), recyclerMediaComment.getEndid(), video.getTeach()), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object object, ResponseCallback.ResponseInfo info) throws Exception {
                handleComments((ArrayList<CommentModel>) object, info);
            }

            public void handleComments(ArrayList<CommentModel> commentModels, ResponseCallback.ResponseInfo info) throws Exception {
                // The response may arrive after onDestroy, when unbind has set the bound views to
                // null; it is then dropped.
                if (recyclerMediaComment == null) {
                    return;
                }
                recyclerMediaComment.setLoading(false);
                // An empty page ends paging. On page 1 it also clears the list and shows the empty
                // state.
                if (commentModels == null || commentModels.isEmpty()) {
                    if (recyclerMediaComment.getPage() == 1) {
                        commentAdapter.items.clear();
                        showEmptyState();
                    }
                    recyclerMediaComment.setHasMore(false);
                } else {
                    hideEmptyState();
                    // Page 1 replaces what the adapter held and later pages append. The page
                    // number advances only after a non-empty response.
                    if (recyclerMediaComment.getPage() == 1) {
                        commentAdapter.items.clear();
                    }
                    appendComments(commentModels, info);
                    recyclerMediaComment.nextPage();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // The toast is shown even after destroy. Paging stops, so a failed page is not
                // retried by scrolling.
                ToastUtil.getInstance().showToast5(msg);
                if (recyclerMediaComment == null) {
                    return;
                }
                recyclerMediaComment.setLoading(false);
                recyclerMediaComment.setHasMore(false);
            }
        });
    }

    private void showEmptyState() {
        commentAdapter.showEmptyComments();
    }

    private void hideEmptyState() {
        commentAdapter.restoreComments();
    }

    /**
     * Converts each model to a Comment and records the last cid as the end id for the next
     * request; three comments with cids a, b, c set it to c.
     */
    private void appendComments(ArrayList<CommentModel> commentModels, ResponseCallback.ResponseInfo info) {
        ArrayList<Comment> comments = new ArrayList<>();
        if (commentModels != null && !commentModels.isEmpty()) {
            for (CommentModel commentModel : commentModels) {
                comments.add(Comment.convertComment(commentModel));
            }
            //获取评论信息
            String end_id = comments.get(comments.size() - 1).cid;
            recyclerMediaComment.setEndid(end_id);
        }
        commentAdapter.appendItems(comments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields; calling unbind a second time would throw.
        unbinder.unbind();
        AppLogger.info(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 230 are forwarded to commentHolder.onAtUsersResult.
        if (requestCode == 230) {
            commentHolder.onAtUsersResult(data);
        }
    }
}
