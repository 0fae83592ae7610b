/*
 * Adapter over a list of Mp3Rank songs that inflates one item_camera_song row per entry. Each row
 * gets a Holder whose annotated fields Butter Knife fills from that row. The holder is stored as
 * the row's tag, so a recycled row reuses its holder instead of binding again.
 */
package com.bokecc.danceshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ArrayAdapterCompat;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;

public class CameraSongMoreAdapter extends ArrayAdapterCompat{
    private ArrayList<Mp3Rank> songs;

    private LayoutInflater inflater;

    public CameraSongMoreAdapter(Context context, ArrayList<Mp3Rank> songs) {
        super(context);
        this.songs = songs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int i) {
        return getSong(i);
    }

    /**
     * No bounds check is done here; an index outside the list throws from List.get.
     */
    public Mp3Rank getSong(int i) {
        return songs.get(i);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getSong are never asked for an item.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view == null)
        {
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            view = inflater.inflate(R.layout.item_camera_song, viewGroup, false);
            holder = new Holder(view);
            view.setTag(holder);
        }else
        {
            holder = (Holder) view.getTag();
        }
        Mp3Rank song = getSong(i);
        return view;
    }

    public class Holder{

        @Nullable
        @BindView(com.ixdatia.fitness.R.id.tv_title)
        TextView tv_title;
        @Nullable
        @BindView(com.ixdatia.fitness.R.id.tv_team)
        TextView tv_team;
        @Nullable
        @BindView(com.ixdatia.fitness.R.id.tv_play)
        TextView tv_play;
        @Nullable
        @BindView(com.ixdatia.fitness.R.id.iv_play)
        ImageView iv_play;
        @Nullable
        @BindView(com.ixdatia.fitness.R.id.tv_xiuwu)
        TextView tv_xiuwu;
        Holder(View v){
            // The Unbinder returned by bind is discarded, so the fields stay bound for as long as
            // the holder lives.
            ButterKnife.bind(this, v);
        }
    }
}
