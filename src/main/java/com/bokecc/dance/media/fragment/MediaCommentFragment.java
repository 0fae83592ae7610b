/*
 * Shows the comment list of one video and keeps its comment count in step with the comment input.
 * onViewCreated reads the video model from the arguments and builds the holder before the
 * recycler, because adapter listeners forward to commentHolder. It then loads the first page.
 * loadComments pages through the server list using the recycler's page number and endid cursor.
 * Pull-down, reload and onBottom all go through that same loader. Adding or deleting a comment
 * changes the model's comment_total string, which is then pushed to the callback and to the holder
 * placeholder. Unbinding nulls the bound views, so late responses check for that first.
 */
package com.bokecc.dance.media.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.media.adapter.MediaCommentAdapter;
import com.bokecc.dance.media.interfaces.CommentCallbacks;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.media.holders.MediaCommentHolder;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.CommentModel;

import java.util.ArrayList;

/**
 * @ClassName MediaCommentFragment
 * @Description 评论
 */
public class MediaCommentFragment extends BaseFragment {
    /**
     * Set in onCreateView and released in onDestroyView; unbinding nulls the bound view fields,
     * which is why the async callbacks below check recyclerMediaComment for null.
     */
    private Unbinder unbinder;

    //评论列表
    @BindView(R.id.recycler_media_comment)
    TDRecyclerView recyclerMediaComment;
    /**
     * Created in setupRecycler. Every list change below, including the empty-state switch, goes
     * through this adapter.
     */
    private MediaCommentAdapter commentAdapter;

    @BindView(com.ixdatia.fitness.R.id.srl_container)
    SmartPullableLayout srlContainer;

    //评论
    private MediaCommentHolder commentHolder;
    //无评论
    @BindView(R.id.ll_nocomment)
    LinearLayout llNoComment;
    //请求失败暂无评论
    private boolean loadFailed;
    private final static String TAG = "MediaCommentFragment";

    /**
     * Comes from newInstance or, when that is null, from the host activity in onViewCreated. Most
     * uses below call it without a null check, so it must be set by then.
     */
    private VideoPageView callback;
    /**
     * Handed to the adapter at construction and changed in place when comments are added or
     * removed; its comment_total string is the count shown to the user.
     */
    private TDVideoModel videoModel;

    /**
     * The model travels in the arguments Bundle, but the callback is only a field. A fragment the
     * system recreates from its arguments therefore starts with a null callback, and onViewCreated
     * then takes the host activity when it implements VideoPageView.
     */
    public static MediaCommentFragment newInstance(TDVideoModel model, VideoPageView callback) {
        MediaCommentFragment fragment = new MediaCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoinfo", model);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        StatUtils.countEvent(this.getHostActivity(), "event_video_comment");
    }

