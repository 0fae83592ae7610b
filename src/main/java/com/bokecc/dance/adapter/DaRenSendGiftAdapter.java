/*
 * Lists users who can receive a gift, each row with a send button labelled with the current gift
 * name. setGiftInfo supplies the gift name and flower count used in the label, the confirmation
 * text and the preference key. A tap shows a confirmation dialog unless a dismissed dialog has
 * already reported isSelected for this exact gift and count; in that case it calls sendGift
 * directly. sendGift calls the gift API and then either offers a link to collect flowers, or posts
 * EventSendGift and closes the activity.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DaRenSendGiftDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.models.event.EventSendGift;
import com.bokecc.dance.views.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.DaRenSearchModel;
import com.ixdatia.datasdk.model.DaRenSendGiftModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DaRenSendGiftAdapter extends RecyclerViewLoadMoreAdapter {
    /**
     * setItems stores the caller's list reference rather than copying it.
     */
    private ArrayList<DaRenSearchModel> items = new ArrayList<>();
    private Activity activity;
    private View headerView;
    /**
     * Both fields stay null until setGiftInfo runs, and string concatenation then renders them as
     * "null" in labels and in the hint key.
     */
    private String giftName;
    private String flowerCount;

    public DaRenSendGiftAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<DaRenSearchModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<DaRenSearchModel> list) {
        // The inserted range begins after the current rows, plus one if a header is set.
        int n = headerView != null ? items.size() + 1 : items.size();
        items.addAll(list);
        notifyItemRangeInserted(n, list.size());
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new DaRenItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daren_sendgift, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips past the header row when one is present.
        if (headerView != null) {
            position--;
        }
        bindItem(holder, items.get(position), position);
    }

    private void bindItem(RecyclerView.ViewHolder h, final DaRenSearchModel daRenModel, final int i) {
        DaRenItemHolder daRenItemHolder = (DaRenItemHolder) h;

        daRenItemHolder.mNickName.setText(daRenModel.getName());

        // For the user's own entry the button is hidden but keeps its space. getUid() must not be
        // null here.
        if (daRenModel.getUid().equals(AccountUtils.getUserId())) {
            daRenItemHolder.mTvFollow.setVisibility(View.INVISIBLE);
        } else {
            daRenItemHolder.mTvFollow.setVisibility(View.VISIBLE);

            daRenItemHolder.mTvFollow.setText("送"+ giftName);

            // The tag stores the data index, but the click handler uses the captured i and
            // daRenModel directly.
            daRenItemHolder.mTvFollow.setTag(i);
            daRenItemHolder.mTvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    // The stored hint is compared with giftName+flowerCount; for example, gift "A"
                    // and count "10" give the key "A10". Any change to either value brings the
                    // confirmation back.
                    if (!AppPrefs.getSendGiftHint(activity).equals(giftName+flowerCount)) {
                        final DaRenSendGiftDialog dialog = new DaRenSendGiftDialog(activity, true);

                        // A name that already ends in 老师 (teacher) is used as is; otherwise 老师 is
                        // appended, so the title never appears twice.
                        if (daRenModel.getName().endsWith("老师"))
                            dialog.setContentText("给" + daRenModel.getName() + "送一束【" + giftName + "】, 体验期间只需"+flowerCount+"朵花就能将老师顶上首位，确认送出吗？");
                        else
                            dialog.setContentText("给" + daRenModel.getName() + "老师送一束【" + giftName + "】, 体验期间只需"+flowerCount+"朵花就能将老师顶上首位，确认送出吗？");
                        dialog.setConfirmText("确认送出");
                        dialog.setOnClickListeners(new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                sendGift(AccountUtils.getUserId(), daRenModel.getUid(), daRenModel.getName(), i);
                            }
                        }, null);
                        // The key is saved on dismiss rather than on confirm, and only when the
                        // dialog reports isSelected(). Closing it otherwise means the next tap
                        // asks again.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (dialog.isSelected()) {
                                    AppPrefs.setSendGiftHint(activity, giftName+flowerCount);
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        sendGift(AccountUtils.getUserId(), daRenModel.getUid(), daRenModel.getName(), i);
                    }
                }
            });
        }

        // load and display the image
        if (!TextUtils.isEmpty(daRenModel.getAvatar())) {
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(daRenModel.getAvatar()), daRenItemHolder.ivFace, R.drawable.default_round_head, R.drawable.default_round_head);
        }
        daRenItemHolder.mLlRootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Opens the profile with the fixed source code "M002", only for a non-empty uid.
                if (!TextUtils.isEmpty(daRenModel.getUid())) IntentUtils.openUserProfile(activity, daRenModel.getUid(), "M002");
            }
        });
    }

    static class DaRenItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView mNickName;
        @BindView(R.id.tvfollow)
        TextView mTvFollow;
        @BindView(com.ixdatia.fitness.R.id.avatar)
        CircleImageView ivFace;
        @BindView(R.id.rl_recommend_root)
        RelativeLayout mLlRootContainer;

        public DaRenItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getDataCount() {
        return headerView != null ? items.size() + 1 : items.size();
    }

    @Override
    public int getDataItemViewType(int position) {
            // Unlike the search adapter there is no special type for position 0; every position
            // uses the base type.
            return super.getDataItemViewType(position);
    }

    private void sendGift(final String uid, final String toUid, final String name, final int position) {
        // uid is the current user and toUid the row's user. name and position are not used by the
        // request.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null
                , ApiRequestHelper.getBasicService2().sendDaRenGift(uid, toUid)
                , new SimpleResponseCallback<DaRenSendGiftModel>() {
                    @Override
                    public void onSuccess(DaRenSendGiftModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        handleResponse(model, info);
                    }

                    public void handleResponse(final DaRenSendGiftModel model, ResponseCallback.ResponseInfo info) throws Exception {
                        // When getLing() is 1, the user stays on this screen with the server
                        // message and a button that opens model.getUrl() in a web view. Any other
                        // outcome, including a null model, posts EventSendGift and finishes the
                        // activity.
                        if (model != null && model.getLing() == 1) {
                            DaRenSendGiftDialog dialog = new DaRenSendGiftDialog(activity, false);
                            dialog.setContentText(info.getMessage());
                            dialog.setConfirmText("去领花");
                            dialog.setCloseText("好的");
                            dialog.setOnClickListeners(new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    IntentUtils.openWebViewWithTitle(activity, "", model.getUrl(), "");
                                }
                            }, null);
                            dialog.show();
                        } else {
                            EventBus.getDefault().post(new EventSendGift(model));
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                        // On failure only a retry toast appears; no row state changes.
                        ToastUtil.getInstance().showToast5("送礼出错，请重试！");
                    }
                });
    }

    /**
     * Nothing is notified here, so rows already bound keep their old label until they are rebound.
     */
    public void setGiftInfo(String giftName, String flowerCount) {
        this.giftName = giftName;
        this.flowerCount = flowerCount;
    }
}
