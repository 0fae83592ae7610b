/*
 * Pager adapter that turns a list of song categories into one TinyVideoSongFragment page each,
 * passing the category id and the album flag as arguments, and supplies tab titles and the normal
 * and checked tab pictures for PagerSlidingTabStrip. It keeps the page the pager last made primary
 * so callers can reach the visible fragment.
 */
package com.bokecc.tinyvideo.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.tinyvideo.fragment.TinyVideoSongFragment;
import com.ixdatia.datasdk.model.TinySong;

import java.util.ArrayList;

public class TinySongAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.PicTabProvider {

    /**
     * Copied into each page's arguments when getItem creates it, so setIsAlbum must be called
     * before pages are built to take effect.
     */
    private String isAlbum = "0";


    private ArrayList<TinySong> songs;


    TinyVideoSongFragment currentFragment;

    public TinySongAdapter(FragmentManager fragmentManager, ArrayList<TinySong>
            list) {
        super(fragmentManager);

        // The caller's list is kept, not copied; changing it requires notifyDataSetChanged to keep
        // the count and pages in step.
        songs = list;
    }

    public void setIsAlbum(String fromType) {
        this.isAlbum = fromType;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return songs.get(position).getName();
    }

    @Override
    public int getCount() {
        return songs.size();
    }


    @Override
    public Fragment getItem(int position) {
        Log.i("TinySongAdapter", "getItem: position--" + position + "--type--" + songs.get
                (position).getId());
        TinyVideoSongFragment fragment = TinyVideoSongFragment.newInstance();
        Bundle b = new Bundle();
        b.putString("type", songs.get(position).getId());
        // The argument key is spelled "isablum", and the fragment must read it under that
        // spelling.
        b.putString("isablum", isAlbum);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public String getDefaultPic(int position) {
        return songs.get(position).getDefault_pic();
    }

    @Override
    public String getCheckedPic(int position) {
        return songs.get(position).getChecked_pic();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast holds because getItem only makes TinyVideoSongFragment pages.
        currentFragment = (TinyVideoSongFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Returns null until the pager first sets a primary page.
     */
    public TinyVideoSongFragment getCurrentFragment() {
        return currentFragment;
    }
}
