/*
 * Lists recommended Mp3Rank songs. Each row shows the song's name and team, plus a subtitle that
 * appears only when the song has a non-empty title. Row views keep their holder in their tag for
 * reuse. While binding, the adapter also records each song's customType in a field, overwriting it
 * on every getView call.
 */
package com.bokecc.danceshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;

public class RecommendSongAdapter extends BaseAdapter {
    private ArrayList<Mp3Rank> songs;
    private Context context;
    private LayoutInflater inflater;
    /** 最近一次绑定的歌曲类型 */
    private int customType = 2;
    private int mode = 0;

    public RecommendSongAdapter(Context context, ArrayList<Mp3Rank> songs) {
        this.songs = songs;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The song list must be non-null; size is called on it directly.
        return songs.size();
    }

    @Override
    public Object getItem(int i) {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so a song's id changes if items are inserted or removed
        // above it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Mp3Rank song = songs.get(i);

        RecommendHolder holder;
        if (view == null) {
            // With a null root the row is inflated without a parent, so its root layout params are
            // not taken from the list.
            view = inflater.inflate(R.layout.item_dance_recommed_list, null);
            holder = new RecommendHolder(view);
            view.setTag(holder);
        } else {
            holder = (RecommendHolder) view.getTag();
        }
        // TextUtils.isEmpty treats null and "" alike. The GONE branch is needed because a recycled
        // row may still show the title from an earlier song.
        if (!TextUtils.isEmpty(song.title)) {
            holder.titleView.setText(song.title);
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        // The list binds rows in scroll order, so this field holds the type of whichever row was
        // bound most recently. That may not be the last position in the list.
        customType = song.customType;
        holder.nameView.setText(song.name);
        holder.teamView.setText(song.team);
        return view;
    }

    private class RecommendHolder {
        /** 类型子标题 */
        TextView titleView;
        /** 歌曲名称 */
        TextView nameView;
        /** 舞队 */
        TextView teamView;

        public RecommendHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_recommend_title);
            nameView = (TextView) view.findViewById(R.id.tv_recomment_name);
            teamView = (TextView) view.findViewById(R.id.tv_recomment_team);
        }
    }
}
