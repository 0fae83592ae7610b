/*
 * Binds a list of PhoneModel contacts to rows. Rows of type 1 are registered users, with a level
 * badge, an avatar and a follow or followed state; every other row is an invite entry. A tap on a
 * follow control first stores that row's contact and position in the shared
 * selectedContact/selectedPosition fields and then calls handleFollowOrInvite. For users, that
 * method checks for self, network and login, then runs FollowHelper; on success it flips is_follow
 * through markFollowed/markUnfollowed, which redraw the list, and sends a refresh broadcast. For
 * other contacts it opens an SMS invite.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.PhoneModel;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.LevelIconBinder;
import com.bokecc.dance.views.SmallLevelHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    protected Activity activity;
    private List<PhoneModel> phones;
    /**
     * Written by each row's click listeners just before handleFollowOrInvite runs, and read by it
     * and by markFollowed/markUnfollowed.
     */
    private PhoneModel selectedContact;
    private int selectedPosition;
    private FollowHelper followTask;

    public ContactsAdapter(Activity activity, List<PhoneModel> phones) {
        this.activity = activity;
        this.phones = phones;
    }

    @Override
    public int getCount() {
        // A null or empty list both report zero rows, so getView and getItem are never asked for a
        // position.
        return null != phones && phones.size() > 0 ? phones.size() : 0;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhoneModel phone = (PhoneModel) getItem(position);
        ContactsAdapter.ContactViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_contacts, parent, false);
            viewHolder = new ContactsAdapter.ContactViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactsAdapter.ContactViewHolder) convertView.getTag();
        }

        final String name = phone.name;
        final String level = phone.level;
        final String avatar = phone.avatar;
        final int level_teach = phone.level_teach;
        final String is_follow = phone.is_follow;
        final String raw_name = phone.raw_name;

        // For type 1 rows this raw text is replaced below by its URL-decoded form; for other rows
        // the remarks view is hidden anyway.
        if (!TextUtils.isEmpty(raw_name)) viewHolder.remarksView.setText("备注：" + raw_name);

        // A non-zero teaching level shows the single level icon; zero shows the small-level layout
        // instead. Rows whose type is not 1 hide both further down.
        if (level_teach != 0) {
            //教练
            viewHolder.levelIcon.setVisibility(View.VISIBLE);
            viewHolder.smallLevelLayout.setVisibility(View.GONE);

            LevelIconBinder.setLevelIcon(level_teach, viewHolder.levelIcon);
        } else {
            //学员
            viewHolder.levelIcon.setVisibility(View.GONE);
            viewHolder.smallLevelLayout.setVisibility(View.VISIBLE);

            // level must be numeric text; an empty value falls back to level 0.
            if (!TextUtils.isEmpty(level)) {

                viewHolder.levelView.setLevel(Integer.parseInt(level));
            } else {
                viewHolder.levelView.setLevel(0);
            }
        }


        // Reset to the placeholder before any load so a recycled row never keeps the previous
        // contact's avatar, including when this contact has none.
        viewHolder.avatarView.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatar)) {
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(avatar), viewHolder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
        }


        // followLayout, followIcon and followText share one action, so a tap anywhere on the
        // button behaves the same. Each listener captures this bind's phone and position.
        viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedContact = phone;
                selectedPosition = position;
                handleFollowOrInvite();
            }
        });
        viewHolder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedContact = phone;
                selectedPosition = position;
                handleFollowOrInvite();
            }
        });
        viewHolder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedContact = phone;
                selectedPosition = position;
                handleFollowOrInvite();
            }
        });
        // The fans area only records the selection and opens the profile when the contact has an
        // id; it never follows or invites.
        viewHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedContact = phone;
                selectedPosition = position;
                if (!TextUtils.isEmpty(phone.id))
                    IntentUtils.openUserProfileFrom(activity, phone.id, 8);
            }
        });


        if (phone.type == 1) {
            //如果是用户则显示完整名称
            if (!TextUtils.isEmpty(raw_name)) {
                // On a decoding exception the undecoded text set earlier stays in place.
                try {
                    viewHolder.remarksView.setText("备注：" + URLDecoder.decode(raw_name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameView.setText(name);
                // The name's width limit depends on screen width: 480 or less gets 5 ems, anything
                // wider gets 7.
                if (CommonUtils.getScreenWidth(activity) <= 480) {
                    viewHolder.nameView.setMaxEms(5);
                } else {
                    viewHolder.nameView.setMaxEms(7);
                }
            } else {
                // Cleared explicitly so a recycled row does not show another contact's name.
                viewHolder.nameView.setText("");
            }
            viewHolder.remarksView.setVisibility(TextUtils.isEmpty(raw_name) ? View.GONE : View.VISIBLE);
            viewHolder.smallLevelLayout.setVisibility(View.VISIBLE);

            // The follow button is hidden on the signed-in user's own row.
            if (AccountUtils.getUserId().equals(phone.id)) {
                viewHolder.followLayout.setVisibility(View.GONE);
            } else {
                viewHolder.followText.setVisibility(View.VISIBLE);
                viewHolder.followLayout.setVisibility(View.VISIBLE);
                // is_follow "1" means already followed; any other value, including null, shows the
                // follow button.
                if ("1".equals(is_follow)) {
                    showFollowedState(viewHolder);
                } else {
                    setFollowButtonStyle(viewHolder);
                }
            }


        } else {
            if (!TextUtils.isEmpty(raw_name)) {
                viewHolder.nameView.setText(raw_name);
                viewHolder.nameView.setMaxEms(12);
            }
            viewHolder.remarksView.setVisibility(View.GONE);
            viewHolder.levelIcon.setVisibility(View.GONE);
            viewHolder.smallLevelLayout.setVisibility(View.GONE);
            viewHolder.followLayout.setVisibility(View.VISIBLE);
            // Invite styling: orange outline, the invite label and icon, and the followed marker
            // hidden.
            viewHolder.followLayout.setBackgroundResource(R.drawable.shape_stroke_ff9800_r100);
            viewHolder.followText.setText("邀请");
            viewHolder.followText.setTextColor(0xFFFF9326);
            viewHolder.followIcon.setImageResource(R.drawable.icon_yaoqing);
            viewHolder.followedIcon.setVisibility(View.GONE);
        }


        // Separator example: with three rows, row 0 shows top and hides bottom (INVISIBLE from the
        // else below overrides GONE), row 1 shows top with bottom invisible, and row 2 shows both.
        // A single row shows both.
        if (position == 0) {//第一个
            viewHolder.lineBottom.setVisibility(View.GONE);
            viewHolder.lineTop.setVisibility(View.VISIBLE);

        } else {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
            viewHolder.lineTop.setVisibility(View.VISIBLE);

        }
        if (position == phones.size() - 1) {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
            viewHolder.lineTop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineBottom.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Inner class rather than static because it needs the adapter's activity to build
     * SmallLevelHelper.
     */
    public class ContactViewHolder {
        public TextView nameView;
        public TextView followText;
        public View lineTop;
        public View lineBottom;
        public TextView remarksView;
        public ImageView avatarView;
        public ImageView levelIcon;
        public RelativeLayout fansLayout;
        public View smallLevelLayout;
        public SmallLevelHelper levelView;
        public ImageView followIcon;
        public LinearLayout followLayout;
        public ImageView followedIcon;

        public ContactViewHolder(View view) {
            nameView = view.findViewById(R.id.tvName);
            followText = view.findViewById(R.id.tvfollow);
            lineTop = view.findViewById(com.ixdatia.fitness.R.id.line);
            lineBottom = view.findViewById(com.ixdatia.fitness.R.id.line_bottom);
            avatarView = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.avatar);
            levelIcon = view.findViewById(R.id.ivlevel);
            fansLayout = view.findViewById(R.id.layout_fans);
            smallLevelLayout = view.findViewById(com.ixdatia.fitness.R.id.layout_small_level);
            // One SmallLevelHelper is created per inflated row and reused on every rebind through
            // the tag.
            levelView = new SmallLevelHelper(activity, smallLevelLayout);
            followIcon = view.findViewById(R.id.ivfollow);
            followLayout = view.findViewById(R.id.ll_follow);
            remarksView = view.findViewById(R.id.tv_remarks);
            followedIcon = view.findViewById(R.id.ivFollowed);
        }
    }


    /**
     * 发送邀请短信
     */
    private void sendInviteSms(String phoneNumber) {
        // The smsto URI opens a messaging app with the recipient filled in; the sms_body extra
        // pre-fills the text.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", "我正在玩乐舞，快来和我一起学跳起来吧！咱们越跳越健康！下载地址>>http://app.example");
        activity.startActivity(intent);
    }

    /**
     * Resets every part the invite styling changes (text, colour, background, visibility), so a
     * recycled invite row becomes a proper follow button.
     */
    private void setFollowButtonStyle(ContactViewHolder viewHolder) {
        viewHolder.followText.setVisibility(View.VISIBLE);
        viewHolder.followText.setText("关注");
        viewHolder.followText.setTextColor(activity.getResources().getColor(R.color.white));
        viewHolder.followLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
        viewHolder.followIcon.setVisibility(View.VISIBLE);
        viewHolder.followLayout.setVisibility(View.VISIBLE);

        viewHolder.followedIcon.setVisibility(View.GONE);
    }

    /**
     * 显示已关注按钮
     */
    private void showFollowedState(ContactViewHolder viewHolder) {
        // A followed row hides the whole follow button and shows only the followed marker.
        viewHolder.followLayout.setVisibility(View.GONE);
        viewHolder.followedIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the row at selectedPosition, not one passed in, so the selection fields must already
     * point at the right row. Any exception, such as a position past the end of a shrunken list,
     * is only logged, and the list is still redrawn.
     */
    public void markUnfollowed() {
        try {
            if (phones != null && phones.size() > 0) {
                phones.get(selectedPosition).is_follow = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Mirror of markUnfollowed, setting is_follow to "1" at selectedPosition.
     */
    public void markFollowed() {
        try {
            if (phones != null && phones.size() > 0) {
                phones.get(selectedPosition).is_follow = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /***
     * 关注 取消关注
     */
    public void handleFollowOrInvite() {
        // Local copies keep the tapped contact and position, because another tap can overwrite the
        // shared fields before the asynchronous follow result arrives.
        final PhoneModel contact = selectedContact;
        final int contactPosition = selectedPosition;
        if (selectedContact.type == 1) {
            if (selectedContact == null) return;

            // Stops with a toast when the selected id equals the signed-in user's id; both must be
            // non-empty for this to match.
            if (!TextUtils.isEmpty(selectedContact.id) && !TextUtils.isEmpty(AccountUtils.getUserId())
                    && selectedContact.id.equals(AccountUtils.getUserId())) {
                ToastUtil.getInstance().showToastSafe(activity, "不能关注自己");
                return;
            } else {
                if (NetWorkHelper.isNetworkAvailable(activity)) {
                    // The follow request is built and sent only inside onLogin, after LoginUtil
                    // has confirmed a login.
                    LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {

                        @Override
                        public void onLogin() {

                            followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                                @Override
                                public void onSuccess() {
                                    // Restores the selection captured at tap time so
                                    // markFollowed/markUnfollowed update the row that was actually
                                    // tapped.
                                    selectedContact = contact;
                                    selectedPosition = contactPosition;
                                    // is_follow still holds the value from before the request: "1"
                                    // means an unfollow just succeeded, so it becomes "0";
                                    // otherwise it becomes "1".
                                    if ("1".equals(selectedContact.is_follow)) {
                                        markUnfollowed();
                                    } else {
                                        markFollowed();
                                    }
                                    try {
                                        // The broadcast uses the action
                                        // "com.bokecc.dance.refreshhome"; a failure to send is
                                        // only logged.
                                        Intent intent = new Intent("com.bokecc.dance.refreshhome");
                                        activity.sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure() {

                                }
                            }, activity, selectedContact.id, "");

                            // The same is_follow flag picks the request: "1" sends an unfollow,
                            // anything else sends a follow, each logged with its own stat event.
                            if ("1".equals(selectedContact.is_follow)) {
                                //取消关注
                                StatUtils.onEvent(activity,"EVENT_CONTACTS_ADD_FRIENDS_CONTACTS_UNFOLLOW");
                                followTask.unfollow();
                            } else {
                                //关注
                                StatUtils.onEvent(activity,"EVENT_CONTACTS_ADD_FRIENDS_CONTACTS_FOLLOW");
                                followTask.follow();
                            }
                        }
                    });
                } else {
                    // With no network, the toast is posted 500 ms later on the Handler of the
                    // calling thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().showToastSafe(activity, "网络连接失败!请检查网络是否打开");
                        }
                    }, 500);
                }
            }

        } else {//邀请
            // A non-user row logs the invite event and opens an SMS to the contact's phone number.
            StatUtils.onEvent(activity,"EVENT_CONTACTS_ADD_FRIENDS_CONTACTS_INVITE");
            sendInviteSms(selectedContact.phone);
        }
    }
}
