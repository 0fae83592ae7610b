/*
 * Shows a list of recommended users to follow, backed by the same list handed to the parent
 * adapter and read as `SearchUserMore` entries. When the parent reports a follow change, the
 * listener updates the matching entries' follow flag and redraws. Each bound row sets its follow
 * button, name and description from that entry. Tapping the follow area marks the entry as
 * `selected` and calls the inherited `requestFollow`.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.view.View;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.List;

public class FollowUserAdapter<T> extends RecommendFollowAdapter {
    // The adapter's own data list, read as the SearchUserMore entries it holds.
    private List<SearchUserMore> users;

    public FollowUserAdapter(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
        // Holds the same list object the parent received. The unchecked cast means an element of
        // another type fails only when it is read here.
        users = data;
        setListener(new FollowListener() {
            @Override
            public void onFollowChanged(String aid, boolean isFollow) {
                // Updates every entry whose userid matches, so duplicates all change. A null
                // userid would throw on `equals`.
                for(int i = 0; i < users.size(); i++){
                    SearchUserMore bz = users.get(i);
                    if(bz.getUserid().equals(aid)){

                        if(isFollow){
                            bz.setIs_follow(1);
                        }else{
                            bz.setIs_follow(0);
                        }
                    }
                }
                // Redraws once after the scan, even when nothing matched.
                notifyDataSetChanged();
            }

            @Override
            public void onAvatarClick(int pos) {

            }
        });
    }
    @Override
    protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, RecommendFollowModel model, int pos) {
        super.convert(holder, model, pos);
        // Reads by row position, so `pos` must be below the list size.
        final SearchUserMore user = users.get(pos);
        updateFollowButton(user.getIs_follow() == 1,holder);

        holder.setOnClickListener(R.id.ll_follow, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Sets the inherited `selected` field before `requestFollow`, along with whether
                // the user is already followed.
                selected = user;
                if(user.getIs_follow()==1){
                    selected.setHasFollow(true);
                }else{
                    selected.setHasFollow(false);
                }
                requestFollow();
            }
        });

        holder.setText(R.id.tvName, TextFormatUtils.unescapeHtml(user.getTitle()));
        // An empty or null description clears the text, so a recycled row shows no leftover
        // description.
        if(TextFormatUtils.isEmptyOrNullString(user.getContent())){
            holder.setText(R.id.tv_follow_des, "");
        }else{
            holder.setText(R.id.tv_follow_des, user.getContent());
        }
    }
}