    /**
     * Restarts paging from the top: it scrolls to position 0, resets the recycler's paging state
     * so loadComments requests the first page, and asks the callback to refetch video info. The
     * isAdded guard skips all of this while the fragment is detached.
     */
    public void reload() {
        if (isAdded()) {
            recyclerMediaComment.scrollToPosition(0);
            loadFailed = false;
            recyclerMediaComment.reset();
            loadComments();
            if (callback != null) {
                callback.getVideoInfo();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_comment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry the model under videoinfo, because setupHolder and loadComments
        // read it right after this.
        videoModel = (TDVideoModel) getArguments().getSerializable("videoinfo");
        if (callback == null && getHostActivity() instanceof VideoPageView) {
            callback = (VideoPageView) getHostActivity();
        }
        // Order matters: the adapter listeners call commentHolder, and loadComments needs the
        // adapter that setupRecycler creates.
        setupHolder(view);
        setupRecycler();
        loadComments();
    }

    private void setupHolder(View view) {
        commentHolder = new MediaCommentHolder(callback, view);
        commentHolder.setCommentType(TextFormatUtils.parseIntSafe(videoModel.getUid()));
        commentHolder.setVideo(this.videoModel);
        commentHolder.setLogInfo(callback.getLogNewParam());
        commentHolder.setCommentListener(new CommentCallbacks.OnCommentAddListener() {
            @Override
            public void onCommentAdded(Comment addedComment, boolean needScrool) {
                hideEmptyState();
                // Both branches prepend the new comment at the top; needScrool only adds the
                // scroll to position 0 so the comment is visible.
                if (needScrool) {
                    commentAdapter.prependItem(addedComment);
                    recyclerMediaComment.scrollToPosition(0);
                } else {
                    commentAdapter.prependItem(addedComment);
                }
                commentAdapter.notifyDataSetChanged();
                // The count is kept as a string, so "12" is parsed to 12, incremented and stored
                // back as "13". That value then feeds the callback and the input placeholder.
                videoModel.setComment_total(TextFormatUtils.parseIntSafe(videoModel.getComment_total()) + 1 + "");
                callback.setCommentNum(TextFormatUtils.parseIntSafe(videoModel.getComment_total()));
                commentHolder.setPlaceholder(videoModel.getComment_total());
            }
        });
        commentHolder.setPraiseListener(new CommentCallbacks.OnPositionListener() {
            @Override
            public void onPosition(int position) {
                commentAdapter.refreshItem(position);
            }
        });
        commentHolder.setPlaceholder(videoModel.getComment_total());
    }

    /**
     * Call only after onViewCreated, since commentHolder and callback are dereferenced without
     * null checks.
     */
    public void updateVideoInfo(TDVideoModel video) {
        videoModel = video;
        callback.setCommentNum(TextFormatUtils.parseIntSafe(videoModel.getComment_total()));
        commentHolder.setPlaceholder(videoModel.getComment_total());
    }

    private void setupRecycler() {
        final LinearLayoutManager manager = new LinearLayoutManager(getHostActivity());
        recyclerMediaComment.setLayoutManager(manager);
        // With no item animator, refreshItem and notifyDataSetChanged redraw rows without the
        // default change animation.
        recyclerMediaComment.setItemAnimator(null);

        commentAdapter = new MediaCommentAdapter(getHostActivity(), videoModel);
        commentAdapter.setListener(new MediaCommentAdapter.CommentActionListener() {
            @Override
            public void onZanClick(Comment item, int position, LottieAnimationView animateView) {
                if (commentHolder != null) {
                    commentHolder.praiseComment(item, position, animateView);
                }
            }

            @Override
            public void onRefresh() {

                // Decrements only while the count is positive: "1" becomes "0" and the empty state
                // is shown, while "0" stays "0" instead of going negative.
                if (TextFormatUtils.parseIntSafe(videoModel.getComment_total()) > 0) {
                    videoModel.setComment_total(TextFormatUtils.parseIntSafe(videoModel.getComment_total()) - 1 + "");
                }
                commentHolder.setPlaceholder(videoModel.getComment_total());
                callback.setCommentNum(TextFormatUtils.parseIntSafe(videoModel.getComment_total()));
                if (TextFormatUtils.parseIntSafe(videoModel.getComment_total()) == 0) {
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
        recyclerMediaComment.addOnScrollListener(new OnRcvScrollListener(srlContainer) {
            @Override
            public void onBottom() {
                super.onBottom();
                // These checks stop a request after the views are unbound, a second request while
                // one is in flight, and requests past the last page.
                if (recyclerMediaComment == null) {
                    return;
                }
                if (recyclerMediaComment.isLoading()) {
                    return;
                }
                if (!recyclerMediaComment.hasMore()) {
                    return;
                }
                loadComments();
            }
        });

        // More pages come only from onBottom. Pull-down resets paging to page one and also
        // refetches video info.
        srlContainer.setPullUpEnabled(false);
        srlContainer.setOnPullListener(new SmartPullableLayout.OnPullListener() {
            @Override
            public void onPullDown() {
                recyclerMediaComment.reset();
                loadComments();
                callback.getVideoInfo();
            }

            @Override
            public void onPullUp() {

            }
        });

    }

    private void loadComments() {
        // Marked as loading before the request so that onBottom starts no second one; both
        // callbacks clear the flag. The page and endid come from the recycler's paging state,
        // which reset clears and appendComments and nextPage advance.
        recyclerMediaComment.setLoading(true);
        ApiRequestHelper.getInstance().requestWithCallback(
                null,
                ApiRequestHelper.getBasicService2().
                        getComments(
                                Integer.toString(recyclerMediaComment.getPage()),
                                videoModel.getVid(),
                                recyclerMediaComment.getEndid(),
                                videoModel.getTeach()
                        )
                , new SimpleResponseCallback<ArrayList<CommentModel>>() {
                    @Override
                    public void onSuccess(ArrayList<CommentModel> model, ResponseCallback.ResponseInfo info) throws Exception {
                        // A null view field means onDestroyView has already unbound the views, so
                        // a late response is dropped.
                        if (recyclerMediaComment == null) {
                            return;
                        }
                        recyclerMediaComment.setLoading(false);
                        srlContainer.stopPullBehavior();
                        // An empty first page clears old items and shows the empty state, while an
                        // empty later page leaves the list as it is. In both cases paging stops.
                        if (model == null || model.isEmpty()) {
                            if (recyclerMediaComment.getPage() == 1) {
                                commentAdapter.items.clear();
                                showEmptyState();
                            }
                            recyclerMediaComment.setHasMore(false);
                            return;
                        } else {
                            hideEmptyState();
                            if (recyclerMediaComment.getPage() == 1) {
                                commentAdapter.items.clear();
                            }
                        }
                        // Items are appended before nextPage so that the following request uses
                        // both the advanced page and the new endid.
                        appendComments(model, info);
                        recyclerMediaComment.nextPage();
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                        if (recyclerMediaComment == null) {
                            return;
                        }
                        // A first-page failure only records loadFailed, while later pages show the
                        // server message as a toast. Paging stops in both cases until a reset.
                        if (recyclerMediaComment.getPage() == 1) {
                            loadFailed = true;
                        } else {
                            ToastUtil.getInstance().showToast5(message);
                        }
                        srlContainer.stopPullBehavior();
                        recyclerMediaComment.setLoading(false);
                        recyclerMediaComment.setHasMore(false);
                    }
                });
    }

    //显示空状态页
    private void showEmptyState() {
        commentAdapter.showEmptyComments();
    }

    //显示评论列表
    private void hideEmptyState() {
        commentAdapter.restoreComments();
    }


    /**
     * Converts each server model to a Comment and records the cid of the last one as endid, the
     * cursor for the next request. An empty or null list appends nothing and keeps the previous
     * endid.
     */
    private void appendComments(ArrayList<CommentModel> commentModels, ResponseCallback.ResponseInfo responseInfo) {
        ArrayList<Comment> comments = new ArrayList<Comment>();
        if (commentModels != null && !commentModels.isEmpty()) {
            for (CommentModel commentModel : commentModels) {
                Comment comment = Comment.convertComment(commentModel);
                comments.add(comment);

            }
            Comment endComment = comments.get(comments.size() - 1);
            String endid = endComment.cid;
            recyclerMediaComment.setEndid(endid);
        }
        commentAdapter.appendItems(comments);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws IllegalStateException when the bindings were already cleared, and the
        // catch keeps that from escaping onDestroyView.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 230 is handled, by passing the result Intent to the holder;
        // commentHolder must already exist, so this relies on the view having been created.
        switch (requestCode) {
            case 230:
                commentHolder.onAtUsersResult(data);
                break;
        }
    }

}
