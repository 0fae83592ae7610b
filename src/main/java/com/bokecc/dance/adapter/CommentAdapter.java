package com.bokecc.dance.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;

import java.util.List;

/**
 * The rows under the play page's header: first the related videos (Comment.convertVideo rows,
 * local_item_type 2; item_type 7 among them are ads), then the video's comments. Video rows open
 * the video; comment rows reply on tap and praise through the praise button.
 */
public class CommentAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onVideoClick(TDVideoModel item, String from);
    }

    public interface CommentListener {
        void onZanClick(Comment comment, int position, LottieAnimationView animationView);

        void onCommentCountChanged(int count);

        /** A comment row was tapped: the listener replies to it. */
        void onCommentDeleted(Comment item);

        /** An ad row is dropped from the list. */
        void onCommentRemoved(Comment item);
    }

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_COMMENT = 2;

    private final List<Comment> comments;
    private final LayoutInflater inflater;
    private final Activity activity;
    private final Activity parentActivity;
    private final String teach;
    private int userId;
    private String keyPrefix;
    private boolean fromPlayer;
    private boolean hideVideoContent;
    private int videoCount;
    private int commentTotal;
    private ItemClickListener itemClickListener;
    private CommentListener commentListener;

    /** The list is kept as given, so rows the caller adds show after notifyDataSetChanged. */
    public CommentAdapter(List<Comment> comments, Activity activity, int uid, String keyPrefix,
                          Activity parentActivity, String teach) {
        this.comments = comments;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.userId = uid;
        this.keyPrefix = keyPrefix;
        this.parentActivity = parentActivity;
        this.teach = teach;
    }

    public void setUserId(int uid) {
        this.userId = uid;
    }

    public void setPraiseKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public void setFromPlayer(boolean fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCommentListener(CommentListener listener) {
        this.commentListener = listener;
    }

    /** A web page shows the related videos instead, so their rows stay empty. */
    public void setHideVideoContent(boolean hide) {
        this.hideVideoContent = hide;
        notifyDataSetChanged();
    }

    /** How many related-video rows stand at the head of the list. */
    public void setNewCommentCount(int count) {
        this.videoCount = count;
        notifyDataSetChanged();
    }

    public void setCommentTotal(String total) {
        this.commentTotal = TextFormatUtils.parseIntSafe(total);
        notifyDataSetChanged();
    }

    /** Adds num to the comment total (never below 0) and tells the listener the new total. */
    public void updateCommentCount(int num) {
        commentTotal = Math.max(0, commentTotal + num);
        notifyDataSetChanged();
        if (commentListener != null) {
            commentListener.onCommentCountChanged(commentTotal);
        }
    }

    /** Redraws the praise count of the row at position if it is on screen. */
    public void refreshPraiseView(ListView listView, int position) {
        View row = visibleRow(listView, position);
        if (row != null && row.getTag() instanceof CommentHolder && position < comments.size()) {
            bindPraise((CommentHolder) row.getTag(), comments.get(position));
        }
    }

    /** The ad row at position switched to another ad source: it is drawn again. */
    public void refreshAdItem(ListView listView, int position, int adIndex) {
        View row = visibleRow(listView, position);
        if (row != null) {
            getView(position, row, listView);
        }
    }

    private View visibleRow(ListView listView, int position) {
        if (listView == null) {
            return null;
        }
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Comment c = comments.get(position);
        if (c.item_type == 7) {
            return TYPE_AD;
        }
        return c.local_item_type == 2 ? TYPE_VIDEO : TYPE_COMMENT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = comments.get(position);
        switch (getItemViewType(position)) {
            case TYPE_AD:
                // No ad source delivers a view here, so the row stays empty.
                if (convertView == null) {
                    convertView = new View(activity);
                }
                return convertView;
            case TYPE_VIDEO:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_recommend_feed, parent, false);
                    convertView.setTag(new VideoHolder(convertView));
                }
                bindVideo((VideoHolder) convertView.getTag(), comment, position);
                return convertView;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_comment2, parent, false);
                    convertView.setTag(new CommentHolder(convertView));
                }
                bindComment((CommentHolder) convertView.getTag(), comment, position);
                return convertView;
        }
    }

    private void bindVideo(VideoHolder holder, final Comment comment, final int position) {
        holder.root.setVisibility(hideVideoContent ? View.GONE : View.VISIBLE);
        if (hideVideoContent) {
            return;
        }
        holder.title.setText(comment.title);
        holder.name.setText(comment.name);
        int seconds = TextFormatUtils.parseIntSafe(comment.duration);
        holder.duration.setText(seconds > 0 ? DurationFormatter.formatDuration(seconds * 1000) : "");
        GlideUtils.displayUrl(TextFormatUtils.addApiHost(comment.pic), holder.cover);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onVideoClick(toVideo(comment), String.valueOf(position + 1));
                }
            }
        });
    }

    private void bindComment(CommentHolder holder, final Comment comment, final int position) {
        // The first comment after the related videos carries the section title with the total.
        boolean first = position == videoCount || comment.isShowHeader;
        holder.countTitle.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.countTitle.setText(commentTotal + " 条评论");
        holder.name.setText(comment.name == null ? "" : comment.name);
        holder.name.setTextColor(userId != 0 && ("" + userId).equals(comment.uid)
                ? Color.parseColor("#ff9800") : Color.parseColor("#333333"));
        holder.desc.setText(comment.content == null ? "" : comment.content);
        holder.time.setText(TextUtils.isEmpty(comment.time) ? "" : RelativeTimeFormatter.formatRelative(comment.time));
        holder.avatar.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(comment.avatar)) {
            GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(comment.avatar), holder.avatar,
                    R.drawable.default_round_head, R.drawable.default_round_head);
        }
        bindPraise(holder, comment);
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onZanClick(comment, position, holder.praiseAnim);
                }
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onCommentDeleted(comment);
                }
            }
        });
    }

    private void bindPraise(CommentHolder holder, Comment comment) {
        holder.praiseText.setText(comment.praise > 10000 ? "1万+" : String.valueOf(comment.praise));
        boolean praised = !TextUtils.isEmpty(comment.cid)
                && AppPrefs.isZanVideo(activity, keyPrefix + comment.cid);
        holder.praiseAnim.setProgress(praised ? 1 : 0);
        holder.praiseText.setTextColor(praised ? Color.parseColor("#ff5722") : Color.parseColor("#999999"));
    }

    /** The video a related-video row stands for, with what the play page reads of it. */
    private static TDVideoModel toVideo(Comment c) {
        TDVideoModel video = new TDVideoModel();
        video.setVid(c.vid);
        video.setTitle(c.title);
        video.setPic(c.pic);
        video.setUid(c.uid);
        video.setAvatar(c.avatar);
        video.setDuration(c.duration);
        video.setWidth(c.width);
        video.setHeight(c.height);
        video.setOid(c.oid);
        video.setHead_t(c.head_t);
        video.setEnd_t(c.end_t);
        video.setItem_type(c.item_type);
        video.setRecinfo(c.recinfo);
        video.setRtoken(c.rtoken);
        video.setRuuid(c.ruuid);
        video.setRsource(c.rsource);
        return video;
    }

    private static class VideoHolder {
        final View root;
        final ImageView cover;
        final TextView title;
        final TextView name;
        final TextView duration;

        VideoHolder(View root) {
            this.root = root;
            cover = root.findViewById(R.id.ivItemCover);
            title = root.findViewById(R.id.tvItemDes);
            name = root.findViewById(R.id.tvItemTitle);
            duration = root.findViewById(R.id.tvItemDuration);
        }
    }

    private static class CommentHolder {
        final View root;
        final TextView countTitle;
        final TextView name;
        final TextView desc;
        final TextView time;
        final TextView praiseText;
        final LinearLayout praiseLayout;
        final LottieAnimationView praiseAnim;
        final ImageView avatar;

        CommentHolder(View root) {
            this.root = root;
            countTitle = root.findViewById(R.id.tvcommentnum);
            name = root.findViewById(R.id.tvCommentName);
            desc = root.findViewById(R.id.tvDesc);
            time = root.findViewById(R.id.tvTime);
            praiseText = root.findViewById(R.id.tvzan);
            praiseLayout = root.findViewById(R.id.ll_zan);
            praiseAnim = root.findViewById(R.id.lotv_zan);
            avatar = root.findViewById(R.id.avatar);
        }
    }
}
