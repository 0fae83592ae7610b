package com.bokecc.dance;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** The phone's media store, beside {@link AppHost}: it answers every query with the rows a test puts there. */
public class PhoneMedia extends ContentProvider {

    private static MatrixCursor rows;

    /** Puts the media store on the phone, holding these rows. */
    public static void holding(MatrixCursor media) {
        rows = media;
        Robolectric.buildContentProvider(PhoneMedia.class).create("media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
