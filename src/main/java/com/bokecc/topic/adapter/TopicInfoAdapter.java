/*
 * Shows one topic page in a RecyclerView. Position 0 is always a header built from the topic info,
 * followed by one row per topic entry, or by a single placeholder footer when the entry list is
 * empty. getItemCount, getItemViewType and onBindViewHolder share this layout, so entry rows read
 * their data at position minus one. The header also shows the topic's thumbnails in a nested grid
 * whose span count and width depend on the image count. For vote topics it shows a vote view whose
 * commits are passed on to an optional listener. Deletes and follow actions from entry rows change
 * the shared list in place and refresh every row.
 */
package com.bokecc.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ImageShowActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.topic.util.GridSizeUtil;
import com.bokecc.topic.view.TopicItemView;
import com.bokecc.topic.view.TopicVoteView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TopicInfoModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.ixdatia.datasdk.model.TopicVoteModel;

import java.util.ArrayList;

/**
 * 话题
 */

public class TopicInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate every row, and cast to Activity when the sponsor row is clicked, so the
     * header click needs an Activity here.
     */
    Context context;
    TopicInfoModel topicInfo;   // header 中的话题基础信息
    /**
     * Held by reference from the constructor or setData. Row callbacks remove and edit entries in
     * it directly, so the caller's list changes too.
     */
    ArrayList<TopicModel> topicList = new ArrayList<>();   // 话题item列表

    /**
     * Both ids differ from the default type 0 that getItemViewType returns for entry rows, so
     * entry rows fall through to the last branch of onCreateViewHolder.
     */
    private final static int TYPE_HEADER = 101;
    private final static int TYPE_FOOTER = 102;
    private OnVoteChangedListener voteListener;

    public TopicInfoAdapter(Context context, TopicInfoModel topicInfo, ArrayList<TopicModel> list) {
        this.context = context;
        this.topicList = list;
        this.topicInfo = topicInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_info_header, parent,
                    false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.empty_contactsview, parent,
                    false));
        }
        // Any other view type, which means the default type of entry rows, gets the entry layout.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (this.getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder item = (HeaderViewHolder) holder;
            // The title is wrapped in # signs, so a title of dance shows as #dance#.
            item.mTvTitle.setText("#" + topicInfo.getTitle() + "#");
            item.mContent.setText(topicInfo.getDescription());

            //头像
            GlideUtils.displayUrlCallbackSized(TextFormatUtils.addApiHost(topicInfo.getSponsor_pic()),
                    item.mIvTopicAvatar, 80, 80);
            item.mSponsorName.setText(topicInfo.getSponsor_name());
            // An empty or null join count shows zero participants. Otherwise the count string goes
            // through the legacy count formatter before the participants suffix is added.
            if (TextUtils.isEmpty(topicInfo.getJoin_num())) {
                item.mTvJoinNum.setText("0人参与");
            } else {
                item.mTvJoinNum.setText(TextFormatUtils.formatCountLegacy(topicInfo.getJoin_num()) + "" + "人参与");
            }
            ((HeaderViewHolder) holder).mLayoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The click is reported to the analytics helper first, then the sponsor's
                    // profile opens by uid.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    IntentUtils.openUserProfileFrom((Activity) context,topicInfo.getSponsor_uid(),34);
                }
            });
            if (getItemCount() == 1) {
                item.mLayoutBottom.setVisibility(View.GONE);
            } else {
                item.mLayoutBottom.setVisibility(View.VISIBLE);
            }
            // Type "1" marks a vote topic: the description loses its background and side padding,
            // and the vote view is shown with the topic's vote list.
            if ("1".equals(topicInfo.getType())) {
                item.mContent.setBackground(null);
                item.mContent.setPadding(0, item.mContent.getPaddingTop(), 0, item.mContent.getPaddingBottom());
                item.mTopicVoteView.setVisibility(View.VISIBLE);
                item.mTopicVoteView.setData(topicInfo, topicInfo.getVote_list());
                // Each header bind installs a new commit listener. A commit rewrites the join
                // count text from topicInfo and then notifies the adapter's vote listener, if one
                // is set.
                item.mTopicVoteView.setOnCommitListener(new TopicVoteView.CommitListener() {
                    @Override
                    public void onVote(TopicVoteModel data, int position) {
                        topicInfo.setJoin_num("" + Integer.parseInt(topicInfo.getJoin_num()));
                        item.mTvJoinNum.setText(topicInfo.getJoin_num() + "人参与");
                        if (voteListener != null) {
                            voteListener.onChanged();
                        }
                    }
                });
            }

            // The thumbnails are copied into the holder's imageUrls before the layout update,
            // which counts images from that copy. With no thumbnails the grid is left as the
            // previous bind set it.
            if (topicInfo.getThumbnail() != null && topicInfo.getThumbnail().size() > 0) {
                item.imageUrls.clear();
                item.imageUrls.addAll(topicInfo.getThumbnail());
                item.updateImageLayout();
            }
        } else if (this.getItemViewType(position) == TYPE_FOOTER) {
            FooterViewHolder item = (FooterViewHolder) holder;
            // Only reached when the entry list is empty, where position 1 holds this footer.
            item.mTvrotate.setText("暂时没有内容");
        } else {
            ItemViewHolder item = (ItemViewHolder) holder;
            // Entry rows are offset by the header, so position 3 shows topicList.get(2).
            item.mItem.bindData(topicList.get(position - 1), new TopicItemView.OnDeleteListener() {
                @Override
                public void onDelete(TopicModel data) {
                    ToastUtil.getInstance().showLongToast("删除成功");
                    // Removes by the position captured when this row was bound, then redraws all
                    // rows so later positions shift up.
                    topicList.remove(position - 1);
                    TopicInfoAdapter.this.notifyDataSetChanged();
                }
            });

            item.mItem.setOnOptionListener(new TopicItemView.OnOptionListener() {
                @Override
                public void onOptionSelected(String type, TopicModel topicmodel) {
                    // Following a user marks every entry with that uid as followed, not just the
                    // tapped one, then refreshes all rows so each shows the new state. uid must
                    // not be null, since equals is called on it.
                    if ("com.bokecc.dance.profile.follow".equals(type)) {
                        String uid = topicmodel.getUid();
                        for (int i = 0; i < topicList.size(); i++) {
                            if (uid.equals(topicList.get(i).getUid())) {
                                topicList.get(i).setIsfollow("1");
                            }
                        }
                        TopicInfoAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        // An empty list still yields two rows, header plus footer. Otherwise the count is the
        // header plus one per entry, so 5 entries give 6 rows.
        if (topicList.size() == 0) {
            return 2;
        } else {
            return topicList.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is always first. The footer only takes position 1 when there are no entries.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1 && topicList.size() == 0) {
            return TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    /**
     * Holds the header views plus the state of the nested thumbnail grid. The grid adapter and
     * layout manager are created once per holder and reused on every bind.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.ixdatia.fitness.R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.content)
        TextView mContent;
        @BindView(R.id.iv_topic_avatar)
        CircleImageView mIvTopicAvatar;
        @BindView(R.id.sponsor_name)
        TextView mSponsorName;
        @BindView(R.id.layout_user)
        LinearLayout mLayoutUser;
        @BindView(R.id.tv_join_num)
        TextView mTvJoinNum;
        @BindView(R.id.layout_bottom)
        LinearLayout mLayoutBottom;
        @BindView(R.id.voteView)
        TopicVoteView mTopicVoteView;
        @BindView(R.id.rv_topic_image)
        RecyclerView mRvTopicImage;

        /**
         * Refilled on each bind that has thumbnails, and read by updateImageLayout only to count
         * the images.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();
        private TopicImageAdapter imageAdapter;
        private GridLayoutManager layoutManager;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setupImageList();
        }

        /**
         * Must run after ButterKnife.bind, because mRvTopicImage is null until then. Clicks read
         * topicInfo from the adapter when the click happens, so after setData they open the new
         * topic's pictures at the clicked index.
         */
        private void setupImageList() {
            imageAdapter = new TopicImageAdapter(context);
            layoutManager = new GridLayoutManager(context, 3);

            mRvTopicImage.setLayoutManager(layoutManager);
            imageAdapter.setListener(new TopicImageAdapter.OnImageClickListener() {
                @Override
                public void onImageClick(View view, int position) {
                    ImageShowActivity.showImages(context, topicInfo.getPicture(), position);
                }
            });
            mRvTopicImage.setAdapter(imageAdapter);
        }

        // 图片布局个数处理
        private void updateImageLayout() {
            int count = imageUrls == null ? 0 : imageUrls.size();
            if (count == 0) {
                mRvTopicImage.setVisibility(View.GONE);
            } else {
                mRvTopicImage.setVisibility(View.VISIBLE);
                // The grid adapter takes topicInfo's thumbnails directly while count comes from
                // imageUrls. Both hold the same items after the copy in onBindViewHolder.
                imageAdapter.replaceItems(topicInfo.getThumbnail());
                // 根据不同的图片个数修改spanCount
                ViewGroup.LayoutParams lp = mRvTopicImage.getLayoutParams();
                // One image gives a single 180dp column. Four images give a 2x2 grid two
                // three-column cells wide plus 26dp. Any other count gives three columns at full
                // width, so 5 images fill a row of 3 and a row of 2.
                if (count == 1) {
                    layoutManager.setSpanCount(1);
                    lp.width = CommonUtils.dpToPx(GlobalApplication.getAppContext(), 180.0f);
                } else if (count == 4) {
                    layoutManager.setSpanCount(2);
                    lp.width = 2 * GridSizeUtil.getThreeColumnWidth() + CommonUtils.dpToPx(GlobalApplication.getAppContext(), 26.0f);
                } else {
                    layoutManager.setSpanCount(3);
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

    /**
     * Entry row holder; all drawing is done by the custom item view bound here.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item)
        TopicItemView mItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Placeholder row shown when the topic has no entries.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.ixdatia.fitness.R.id.ivphoto)
        ImageView mIvphoto;
        @BindView(com.ixdatia.fitness.R.id.tvrotate)
        TextView mTvrotate;

        FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Swaps in a new topic and list and redraws every row, header included.
     */
    public void setData(TopicInfoModel topicInfo, ArrayList<TopicModel> list) {
        this.topicList = list;
        this.topicInfo = topicInfo;
        this.notifyDataSetChanged();

    }

    /**
     * Holds at most one listener, which is called after each vote commit. A later call replaces
     * it, and null turns notification off.
     */
    public void setVoteListener(OnVoteChangedListener voteListener) {
        this.voteListener = voteListener;
    }

    /**
     * Callback for a vote commit in the header.
     */
    public interface OnVoteChangedListener {
        void onChanged();
    }
}
