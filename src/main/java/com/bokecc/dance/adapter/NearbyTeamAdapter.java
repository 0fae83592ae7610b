/*
 * Fills a ListView with nearby team rows from a list the caller keeps, reusing row views through a
 * holder stored as the view tag. Each bind writes every field of the holder, so data from a reused
 * row does not carry over. Tapping a row opens the team detail screen for that team's id. The
 * Context is cast to Activity both to inflate rows and to open details, so it must be an Activity.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.NearbyTeam;

import java.util.List;

public class NearbyTeamAdapter extends BaseAdapter {
    private Context context;
    private List<NearbyTeam> teams;

    /**
     * The list is stored by reference, so changes the caller makes show on the next getView.
     * getCount reads its size, so it must not be null.
     */
    public NearbyTeamAdapter(Context context, List<NearbyTeam> teams) {
        this.context = context;
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow a team when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamViewHolder holder;
        // A row is inflated only when no recycled view is given. The holder goes into the view tag
        // so reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_near_team2, parent, false);
            holder = new TeamViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TeamViewHolder) convertView.getTag();
        }

        final NearbyTeam team = teams.get(position);

        String name = team.getName();
        String creator = team.getUsername();
        String location = team.getLocation();
        String avatarUrl = team.getPhoto();

        // Name and creator are set on every bind, empty when missing.
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : name);
        holder.creatorView.setText(TextUtils.isEmpty(creator) ? "" : creator);
        // Location is hidden when empty and made visible again when present, which resets a
        // recycled row that had hidden it.
        if (!TextUtils.isEmpty(location)) {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(location);
        }
        else{
            holder.locationView.setVisibility(View.GONE);
        }

        // The default head is set before the optional load so a recycled row never keeps the
        // previous team's avatar, whether the new one is still loading or the team has none.
        holder.avatarView.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The photo value is passed through addApiHost before loading, with the default round
            // head as the placeholder.
            GlideUtils.displayUrlRound(TextFormatUtils.addApiHost(avatarUrl), holder.avatarView, R.drawable.default_round_head);
        }

        if (!TextUtils.isEmpty(team.getAddress())) {
            holder.addressView.setText(team.getAddress());
        } else {
            // An empty address shows the fixed "not filled in" text rather than a blank field.
            holder.addressView.setText("未填写");
        }

        // A new listener is set on each bind so the captured final team always matches the row now
        // shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                IntentUtils.openTeamDetail((Activity) context, team.getTeamid());
            }
        });
        return convertView;
    }

    public class TeamViewHolder {
        public RelativeLayout layout;
        public ImageView avatarView;
        public TextView nameView;
        public TextView creatorView;
        public TextView locationView;
        public TextView addressView;

        public TeamViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            avatarView = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.tv_teamname);
            creatorView = (TextView) view.findViewById(R.id.tvcreater_user);
            locationView = (TextView) view.findViewById(R.id.tv_location);
            addressView = (TextView) view.findViewById(R.id.tv_address);

        }
    }
}
