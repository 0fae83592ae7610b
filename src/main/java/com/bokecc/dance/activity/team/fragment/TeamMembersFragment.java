/*
 * Shows a team's members as a paged RecyclerView list framed by a team header row and a footer
 * row, and lets a team admin select members and remove them in batches. Loading starts in
 * onTeamBound, which resets paging and calls loadMembers; later pages are requested from the
 * scroll listener's onBottom while no request is in flight and the last page was not empty. The
 * members list is shared by the adapter, the paging callback and the deletion flow, and the
 * adapter maps its positions onto it with an offset of one for the header. Entering delete mode
 * takes the first member out of the list and keeps it in removedMember; confirmDelete puts it back
 * at index 0 on cancel or failure.
 */
package com.bokecc.dance.activity.team.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.team.TeamDetailActivity;
import com.bokecc.dance.player.manager.VideoPlayerManager;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersFragment extends TeamBaseFragment {
    private final String tag = "TeamMembersFragment ";

    /**
     * Backing data for the adapter: index i appears at adapter position i + 1 because position 0
     * is the header. It is cleared and refilled only when page 1 arrives; later pages append to
     * it.
     */
    private List<TeamMember> members = new ArrayList<>();
    /**
     * Holds the member taken off the front of members when delete mode starts. confirmDelete
     * reinserts it at index 0 on cancel or on a failed request. Each entry into delete mode
     * overwrites it.
     */
    private TeamMember removedMember;
    private TeamMembersAdapter adapter;
    /**
     * The next page to request. It starts at 1, onTeamBound resets it to 1, and it only advances
     * after a page comes back with data.
     */
    private int page = 1;
    private String keyword = "";
    /**
     * True from the moment loadMembers sends a request until its success or failure callback runs;
     * onBottom checks it so that scrolling does not send a second request for the same page.
     */
    private boolean loading = false;
    /**
     * Set false when a page arrives null or empty, which stops onBottom from asking for more;
     * onTeamBound sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Drives both the member rows' rendering (delete icon and remove button instead of the sign-in
     * button) and whether tapping a row opens a profile. Either delete button sets it true; only
     * the adapter's exitDeleteMode sets it false.
     */
    private boolean deleteMode = false;
    @BindView(com.ixdatia.fitness.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_active_condition)//活跃度
            View mActiveCondition;
    @BindView(R.id.rl_member_container)//成员
            View mMemberContainer;
    @BindView(R.id.tv_team_active_status)
    TextView mActiveStatus;
    @BindView(R.id.ll_multi_del_member)
    View mLlDelMemberContainer;
    @BindView(R.id.ll_del_members)
    LinearLayout mLlDelMember;//删除成员功能

    private final int startPage = 1;

    private final int pageStep = 1;

    /**
     * Stores the team id under PARAM_TEAM_ID in the arguments; a null id leaves the bundle empty
     * instead of storing a null value.
     */
    public static TeamMembersFragment newInstance(String teamId) {
        TeamMembersFragment fragment = new TeamMembersFragment();
        Bundle bundle = new Bundle();
        if (teamId != null) {
            bundle.putString("PARAM_TEAM_ID", teamId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before setupRecyclerView, which uses mRecyclerView and
        // mLlDelMember; reversing the two calls would hit null views.
        View v = inflater.inflate(R.layout.fragment_team_members, container, false);
        ButterKnife.bind(this, v);
        setupRecyclerView();
        // lazyLoad has an empty body in this class, so data loading starts only from onTeamBound.
        lazyLoad();
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), LinearLayout.VERTICAL, false);
        // The adapter is created here but attached to the list only in refreshView, after the
        // first page arrives.
        adapter = new TeamMembersAdapter();

        mRecyclerView.setPadding(0, 0, 0, 0);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        setupListeners();
    }

    private void setupListeners() {
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollY is a running sum of dy, so it holds the offset only until the list is
                // rebuilt; the footer delete button and confirmDelete set it back to 0.
                scrollY += dy;
                updateHeaderAlpha();
            }

            @Override
            public void onBottom() {
                super.onBottom();
                // Another page is requested only while the network is up, no request is pending
                // and the previous page was not empty. getActivity() must be non-null here.
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext()) && !loading && hasMore) {
                    loadMembers();
                }
            }
        });

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // If a detached row holds the media view that the shared player is using, and the
                // player is not in full screen, all playback is released. An empty unique id never
                // counts as a match.
                MediaWrapperView mediaWrapperView = view.findViewById(com.ixdatia.fitness.R.id.media_wrapper_view);
                if (null != mediaWrapperView && !TextUtils.isEmpty(mediaWrapperView.getUniqueId()) && null != VideoPlayerManager.getInstance().getWrapperView()
                        && TextUtils.equals(mediaWrapperView.getUniqueId(), VideoPlayerManager.getInstance().getWrapperView().getUniqueId())
                        && !VideoPlayerManager.getInstance().getWrapperView().isFullScreen()) {
                    VideoPlayerManager.releaseAll();
                    Log.e("MediaWrapperView", "onChildViewDetachedFromWindow: ");
                }
            }
        });

        mLlDelMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Precondition: members is not empty, since remove(0) below throws
                // IndexOutOfBoundsException on an empty list. Unlike the footer's delete button,
                // this one also hides the multi-delete container and leaves scrollY unchanged.
                deleteMode = true;
                // 暂存并移出首位成员，退出删除模式时再放回
                removedMember = members.remove(0);
                adapter.notifyDataSetChanged();
                if (deleteModeListener != null) {
                    deleteModeListener.onDeleteModeChanged(true);
                }
                mLlDelMemberContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the page number held in page for teamId. page moves forward only in
     * onMembersLoaded, so a failed request leaves it unchanged and the next onBottom asks for the
     * same page again.
     */
    private void loadMembers() {
        loading = true;
        ApiRequestHelper.getInstance().requestWithCallback(TeamMembersFragment.this,
                ApiRequestHelper.getBasicService2().getTeamMember(teamId, Integer.toString(page)),
                new SimpleResponseCallback<List<TeamMember>>() {
                    @Override
                    public void onSuccess(List<TeamMember> data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // Cleared before processing, so the next onBottom may load again even when
                        // onMembersLoaded returns early.
                        loading = false;
                        onMembersLoaded(data, responseInfo);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        loading = false;
                        ToastUtil.getInstance().showToastSafe(getHostActivity(), msg);
                    }

                    public void onMembersLoaded(List<TeamMember> msg, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // A null list means the fragment's views are not bound, so the response is
                        // dropped without touching any state.
                        if (mRecyclerView == null) {
                            return;
                        }

                        // A null or empty page marks the end: page does not advance, and hasMore
                        // stays false until onTeamBound.
                        if (msg == null || msg.isEmpty()) {
                            hasMore = false;
                            return;
                        }

                        // The first page replaces the list and calls refreshView, which attaches
                        // the adapter; later pages append. For example, with pages of 20, three
                        // successful responses leave 60 members and page at 4.
                        if (page == 1) {
                            members.clear();
                            members.addAll(msg);
                            refreshView();
                        } else {
                            members.addAll(msg);
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                });
    }

    @Override
    protected void onTeamBound() {
        super.onTeamBound();
        page = 1;
        hasMore = true;
        loadMembers();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Tells the host when delete mode starts (true) or ends (false). Both delete buttons,
     * confirmDelete and removeMember call it.
     */
    public interface OnDeleteModeChangeListener {
        void onDeleteModeChanged(boolean deleteMode);
    }

    /**
     * Called only when page 1 arrives. With enabled set, the member area is shown. Otherwise the
     * inactive status text appears, and for members it shows last_num minus total_user: "10" and
     * "7" give "3". That branch needs teamInfo non-null and both fields parsable as integers, or
     * Integer.valueOf throws NumberFormatException.
     */
    private void refreshView() {
        if (enabled) {
            mMemberContainer.setVisibility(View.VISIBLE);
        } else {
            mActiveStatus.setVisibility(View.VISIBLE);
            if (isMember) {
                mActiveStatus.setText(String.format(getResources().getString(R.string.team_unactive_left_number_s),
                        Integer.toString((Integer.valueOf(teamInfo.last_num) - Integer.valueOf(teamInfo.total_user)))));
            } else {
                mActiveStatus.setText(getResources().getString(R.string.team_unactive));
            }
        }

        if (mRecyclerView != null) {
            // Because the adapter is attached here, the list shows no rows, not even the header,
            // until the first page arrives.
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * May be null; every call site checks before calling it.
     */
    private OnDeleteModeChangeListener deleteModeListener;

    public void setDeleteModeListener(OnDeleteModeChangeListener listener) {
        this.deleteModeListener = listener;
    }

    /**
     * Maps adapter positions onto members, with a header at position 0 and a footer after the last
     * member. With 3 members the count is 5: position 0 has type 101, positions 1 to 3 are member
     * rows for indexes 0 to 2, and position 4 has type 102. Member rows use the default view type
     * from super.
     */
    public class TeamMembersAdapter extends RecyclerView.Adapter {
        String tag = "TeamMembersAdapter";

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AppLogger.info(tag, "onCreateViewHolder");
            if (viewType == 102) {
                return new MembersDelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_member_del, parent, false));
            } else if (viewType == 101) {
                return new MembersHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_team_info, parent, false));
            } else {
                return new MembersHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_manager, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AppLogger.info(tag, "onBindViewHolder");
            // A null teamInfo counts as not an admin; otherwise admin means is_admin equals "1".
            if (getItemViewType(position) == 102) {
                bindDeleteFooter((MembersDelHolder) viewHolder, teamInfo != null && teamInfo.is_admin.equals("1") ? true : false);
            } else if (getItemViewType(position) == 101) {
                bindHeader((MembersHeaderHolder) viewHolder);
            } else {
                // position - 1 turns the adapter position into a members index by skipping the
                // header.
                bindMemberItem((MembersHolder) viewHolder, teamInfo != null && teamInfo.is_admin.equals("1") ? true : false, position - 1);
            }
        }

        /**
         * @param holder    view holder
         * @param isManager 是否为管理者
         * @param position  成员列表中的position（已减去1，因为顶部有头部）
         */
        private void bindMemberItem(final MembersHolder holder, Boolean isManager, final int position) {

            // With an empty list the method returns before touching any view, so a recycled row
            // keeps whatever it showed before.
            if (null == members || members.size() == 0) {
                return;
            }

            if (!TextUtils.isEmpty(members.get(position).name)) {
                holder.tvName.setText(members.get(position).name);
            } else {
                holder.tvName.setText(" ");
            }

            // The avatar path goes through addApiHost before loading, with default_round_head as
            // the placeholder.
            GlideUtils.loadImage(TextFormatUtils.addApiHost(members.get(position).avatar), holder.mAvatar, R.drawable.default_round_head);
            if (!TextUtils.isEmpty(members.get(position).is_admin) && members.get(position).is_admin.equals("1")) {
                holder.iv_team_admin.setVisibility(View.VISIBLE);
            } else {
                holder.iv_team_admin.setVisibility(View.GONE);
            }


            if (isManager && !TextUtils.isEmpty(members.get(position).is_admin)
                    && "1" != members.get(position).is_admin && deleteMode) {
                holder.ivTeamDelete.setVisibility(View.VISIBLE);
            } else {
                holder.ivTeamDelete.setVisibility(View.GONE);
            }

            holder.mTvContribute.setText(members.get(position).user_active + "");
            if (enabled && isMember) {
                holder.mRlContributeContainer.setVisibility(View.VISIBLE);
            } else {
                holder.mRlContributeContainer.setVisibility(View.GONE);
            }

            // For a manager in delete mode this block overrides the earlier visibility choice and
            // shows ivTeamDelete on every row, whatever that member's admin flag is.
            if (isManager && deleteMode) {
                holder.mSigned.setVisibility(View.GONE);
                holder.ivTeamDelete.setVisibility(View.VISIBLE);
                holder.mDelMember.setVisibility(View.VISIBLE);

                // The selection lives in the member's toDelete flag rather than in the view, so it
                // survives recycling; the icon and the remove button's colors are redrawn from it
                // on each bind.
                if (members.get(position).toDelete) {
                    holder.ivTeamDelete.setBackgroundResource(R.drawable.icon_del_member_selected);
                    holder.mDelMember.setBackgroundResource(R.drawable.shape_d0021b_r100);
                    holder.mDelMember.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.ivTeamDelete.setBackgroundResource(R.drawable.icon_del_member_unselect);
                    holder.mDelMember.setBackgroundResource(R.drawable.shape_stroke_d0021b_r100);
                    holder.mDelMember.setTextColor(getResources().getColor(R.color.c_d0021b));
                }
                // In delete mode, tapping the row toggles toDelete and repaints the row in place
                // without notifying the adapter; getSelectedMemberIds later collects the flagged
                // members.
                holder.mRlItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (members.get(position).toDelete) {
                            members.get(position).toDelete = false;
                            holder.ivTeamDelete.setBackgroundResource(R.drawable.icon_del_member_unselect);
                            holder.mDelMember.setBackgroundResource(R.drawable.shape_stroke_d0021b_r100);
                            holder.mDelMember.setTextColor(getResources().getColor(R.color.c_d0021b));
                        } else {
                            members.get(position).toDelete = true;
                            holder.ivTeamDelete.setBackgroundResource(R.drawable.icon_del_member_selected);
                            holder.mDelMember.setBackgroundResource(R.drawable.shape_d0021b_r100);
                            holder.mDelMember.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
            } else {
                holder.mSigned.setVisibility(View.VISIBLE);
                holder.ivTeamDelete.setVisibility(View.GONE);
                holder.mDelMember.setVisibility(View.GONE);
            }

            // The single-remove button gets a listener even while hidden. Confirming the dialog
            // calls removeMember with this member's team_user_id and members index; the cancel
            // button has a null listener.
            holder.mDelMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFactory.createGeneral2DialogFull(getHostActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeMember(members.get(position).team_user_id, position);
                        }
                    }, null, "", "确认删除？", "", "确认", "取消", true, true);
                }
            });

            // Profile navigation is wired only outside delete mode; in delete mode the toggle
            // listener set above stays on the row.
            if (!deleteMode) {
                holder.mRlItemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtils.openUserProfileFrom(getActivity(), members.get(position).uid, 32);
                        }
                    });
            }
            // sign_status 1 means signed in; any other value shows the reminder button. Signed
            // rows clear the listener, because a recycled holder may still carry a reminder
            // listener.
            boolean isSigned = members.get(position).sign_status == 1;
            if (isSigned) {
                holder.mSigned.setText("已打卡");
                holder.mSigned.setTextColor(Color.parseColor("#FFCCCCCC"));
                holder.mSigned.setBackgroundDrawable(ContextCompat.getDrawable(getHostActivity().getApplicationContext(), R.drawable.shape_stroke_dddddd_r100));
                holder.mSigned.setOnClickListener(null);
            } else {
                holder.mSigned.setText("打卡提醒");
                holder.mSigned.setTextColor(Color.WHITE);
                holder.mSigned.setBackgroundDrawable(ContextCompat.getDrawable(getHostActivity().getApplicationContext(), R.drawable.shape_ff9800_r100));
                holder.mSigned.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The WeChat binding check runs only while the local flag is unset;
                        // checkWxBinding sets the flag after opening the binding screen, so later
                        // taps only record the event.
                        if (!AppPrefs.isTeamBindWx(getHostActivity())) {
                            checkWxBinding();
                        }
                        StatUtils.countEvent(getHostActivity(), "DANCETEAM_CLOCKON_REMIND_CLICK");
                    }
                });
            }

        }

        /**
         * Shows the footer's delete entry and its two divider lines only for an admin while
         * enabled is set and delete mode is off; otherwise all three are hidden.
         */
        private void bindDeleteFooter(MembersDelHolder holder, Boolean isManager) {
            if (null == holder) {
                return;
            }
            if (isManager && enabled && !deleteMode) {
                holder.mLineBottom.setVisibility(View.VISIBLE);
                holder.mLineBottomTop.setVisibility(View.VISIBLE);
                holder.mDelMembers.setVisibility(View.VISIBLE);
                holder.mDelMembers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Enters delete mode the same way as the header button, with the same
                        // non-empty precondition on members, and also resets scrollY.
                        deleteMode = true;
                        removedMember = members.remove(0);
                        TeamMembersAdapter.this.notifyDataSetChanged();
                        if (deleteModeListener != null) {
                            deleteModeListener.onDeleteModeChanged(true);
                        }
                        scrollY = 0;
                    }
                });
            } else {
                holder.mDelMembers.setVisibility(View.GONE);
                holder.mLineBottom.setVisibility(View.GONE);
                holder.mLineBottomTop.setVisibility(View.GONE);
            }
        }

        /**
         * With teamInfo present, fills the team name, the address (or a placeholder when it is
         * empty), the avatar with a white border, and the member count, where an empty total_user
         * shows as 0. With teamInfo null, those views keep their previous content.
         */
        private void bindHeader(MembersHeaderHolder holder) {
            if (null == holder) {
                return;
            }
            if (teamInfo != null) {
                holder.tvTeamTitle.setText(teamInfo.name);
                holder.tvTeamLocation.setText(TextUtils.isEmpty(teamInfo.address) ? "未填写" : teamInfo.address);
                GlideUtils.loadCircleImageWithBorder(TextFormatUtils.addApiHost(teamInfo.photo), holder.mIvTeamAvatar, R.drawable.default_round_head, 1, getActivity().getResources().getColor(R.color.white));
                // mTeamIdentify is only ever made visible here, never hidden, so otherwise its
                // visibility comes from the layout.
                if (teamInfo.is_user_medal != null && teamInfo.is_user_medal.equals("1")) {
                    holder.mTeamIdentify.setVisibility(View.VISIBLE);
                }
                holder.mMembersCont.setText(String.format(getResources().getString(R.string.team_member_count), TextUtils.isEmpty(teamInfo.total_user) ? "0" : teamInfo.total_user));
            }
            holder.mTeamIdentify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (medalCertification != null) {
                        // Uses the medal texts when they are loaded, turning literal backslash-n
                        // pairs into real line breaks; otherwise it falls back to fixed text.
                        DialogFactory.createIndexedGeneral2Dialog(getHostActivity(), null, null,
                                medalCertification.getTitle().replace("\\n", "\n"),
                                medalCertification.getText().replace("\\n", "\n"),
                                "我知道了", null, true, R.layout.dialog_captain_identify, true);
                    } else {
                        DialogFactory.createIndexedGeneral2Dialog(getHostActivity(), null, null,
                                "如何才能成为认证领队？\n\n1. 您在线下一支舞队的领队\n\n2. 您的舞队人数在40人以上",
                                "如果你已符合以上条件，即可添加微信【example_helper】申请认证勋章啦",
                                "我知道了", null, true, R.layout.dialog_captain_identify, true);
                    }
                }
            });

            // These three settings are applied on every bind, whether or not teamInfo is present.
            holder.mLlTeamRank.setVisibility(View.GONE);
            holder.mLlContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
            holder.mLlHeaderTop.setBackgroundResource(R.drawable.icon_team_info_bg);
        }

        @Override
        public int getItemCount() {
            int size = members.size();
            AppLogger.info(tag, "getItemCount " + size);
            // The header and footer are always counted, so an empty members list still gives 2
            // rows.
            return size + 1 + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 101;
            } else if (position > 0 && position == members.size() + 1) {
                return 102;
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * Only clears the flag and redraws; it neither restores removedMember nor clears toDelete
         * flags, so callers that need either must do it first.
         */
        public void exitDeleteMode() {
            deleteMode = false;
            notifyDataSetChanged();
        }

        /**
         * Each holder's constructor calls ButterKnife.bind, which fills the annotated fields
         * through the matching _ViewBinding class.
         */
        class MembersHolder extends RecyclerView.ViewHolder {
            @BindView(com.ixdatia.fitness.R.id.avatar)
            ImageView mAvatar;
            @BindView(R.id.tvName)
            TextView tvName;
            @BindView(R.id.iv_team_admin)
            TextView iv_team_admin;
            @BindView(com.ixdatia.fitness.R.id.layout_small_level)
            View layout_small_level;
            @BindView(R.id.ivTeamDelete)
            ImageView ivTeamDelete;
            @BindView(R.id.tv_team_sign)
            TextView mSigned;
            @BindView(R.id.tv_remove_member)
            TextView mDelMember;
            @BindView(R.id.rl_contribute_container)//成员贡献值
                    RelativeLayout mRlContributeContainer;
            @BindView(R.id.tv_contribute)
            TextView mTvContribute;
            @BindView(R.id.layout_fans)
            RelativeLayout mRlItemContainer;

            public MembersHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        class MembersDelHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ll_del_members)
            LinearLayout mDelMembers;
            @BindView(R.id.layout_fans)
            LinearLayout mRlItemView;
            @BindView(com.ixdatia.fitness.R.id.line_bottom)
            View mLineBottom;
            @BindView(R.id.line_bottom_1)
            View mLineBottomTop;

            public MembersDelHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        class MembersHeaderHolder extends RecyclerView.ViewHolder {
            @BindView(com.ixdatia.fitness.R.id.iv_team_avatar)
            ImageView mIvTeamAvatar;
            @BindView(R.id.tv_team_identifi)
            TextView mTeamIdentify;
            @BindView(com.ixdatia.fitness.R.id.layout_data)
            LinearLayout mLlTeamRank;
            @BindView(R.id.tv_team_title)
            TextView tvTeamTitle;
            @BindView(R.id.tv_team_location)
            TextView tvTeamLocation;
            @BindView(com.ixdatia.fitness.R.id.ll_header_container)
            LinearLayout mLlContainer;
            @BindView(R.id.tv_member_count)
            TextView mMembersCont;
            @BindView(R.id.ll_header_top)
            LinearLayout mLlHeaderTop;

            public MembersHeaderHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Removes one member through the batch endpoint, passing a single team_user_id. On failure
     * nothing changes locally and the server message is shown.
     */
    private void removeMember(String memberIds, final int position) {
        ApiRequestHelper.getInstance().requestWithCallback(TeamMembersFragment.this,
                ApiRequestHelper.getBasicService2().batchRemoveMembers(teamId, memberIds),
                new SimpleResponseCallback<Object>() {

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        ToastUtil.getInstance().showToastSafe(getHostActivity(), msg);
                    }

                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        ToastUtil.getInstance().showToast5("删除成功！");
                        // position is the members index captured when the row was bound.
                        members.remove(position);
                        // Leaves delete mode and asks a TeamDetailActivity host to call getNetData
                        // when the remaining count plus one is below last_num, e.g. 8 + 1 = 9 <
                        // 10; otherwise it only redraws and stays in delete mode. last_num must
                        // parse as an integer.
                        if (members.size() + 1 < Integer.parseInt(teamInfo.last_num)) {
                            Activity activity = getHostActivity();
                            if (activity instanceof TeamDetailActivity) {
                                ((TeamDetailActivity) activity).getNetData();
                            }

                            if (adapter != null) {
                                adapter.exitDeleteMode();
                            }
                            if (deleteModeListener != null) {
                                deleteModeListener.onDeleteModeChanged(false);
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * With apply true, sends the ids of all flagged members in one request; with apply false,
     * clears the flags and puts removedMember back at index 0. An empty selection shows a toast
     * and returns before the listener is told anything, so delete mode stays on.
     */
    public void confirmDelete(boolean apply) {
        scrollY = 0;
        if (apply) {
            final String ids = getSelectedMemberIds();
            if (TextUtils.isEmpty(ids)) {
                ToastUtil.getInstance().showToast5("至少选择一位成员！");
                return;
            }
            ApiRequestHelper.getInstance().requestWithCallback(TeamMembersFragment.this,
                    ApiRequestHelper.getBasicService2().batchRemoveMembers(teamId, ids),
                    new SimpleResponseCallback<Object>() {

                        @Override
                        public void onFailure(String msg, int code) throws Exception {
                            ToastUtil.getInstance().showToastSafe(getHostActivity(), msg);
                            // A failed batch restores the pre-delete state: flags cleared, the
                            // stored member back at the front, delete mode off.
                            for (int i = 0; i < members.size(); i++) {
                                members.get(i).toDelete = false;
                            }
                            members.add(0, removedMember);
                            if (adapter != null) {
                                adapter.exitDeleteMode();
                            }

                        }

                        @Override
                        public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                            ToastUtil.getInstance().showToast5("删除成功！");
                            // On success the list is not restored locally; instead getNetData is
                            // called when the host is a TeamDetailActivity.
                            Activity activity = getHostActivity();
                            if (activity instanceof TeamDetailActivity) {
                                ((TeamDetailActivity) activity).getNetData();
                            }

                            if (adapter != null) {
                                adapter.exitDeleteMode();
                            }
                            if (deleteModeListener != null) {
                                deleteModeListener.onDeleteModeChanged(false);
                            }

                        }

                    });

        } else {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).toDelete) {
                    members.get(i).toDelete = false;
                }
            }
            members.add(0, removedMember);
            if (adapter != null) {
                adapter.exitDeleteMode();
            }

        }

        // Runs as soon as the request is sent or the cancel is handled; on success the listener
        // hears false again from the callback.
        if (deleteModeListener != null) {
            deleteModeListener.onDeleteModeChanged(false);
        }
    }

    /**
     * Joins the team_user_id of each flagged member with commas in list order: flags on ids 12 and
     * 40 give "12,40". With nothing flagged it returns an empty string, which confirmDelete treats
     * as no selection.
     */
    private String getSelectedMemberIds() {
        String toDel = new String("");
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).toDelete) {
                if (toDel.length() > 0) {
                    toDel += ",";
                }
                toDel += members.get(i).team_user_id;
            }
        }
        AppLogger.info(tag, " toDel = " + toDel);
        return toDel;
    }

    /**
     * Marks every member whose uid equals the logged-in user id as signed, adds 1 to that member's
     * user_active, and calls notifyItemChanged with the member's list index. adapter must be
     * non-null when it runs.
     */
    public void loadMedalCertification() {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).uid != null && members.get(i).uid.equals(AccountUtils.getUserId())) {
                members.get(i).sign_status = 1;
                members.get(i).user_active = members.get(i).user_active + 1;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * A failed check is treated as not bound: it opens the binding screen and sets the local flag
     * so the reminder button does not check again. A successful check does nothing.
     */
    private void checkWxBinding() {
        ApiRequestHelper.getInstance().requestWithCallback(TeamMembersFragment.this,
                ApiRequestHelper.getBasicService2().checkBindWX(),
                new SimpleResponseCallback<Object>() {

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        //not bind
                        IntentUtils.openBindWX(getHostActivity(), null);
                        AppPrefs.setTeamBindWx(getHostActivity(), true);
                    }

                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        //  Bind
                    }
                });
    }
}
